/*
 * Carries a tax type and integer amount through an Android Parcel: writeToParcel writes the string
 * then the int, and CREATOR reads them back in that same order.
 */
package ca.lorsazo.dashboard.helpers

import android.os.Parcel
import android.os.Parcelable

data class Taxes(val type: String, val amount: Int) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    dest.writeInt(amount)
  }

  companion object CREATOR : Parcelable.Creator<Taxes> {
    override fun createFromParcel(parcel: Parcel): Taxes {
      // The !! throws if the parcel held a null string where the type was written.
      return Taxes(
        parcel.readString()!!,
        parcel.readInt()
      )
    }

    override fun newArray(size: Int): Array<Taxes?> {
      return arrayOfNulls(size)
    }
  }
}
