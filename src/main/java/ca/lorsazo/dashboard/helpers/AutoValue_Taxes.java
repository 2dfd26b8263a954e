/*
 * Moves a tax entry through a Parcel as its type string followed by its amount int.
 */
package ca.lorsazo.dashboard.helpers;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_Taxes extends $AutoValue_Taxes {
  public static final Parcelable.Creator<AutoValue_Taxes> CREATOR = new Parcelable.Creator<AutoValue_Taxes>() {
    @Override
    public AutoValue_Taxes createFromParcel(Parcel source) {
      return new AutoValue_Taxes(
        (String) source.readString()
      ,(Integer) source.readInt()
      );
    }

    @Override
    public AutoValue_Taxes[] newArray(int size) {
      return new AutoValue_Taxes[size];
    }
  };

  AutoValue_Taxes(
      String type,
      Integer amount) {
    super(type, amount);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.type());
    // amount is unboxed, so it must be non-null, while type may be null because writeString
    // carries null.
    dest.writeInt(this.amount());
  }

  /**
   * Returning 0 declares that the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }
}
