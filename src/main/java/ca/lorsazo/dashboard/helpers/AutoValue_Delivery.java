/*
 * Lets a Delivery travel through an Android Parcel by writing its single status value as the enum
 * constant's name and rebuilding it with valueOf on read.
 */
package ca.lorsazo.dashboard.helpers;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_Delivery extends $AutoValue_Delivery {
  public static final Parcelable.Creator<AutoValue_Delivery> CREATOR = new Parcelable.Creator<AutoValue_Delivery>() {
    @Override
    public AutoValue_Delivery createFromParcel(Parcel source) {
      return new AutoValue_Delivery(
        (Delivery.Status) Delivery.Status.valueOf(source.readString())
      );
    }

    @Override
    public AutoValue_Delivery[] newArray(int size) {
      return new AutoValue_Delivery[size];
    }
  };

  AutoValue_Delivery(
      Delivery.Status status) {
    super(status);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // status must be non-null here, since name() is called on it. On read, a name that matches no
    // Delivery.Status constant makes valueOf throw.
    dest.writeString(this.status().name());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
