/*
 * Robolectric tests of the data models: OrderDetailed and its nested types, the order of Delivery
 * statuses, and the map models parsed from React Native maps. roundTrip writes a model to a
 * Parcel, rewinds it and reads it back through the model's CREATOR. Because every byte must be
 * consumed, the read order has to match the write order field by field. The order fixtures vary
 * which nullable fields are null, so both the present and the absent case of each one get
 * parcelled.
 */
package ca.lorsazo.dashboard

import android.os.Parcel
import android.os.Parcelable
import ca.lorsazo.dashboard.helpers.Delivery
import ca.lorsazo.dashboard.helpers.Delivery.Status.ACCEPTED
import ca.lorsazo.dashboard.helpers.Delivery.Status.ASSIGNED
import ca.lorsazo.dashboard.helpers.Delivery.Status.CANCELLED
import ca.lorsazo.dashboard.helpers.Delivery.Status.COLLECTED
import ca.lorsazo.dashboard.helpers.Delivery.Status.DELIVERED
import ca.lorsazo.dashboard.helpers.MapSettings
import ca.lorsazo.dashboard.helpers.OrderDetailed
import ca.lorsazo.dashboard.helpers.OrderDetailed.LineItem
import ca.lorsazo.dashboard.helpers.OrderStatus
import ca.lorsazo.dashboard.helpers.OrderType
import ca.lorsazo.dashboard.helpers.Taxes
import ca.lorsazo.dashboard.models.Courier
import ca.lorsazo.dashboard.models.GoogleDirections
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    /** Writes, rewinds, reads back through the creator, and checks the whole parcel was read. */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel).also { assertEquals(parcel.dataSize(), parcel.dataPosition()) }
        } finally {
            // Recycled in finally, so the parcel is released even when an assertion throws.
            parcel.recycle()
        }
    }

    /**
     * Two line items: a pizza with a note and two options, and a salad with no note and no
     * options. Their totals and discounts are worked out in orderSumsDeliveryAndStatusOrder.
     */
    private val items = listOf(
        LineItem("Pizza", 2, "no olives", 1200, 150,
            listOf(LineItem.Option(1, "Extra cheese"), LineItem.Option(2, "Dip"))),
        LineItem("Salad", 1, null, 800, 50, emptyList()))

    /**
     * Builds an order in which only delivery, minimum time, delivery fee and tip vary. The totals
     * carry GST 100 and PST 140.
     */
    private fun order(delivery: Delivery?, minimumTime: Long?, fee: Int?, tip: Int?) = OrderDetailed(
        OrderDetailed.Restaurant("r1", "Corner"), "o1", 42, OrderType.DELIVERY, OrderStatus.IN_PROGRESS,
        false, 1_700_000_000_000, minimumTime, 1_699_999_000_000, "ring twice", items,
        OrderDetailed.Totals(2000, fee, tip, listOf(Taxes("GST", 100), Taxes("PST", 140)), 2440, 0, 25),
        OrderDetailed.Customer("Ann", "5550100", 45.5, -73.6, null), delivery, OrderDetailed.PaymentType.CASH)

    @Test
    fun orderRoundTripsThroughParcel() {
        val bare = order(null, null, null, null)
        // The cases are all optional fields set, none set, a small minimum time with a tip but no
        // fee, and a delivered order with a fee. The copy also flips isAsap, clears the
        // instructions and line items, adds an address and changes the payment type.
        for (order in listOf(order(Delivery(ASSIGNED), 1_700_000_900_000, 300, 0), bare,
                order(null, 5, null, 150), order(Delivery(DELIVERED), null, 499, null),
                bare.copy(isAsap = true, specialInstructions = null, lineItems = emptyList(),
                    customer = bare.customer.copy(address1 = "1 Main St"),
                    paymentType = OrderDetailed.PaymentType.PAID_ONLINE))) {
            // Data-class equality compares every field, so any field lost or reordered in the
            // parcel fails here.
            assertEquals(order, roundTrip(order, OrderDetailed.CREATOR))
        }
    }

    @Test
    fun orderSumsDeliveryAndStatusOrder() {
        val order = order(Delivery(COLLECTED), null, null, null)
        // discounts() adds the line items' 150 + 50 = 200.
        assertEquals(200, order.discounts())
        // total() comes out as 1200 − 150 = 1050 and 800 − 50 = 750.
        assertEquals(listOf(1050, 750), order.lineItems.map { it.total() })
        // isDelco holds for an order with a Delivery and not for one without.
        assertTrue(order.isDelco())
        assertFalse(order(null, null, null, null).isDelco())
        // With no line items, discounts() is 0.
        assertEquals(0, order.copy(lineItems = emptyList()).discounts())

        // isEqualOrAfter includes equality, and CANCELLED counts as after DELIVERED.
        assertTrue(ASSIGNED.isEqualOrAfter(ASSIGNED))
        assertTrue(COLLECTED.isEqualOrAfter(ACCEPTED))
        assertFalse(ACCEPTED.isEqualOrAfter(COLLECTED))
        assertTrue(CANCELLED.isEqualOrAfter(DELIVERED))
    }

    @Test
    fun mapModelsParseWhatTheMapViewSendsAndRoundTrip() {
        fun point(lat: Double, lng: Double) = JavaOnlyMap.of("latitude", lat, "longitude", lng)
        // Paths arrive as arrays of coordinate maps and distances as doubles; the middle path is
        // empty.
        val directions = GoogleDirections.create(JavaOnlyMap.of(
            "path", JavaOnlyArray.of(
                JavaOnlyArray.of(point(45.5, -73.6), point(45.51, -73.61)), JavaOnlyArray.of(),
                JavaOnlyArray.of(point(45.52, -73.62))),
            "distances", JavaOnlyArray.of(1200.0, 300.0)))
        // The empty middle path is dropped, so two paths come back from three.
        assertEquals(listOf(listOf(LatLng(45.5, -73.6), LatLng(45.51, -73.61)), listOf(LatLng(45.52, -73.62))),
            directions.path)
        // Distances become integers, so 1200.0 becomes 1200.
        assertEquals(listOf(1200, 300), directions.distance)
        assertEquals(directions, roundTrip(directions, GoogleDirections.CREATOR))

        val settings = MapSettings.create(JavaOnlyMap.of(
            "locationServerSendsSeconds", 5.0, "maximumSpeedBeforeTeleport", 40.0, "noRequestsGate", 3.0))
        // The doubles 5.0, 40.0 and 3.0 become the integer fields 5, 40 and 3.
        assertEquals(MapSettings(5, 40, 3), settings)
        assertEquals(settings, roundTrip(settings, MapSettings.CREATOR))

        val job = JavaOnlyMap.of("orderNumber", 42.0, "jobType", "DELIVER", "status", "IN_TRANSIT",
            "updatedTime", 1_700_000_000_000.0, "address", point(45.52, -73.62))
        val courier = Courier.create(JavaOnlyMap.of("id", "c1", "name", "Sam Lee Jones", "orderNumber", 42.0,
            "totalDeliveries", 12.0, "joinDate", 1_600_000_000_000.0, "location", point(45.5, -73.6),
            "jobs", JavaOnlyArray.of(job)))
        // Only the first word of the three-word name is kept.
        assertEquals("Sam", courier.name)
        assertEquals(42, courier.orderNumber)
        assertEquals(12, courier.totalDeliveries)
        // The joinDate double 1.6e12 becomes a Long.
        assertEquals(1_600_000_000_000, courier.joinDate)
        assertEquals(Courier.Location(45.5, -73.6), courier.location)
        assertEquals(listOf(Courier.Job(42, Courier.Job.JobType.DELIVER, Courier.Job.Status.IN_TRANSIT,
            1_700_000_000_000, Courier.Location(45.52, -73.62))), courier.jobs)

        // A courier map without orderNumber, location and jobs.
        val bare = Courier.create(JavaOnlyMap.of("id", "c2", "name", "Kim", "totalDeliveries", 0.0, "joinDate", 0.0))
        assertNull(bare.orderNumber)
        assertNull(bare.location)
        // A missing orderNumber and location become null, and missing jobs become an empty list.
        assertEquals(emptyList<Courier.Job>(), bare.jobs)
    }
}
