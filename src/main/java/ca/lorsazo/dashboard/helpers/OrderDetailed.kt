/*
 * Models one detailed order and makes it, and each nested part, Parcelable by hand so it can be
 * sent through an Android Parcel. Each class writes its fields in a fixed order in writeToParcel,
 * and a private constructor reads them back in that same order; the outer order calls its nested
 * parts' writers and creators in turn on the one shared parcel. Nullable values carry an int
 * presence flag before them, lists carry a count before their elements, and enums travel as their
 * constant names. Small helpers derive values from the parceled fields, such as summed discounts
 * or whether a delivery is attached.
 */
package ca.lorsazo.dashboard.helpers

import android.os.Parcel
import android.os.Parcelable

/**
 * Holds one order with its restaurant, line items, totals, customer and optional delivery; every
 * property is a val, and parceling depends on the private constructor and writeToParcel below
 * listing fields in matching order.
 */
data class OrderDetailed(
    val restaurant: Restaurant,
    val id: String,
    val orderNumber: Int,
    val type: OrderType,
    val status: OrderStatus,
    val isAsap: Boolean,
    val time: Long,
    val minimumTime: Long?,
    val created: Long,
    val specialInstructions: String?,
    val lineItems: List<LineItem>,
    val totals: Totals,
    val customer: Customer,
    val delivery: Delivery?,
    val paymentType: PaymentType
) : Parcelable {
    /**
     * True exactly when a Delivery is attached; a null delivery means the order has no delivery
     * block.
     */
    fun isDelco() = delivery != null

    /**
     * Sums the discounts field of each line item and ignores options; with no line items the sum
     * is 0, and items discounting 150 and 50 give 200.
     */
    fun discounts() = lineItems.map { it.discounts }.sum()

    data class Restaurant(
        val id: String,
        val name: String
    ) : Parcelable {
        // Reads id then name, the order writeToParcel writes them; swapping either side would put
        // each string into the wrong field.
        private constructor(parcel: Parcel) : this(
            id = parcel.readString(),
            name = parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        // Android locates a Parcelable's creator through a static field named CREATOR, and naming
        // the companion this way supplies it; every nested class repeats the pattern.
        companion object CREATOR : Parcelable.Creator<Restaurant> {
            override fun createFromParcel(parcel: Parcel): Restaurant {
                return Restaurant(parcel)
            }

            override fun newArray(size: Int): Array<Restaurant?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class LineItem(
        val name: String,
        val quantity: Int,
        val specialInstructions: String?,
        val subtotal: Int,
        val discounts: Int,
        val options: List<Option>
    ) : Parcelable {
        /**
         * Net amount for the line: subtotal minus discounts, so 1200 and 300 give 900; quantity
         * and options are not used.
         */
        fun total(): Int = subtotal - discounts

        private constructor(parcel: Parcel) : this(
            name = parcel.readString(),
            quantity = parcel.readInt(),
            specialInstructions = parcel.readString(),
            subtotal = parcel.readInt(),
            discounts = parcel.readInt(),
            options = ArrayList<Option>().apply {
                // The count written just before the options says how many Option records follow,
                // and each Option creator consumes exactly one int and one string, leaving the
                // parcel positioned at the next field.
                repeat(parcel.readInt()) { add(Option.CREATOR.createFromParcel(parcel)) }
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeInt(quantity)
            parcel.writeString(specialInstructions)
            parcel.writeInt(subtotal)
            parcel.writeInt(discounts)

            // Writing the count first tells the reader where the option list ends and the next
            // field begins.
            parcel.writeInt(options.size)
            options.forEach { it.writeToParcel(parcel, flags) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<LineItem> {
            override fun createFromParcel(parcel: Parcel): LineItem {
                return LineItem(parcel)
            }

            override fun newArray(size: Int): Array<LineItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * One chosen option on a line item, parceled as quantity then name.
         */
        data class Option(
            val quantity: Int,
            val name: String
        ) : Parcelable {
            private constructor(parcel: Parcel) : this(
                quantity = parcel.readInt(),
                name = parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(quantity)
                parcel.writeString(name)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Option> {
                override fun createFromParcel(parcel: Parcel): Option {
                    return Option(parcel)
                }

                override fun newArray(size: Int): Array<Option?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class Totals(
        val subtotal: Int,
        val deliveryFee: Int?,
        val tip: Int?,
        val taxes: List<Taxes>,
        val total: Int,
        val collectAmount: Int,
        val coupons: Int
    ) : Parcelable {
        /**
         * Each nullable amount is read as a flag int, where 0 means absent and nothing more is
         * read, and any other value means the next int is the amount.
         */
        private constructor(parcel: Parcel) : this(
            subtotal = parcel.readInt(),
            deliveryFee = if (parcel.readInt() == 0) null else parcel.readInt(),
            tip = if (parcel.readInt() == 0) null else parcel.readInt(),
            taxes = ArrayList<Taxes>().apply {
                repeat(parcel.readInt()) { add(Taxes.CREATOR.createFromParcel(parcel)) }
            },
            total = parcel.readInt(),
            collectAmount = parcel.readInt(),
            coupons = parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(subtotal)
            // Nullable values: 0 when absent, otherwise 1 followed by the value
            parcel.writeInt(deliveryFee.let { if (it == null) 0 else { parcel.writeInt(1); it } })
            // Tip uses the same flag pattern and must stay after deliveryFee, because the reader
            // consumes them in this order.
            parcel.writeInt(tip.let { if (it == null) 0 else { parcel.writeInt(1); it } })
            parcel.writeInt(taxes.size)
            taxes.forEach { it.writeToParcel(parcel, flags) }
            parcel.writeInt(total)
            parcel.writeInt(collectAmount)
            parcel.writeInt(coupons)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Totals> {
            override fun createFromParcel(parcel: Parcel): Totals {
                return Totals(parcel)
            }

            override fun newArray(size: Int): Array<Totals?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcel's writeString and readString carry a null address1 through unchanged, so it needs no
     * separate flag.
     */
    data class Customer(
        val name: String,
        val phoneNumber: String,
        val latitude: Double,
        val longitude: Double,
        val address1: String?
    ) : Parcelable {
        private constructor(parcel: Parcel) : this(
            name = parcel.readString(),
            phoneNumber = parcel.readString(),
            latitude = parcel.readDouble(),
            longitude = parcel.readDouble(),
            address1 = parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(phoneNumber)
            parcel.writeDouble(latitude)
            parcel.writeDouble(longitude)
            parcel.writeString(address1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Customer> {
            override fun createFromParcel(parcel: Parcel): Customer {
                return Customer(parcel)
            }

            override fun newArray(size: Int): Array<Customer?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parceled by constant name, so renaming a constant stops parcels that hold the old name from
     * being read back.
     */
    enum class PaymentType {
        PAID_ONLINE, CASH
    }

    /**
     * Rebuilds the order in writeToParcel's order; each nested creator consumes exactly what its
     * own writeToParcel wrote, which keeps the shared parcel position aligned for the next field.
     */
    private constructor(parcel: Parcel) : this(
        restaurant = Restaurant.CREATOR.createFromParcel(parcel),
        id = parcel.readString(),
        orderNumber = parcel.readInt(),
        type = OrderType.valueOf(parcel.readString()),
        status = OrderStatus.valueOf(parcel.readString()),
        isAsap = parcel.readInt() != 0,
        time = parcel.readLong(),
        minimumTime = if (parcel.readInt() == 0) null else parcel.readLong(),
        created = parcel.readLong(),
        specialInstructions = parcel.readString(),
        lineItems = ArrayList<LineItem>().apply {
            repeat(parcel.readInt()) { add(LineItem.CREATOR.createFromParcel(parcel)) }
        },
        totals = Totals.CREATOR.createFromParcel(parcel),
        customer = Customer.CREATOR.createFromParcel(parcel),
        delivery = if (parcel.readInt() == 0) null else Delivery.CREATOR.createFromParcel(parcel),
        paymentType = PaymentType.valueOf(parcel.readString())
    )

    /**
     * Writes fields in the exact order the private constructor reads them, so adding a field means
     * adding it at the same spot on both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        restaurant.writeToParcel(parcel, flags)
        parcel.writeString(id)
        parcel.writeInt(orderNumber)
        parcel.writeString(type.name)
        parcel.writeString(status.name)
        parcel.writeInt(if (isAsap) 1 else 0)
        parcel.writeLong(time)
        // Because minimumTime is a val, the null check smart-casts it to Long for writeLong.
        if (minimumTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(minimumTime)
        }
        parcel.writeLong(created)
        parcel.writeString(specialInstructions)
        parcel.writeInt(lineItems.size)
        lineItems.forEach { it.writeToParcel(parcel, flags) }
        totals.writeToParcel(parcel, flags)
        customer.writeToParcel(parcel, flags)
        // The presence flag goes before delivery so the reader knows whether to call the Delivery
        // creator at all.
        if (delivery == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            delivery.writeToParcel(parcel, flags)
        }
        parcel.writeString(paymentType.name)
    }

    /**
     * 0 declares that no file descriptors are among the parceled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderDetailed> {
        override fun createFromParcel(parcel: Parcel): OrderDetailed {
            return OrderDetailed(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for the framework to fill with
         * unparceled orders.
         */
        override fun newArray(size: Int): Array<OrderDetailed?> {
            return arrayOfNulls(size)
        }
    }
}
