/*
 * Parcelable wrapper around a delivery status. The status is written as the constant's name and
 * rebuilt with valueOf.
 */
package ca.lorsazo.dashboard.helpers

import android.os.Parcel
import android.os.Parcelable

data class Delivery(val status: Status): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class Status {
        MANUALLY_ASSIGNED,
        UNASSIGNED,
        ASSIGNED,
        ACCEPTED,
        IN_TRANSIT_RESTAURANT,
        ARRIVED_RESTAURANT,
        COLLECTED,
        IN_TRANSIT_CUSTOMER,
        ARRIVED_CUSTOMER,
        DELIVERED,
        CANCELLED,
        REJECTED;

        /**
         * Compares declaration order, so reordering the constants changes the results. For
         * example, COLLECTED (6) against ACCEPTED (3) is true, and CANCELLED and REJECTED count as
         * after every earlier status.
         */
        fun isEqualOrAfter(status: Status): Boolean {
            return ordinal >= status.ordinal
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Delivery> = object : Parcelable.Creator<Delivery> {
            override fun createFromParcel(parcel: Parcel): Delivery {
                // The non-null assertion throws if the parcel holds no string.
                return Delivery(Status.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Delivery?> {
                return arrayOfNulls(size)
            }
        }
    }
}
