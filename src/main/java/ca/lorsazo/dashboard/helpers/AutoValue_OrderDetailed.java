/*
 * Flattens an OrderDetailed into a Parcel and rebuilds it field by field in constructor order.
 * Nested models go through writeParcelable and readParcelable with their own class loaders, the
 * two lists through writeList and readArrayList, enums as their constant names, and isAsap as an
 * int of 1 or 0. minimumTime and specialInstructions are the fields that carry a null flag.
 */
package ca.lorsazo.dashboard.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_OrderDetailed extends $AutoValue_OrderDetailed {
  public static final Parcelable.Creator<AutoValue_OrderDetailed> CREATOR = new Parcelable.Creator<AutoValue_OrderDetailed>() {
    @Override
    public AutoValue_OrderDetailed createFromParcel(Parcel source) {
      return new AutoValue_OrderDetailed(
        (Restaurant) source.readParcelable(Restaurant.class.getClassLoader())
      ,(String) source.readString()
      ,(Integer) source.readInt()
      ,(OrderType) OrderType.valueOf(source.readString())
      ,(OrderStatus) OrderStatus.valueOf(source.readString())
      ,source.readInt() == 1
      ,(Long) source.readLong()
      ,source.readInt() == 0 ? source.readLong() : null
      ,(Long) source.readLong()
      ,source.readInt() == 0 ? source.readString() : null
      ,source.readArrayList(LineItem.class.getClassLoader())
      ,(Totals) source.readParcelable(Totals.class.getClassLoader())
      ,(Customer) source.readParcelable(Customer.class.getClassLoader())
      ,(Delivery) source.readParcelable(Delivery.class.getClassLoader())
      ,(PaymentType) PaymentType.valueOf(source.readString())
      );
    }

    @Override
    public AutoValue_OrderDetailed[] newArray(int size) {
      return new AutoValue_OrderDetailed[size];
    }
  };

  AutoValue_OrderDetailed(
      Restaurant restaurant,
      String id,
      Integer orderNumber,
      OrderType type,
      OrderStatus status,
      boolean isAsap,
      Long time,
      Long minimumTime,
      Long created,
      String specialInstructions,
      List<LineItem> lineItems,
      Totals totals,
      Customer customer,
      Delivery delivery,
      PaymentType paymentType) {
    super(restaurant, id, orderNumber, type, status, isAsap, time, minimumTime, created, specialInstructions, lineItems, totals, customer, delivery, paymentType);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.restaurant(), flags);
    dest.writeString(this.id());
    // orderNumber, time and created are unboxed, so they must be non-null. type, status and
    // paymentType must be non-null too, because name() is called on each of them.
    dest.writeInt(this.orderNumber());
    dest.writeString(this.type().name());
    dest.writeString(this.status().name());
    dest.writeInt(this.isAsap() ? 1 : 0);
    dest.writeLong(this.time());
    if (this.minimumTime() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeLong(this.minimumTime());
    }
    dest.writeLong(this.created());
    if (this.specialInstructions() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(this.specialInstructions());
    }
    // Each list element is written with Parcel's generic value encoding. The reader passes
    // LineItem's class loader so the Parcelable items can be found.
    dest.writeList(this.lineItems());
    dest.writeParcelable(this.totals(), flags);
    dest.writeParcelable(this.customer(), flags);
    dest.writeParcelable(this.delivery(), flags);
    dest.writeString(this.paymentType().name());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
