/*
 * Moves a line item option's quantity and name through a Parcel, quantity first.
 */
package ca.lorsazo.dashboard.helpers;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_OrderDetailed_LineItem_Option extends $AutoValue_OrderDetailed_LineItem_Option {
  public static final Parcelable.Creator<AutoValue_OrderDetailed_LineItem_Option> CREATOR = new Parcelable.Creator<AutoValue_OrderDetailed_LineItem_Option>() {
    @Override
    public AutoValue_OrderDetailed_LineItem_Option createFromParcel(Parcel source) {
      // Reads happen in write order, so an option written as 2 and "extra cheese" is rebuilt with
      // quantity 2 and that name.
      return new AutoValue_OrderDetailed_LineItem_Option(
        (Integer) source.readInt()
      ,(String) source.readString()
      );
    }

    @Override
    public AutoValue_OrderDetailed_LineItem_Option[] newArray(int size) {
      return new AutoValue_OrderDetailed_LineItem_Option[size];
    }
  };

  AutoValue_OrderDetailed_LineItem_Option(
      int quantity,
      String name) {
    super(quantity, name);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // quantity is a primitive int, so it has no null case. name may be null, because writeString
    // and readString carry null.
    dest.writeInt(this.quantity());
    dest.writeString(this.name());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
