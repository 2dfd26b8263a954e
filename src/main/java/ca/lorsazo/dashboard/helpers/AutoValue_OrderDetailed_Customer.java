/*
 * Carries an order's customer through a Parcel: name and phone as strings, the coordinates as
 * doubles, and address1 behind a null flag.
 */
package ca.lorsazo.dashboard.helpers;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_OrderDetailed_Customer extends $AutoValue_OrderDetailed_Customer {
  public static final Parcelable.Creator<AutoValue_OrderDetailed_Customer> CREATOR = new Parcelable.Creator<AutoValue_OrderDetailed_Customer>() {
    @Override
    public AutoValue_OrderDetailed_Customer createFromParcel(Parcel source) {
      return new AutoValue_OrderDetailed_Customer(
        (String) source.readString()
      ,(String) source.readString()
      ,(Double) source.readDouble()
      ,(Double) source.readDouble()
      ,source.readInt() == 0 ? source.readString() : null
      );
    }

    @Override
    public AutoValue_OrderDetailed_Customer[] newArray(int size) {
      return new AutoValue_OrderDetailed_Customer[size];
    }
  };

  AutoValue_OrderDetailed_Customer(
      String name,
      String phoneNumber,
      Double latitude,
      Double longitude,
      String address1) {
    super(name, phoneNumber, latitude, longitude, address1);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name());
    dest.writeString(this.phoneNumber());
    // latitude and longitude are unboxed, so both must be non-null. name and phoneNumber go
    // through writeString, which also carries null.
    dest.writeDouble(this.latitude());
    dest.writeDouble(this.longitude());
    // address1 may be null: flag 1 alone marks null, while flag 0 is followed by the string,
    // matching the ternary in createFromParcel.
    if (this.address1() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(this.address1());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
