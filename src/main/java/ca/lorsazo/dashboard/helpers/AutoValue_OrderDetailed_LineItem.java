/*
 * Writes one order line to a Parcel and reads it back in the same order, with specialInstructions
 * behind a null flag and the options as a list.
 */
package ca.lorsazo.dashboard.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_OrderDetailed_LineItem extends $AutoValue_OrderDetailed_LineItem {
  public static final Parcelable.Creator<AutoValue_OrderDetailed_LineItem> CREATOR = new Parcelable.Creator<AutoValue_OrderDetailed_LineItem>() {
    @Override
    public AutoValue_OrderDetailed_LineItem createFromParcel(Parcel source) {
      // quantity, subtotal and discounts are plain ints in the constructor, so the (Integer) casts
      // unbox straight back to int. The options are read with Option's class loader so their
      // Parcelable creator can be found.
      return new AutoValue_OrderDetailed_LineItem(
        (String) source.readString()
      ,(Integer) source.readInt()
      ,source.readInt() == 0 ? source.readString() : null
      ,(Integer) source.readInt()
      ,(Integer) source.readInt()
      ,source.readArrayList(Option.class.getClassLoader())
      );
    }

    @Override
    public AutoValue_OrderDetailed_LineItem[] newArray(int size) {
      return new AutoValue_OrderDetailed_LineItem[size];
    }
  };

  AutoValue_OrderDetailed_LineItem(
      String name,
      int quantity,
      String specialInstructions,
      int subtotal,
      int discounts,
      List<Option> options) {
    super(name, quantity, specialInstructions, subtotal, discounts, options);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name());
    dest.writeInt(this.quantity());
    // Flag 1 alone means there are no instructions, and flag 0 is followed by the text. For
    // example, "no onions" writes 0 and then the string.
    if (this.specialInstructions() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(this.specialInstructions());
    }
    dest.writeInt(this.subtotal());
    dest.writeInt(this.discounts());
    dest.writeList(this.options());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
