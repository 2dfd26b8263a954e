/*
 * Passes a restaurant's id and name through a Parcel as two strings in fixed order.
 */
package ca.lorsazo.dashboard.helpers;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_OrderDetailed_Restaurant extends $AutoValue_OrderDetailed_Restaurant {
  public static final Parcelable.Creator<AutoValue_OrderDetailed_Restaurant> CREATOR = new Parcelable.Creator<AutoValue_OrderDetailed_Restaurant>() {
    @Override
    public AutoValue_OrderDetailed_Restaurant createFromParcel(Parcel source) {
      // The first string read becomes id and the second becomes name, so swapping the write order
      // would swap the fields.
      return new AutoValue_OrderDetailed_Restaurant(
        (String) source.readString()
      ,(String) source.readString()
      );
    }

    @Override
    public AutoValue_OrderDetailed_Restaurant[] newArray(int size) {
      return new AutoValue_OrderDetailed_Restaurant[size];
    }
  };

  AutoValue_OrderDetailed_Restaurant(
      String id,
      String name) {
    super(id, name);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeString carries null as well, so neither field needs a flag.
    dest.writeString(this.id());
    dest.writeString(this.name());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
