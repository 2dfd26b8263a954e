/*
 * Puts an order's money totals into a Parcel and back. The required amounts travel as plain ints,
 * deliveryFee and tip sit behind a null flag, and taxes travel as a list read with the Taxes class
 * loader.
 */
package ca.lorsazo.dashboard.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_OrderDetailed_Totals extends $AutoValue_OrderDetailed_Totals {
  public static final Parcelable.Creator<AutoValue_OrderDetailed_Totals> CREATOR = new Parcelable.Creator<AutoValue_OrderDetailed_Totals>() {
    @Override
    public AutoValue_OrderDetailed_Totals createFromParcel(Parcel source) {
      // These ternaries yield Integer: a flag of 0 boxes the next int, and any other flag gives
      // null without consuming a value.
      return new AutoValue_OrderDetailed_Totals(
        (Integer) source.readInt()
      ,source.readInt() == 0 ? source.readInt() : null
      ,source.readInt() == 0 ? source.readInt() : null
      ,source.readArrayList(Taxes.class.getClassLoader())
      ,(Integer) source.readInt()
      ,(Integer) source.readInt()
      ,(Integer) source.readInt()
      );
    }

    @Override
    public AutoValue_OrderDetailed_Totals[] newArray(int size) {
      return new AutoValue_OrderDetailed_Totals[size];
    }
  };

  AutoValue_OrderDetailed_Totals(
      Integer subtotal,
      Integer deliveryFee,
      Integer tip,
      List<Taxes> taxes,
      Integer total,
      Integer collectAmount,
      Integer coupons) {
    super(subtotal, deliveryFee, tip, taxes, total, collectAmount, coupons);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // subtotal, total, collectAmount and coupons are unboxed, so each must be non-null.
    dest.writeInt(this.subtotal());
    if (this.deliveryFee() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(this.deliveryFee());
    }
    // For example, a tip of 250 writes 0 and then 250, while a null tip writes only 1.
    if (this.tip() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(this.tip());
    }
    dest.writeList(this.taxes());
    dest.writeInt(this.total());
    dest.writeInt(this.collectAmount());
    dest.writeInt(this.coupons());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
