/*
 * Robolectric tests of the courier map view. attach builds the RNTMap view through the React
 * host's view managers, adds it to MainActivity and waits for the Google map. The tests then send
 * commands the way JS does and read markers, polylines and the camera back from the map. The
 * fixture is one courier with jobs 5, 6, 7 and 9 for a view tied to order 7, so only jobs 5 and 6
 * show up as stop markers. Directions requests are counted as the onDirectionsCallNeeded events JS
 * receives.
 */
package ca.lorsazo.dashboard

import android.location.Location
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import ca.lorsazo.dashboard.customViews.SkipMapView
import ca.lorsazo.dashboard.fragments.TouchableMapFragment
import ca.lorsazo.dashboard.viewManagers.SkipMapViewManager
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapViewTest {
    private val resto = LatLng(45.5000, -73.5700)
    private val stop5 = LatLng(45.5100, -73.5600) // order 5, in transit
    private val stop6 = LatLng(45.4950, -73.5800) // order 6, assigned
    private val stop9 = LatLng(45.4900, -73.5500) // order 9, after this view's order 7
    /**
     * c0 is where the courier starts, and c1 and c2 are route points on the restaurant's
     * longitude, -73.57.
     */
    private val c0 = LatLng(45.5050, -73.5750)
    private val c1 = LatLng(45.5050, -73.5700)
    private val c2 = LatLng(45.5020, -73.5700)

    private lateinit var manager: SkipMapViewManager
    private lateinit var view: SkipMapView
    private lateinit var map: GoogleMap

    /** Runs the main looper's clock on by s seconds, a tenth at a time so animations get their frames. */
    private fun idle(s: Int) = repeat(s * 10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    /**
     * A coordinate in the map shape JS sends.
     */
    private fun js(p: LatLng) = JavaOnlyMap.of("latitude", p.latitude, "longitude", p.longitude)
    /**
     * A job as JS sends it; numbers are given as doubles, the way they arrive from JS.
     */
    private fun job(n: Int, type: String, status: String, p: LatLng) = JavaOnlyMap.of(
        "orderNumber", n.toDouble(), "jobType", type, "status", status, "updatedTime", 1.6e12, "address", js(p))
    private fun courier() = JavaOnlyMap.of("id", "c1", "name", "Ana Roy", "totalDeliveries", 12.0,
        "joinDate", 1.5e12, "location", js(c0), "jobs", JavaOnlyArray.of(job(5, "DELIVER", "IN_TRANSIT", stop5),
            job(6, "DELIVER", "ASSIGNED", stop6), job(7, "COLLECT", "ASSIGNED", resto), job(9, "COLLECT", "ASSIGNED", stop9)))
    /**
     * A directions payload with one path per leg and a 500 m distance for every leg.
     */
    private fun directions(vararg legs: List<LatLng>) = JavaOnlyMap.of("googleDirections", JavaOnlyMap.of(
        "path", JavaOnlyArray.of(*legs.map { JavaOnlyArray.of(*it.map(::js).toTypedArray()) }.toTypedArray()),
        "distances", JavaOnlyArray.of(*legs.map { 500.0 }.toTypedArray())))
    /**
     * Location updates go through setLocationUpdate under a data key.
     */
    private fun moveTo(p: LatLng) = cmd("setLocationUpdate", JavaOnlyMap.of("data", js(p)))

    /** Sends a command as JS does, after 2 s of clock so the 1 s directions throttle has passed. */
    private fun cmd(name: String, arg: JavaOnlyMap?) {
        idle(2)
        // The command is looked up by name in the manager's commandsMap, and its argument is
        // wrapped in a one-element array, or passed as null.
        manager.receiveCommand(view, manager.commandsMap[name]!!, arg?.let { JavaOnlyArray.of(it) })
    }

    /**
     * The initial data ties the view to order 7 and sends the courier with all four jobs, plus the
     * map settings as numbers.
     */
    private fun initialData() = cmd("setInitialData", JavaOnlyMap.of("mapSettings", JavaOnlyMap.of(
        "locationServerSendsSeconds", 3.0, "maximumSpeedBeforeTeleport", 1000.0, "noRequestsGate", 50.0),
        "courier", courier(), "restaurantLatLng", js(resto), "orderNumber", 7.0))

    /**
     * Counts only directions requests for this view's id and for order 7, so each new request adds
     * one.
     */
    private fun requests() = jsCalls().count {
        it == listOf("receiveEvent", view.id, "onDirectionsCallNeeded", JavaOnlyMap.of("orderNumber", 7.0))
    }

    /**
     * Markers are told apart only by their icon resource.
     */
    private fun markers(icon: Int) = map.markers.filter { it.icon.resourceId == icon }
    private fun courierMarker() = markers(R.drawable.ic_skipmobile_marker).single()
    /**
     * Active and inactive stop markers together.
     */
    private fun stops() = markers(R.drawable.ic_next_stop_marker) + markers(R.drawable.ic_next_stop_inactive_marker)
    /**
     * single fails the test unless exactly one polyline has that z-index.
     */
    private fun line(z: Float) = map.polylines.single { it.zIndex == z } // 3: active route, 2: inactive
    /**
     * True when two points are less than 1 m apart, as measured by Location.distanceBetween.
     */
    private fun near(a: LatLng, b: LatLng) = FloatArray(1).also {
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, it)
    }[0] < 1f

    /** Made, propped and attached as React Native's UI manager does; the map is then ready. */
    private fun attach() {
        // MainActivity must be running, because the map fragment is looked up in its fragment
        // manager.
        val activity = launchMainActivity().get()
        val context = reactContext()
        // RNTMap is the name this manager reports, which is how it is picked from the host's list.
        manager = app.reactNativeHost.reactInstanceManager.getOrCreateViewManagers(context)
            .single { it.name == "RNTMap" } as SkipMapViewManager
        // React tag 42; the events counted by requests are matched against view.id.
        view = manager.createView(42, ThemedReactContext(context, activity))
        // The restaurant coordinates are set before the view is attached, and the camera starts on
        // them.
        manager.setRestaurantCoordinates(view, js(resto))
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view)
        // Idling lets the fragment attach before its map is requested.
        shadowOf(Looper.getMainLooper()).idle()
        (activity.supportFragmentManager.findFragmentById(R.id.smv_map) as TouchableMapFragment).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun courierFollowsDirectionsOnTheMap() {
        attach()
        // The map style is the raw map_style JSON, unchanged.
        assertEquals(app.resources.openRawResource(R.raw.map_style).reader().readText(), map.mapStyle.json)
        assertEquals(resto, map.cameraPosition.target)

        initialData()
        // setInitialData asks JS for directions once.
        assertEquals(1, requests())
        assertEquals(resto, markers(R.drawable.ic_resto_marker).single().position)

        // The first leg becomes the active route at z 3. The remaining legs are joined in order,
        // repeated points kept, into the inactive route at z 2.
        cmd("setDirectionsCallResult", directions(listOf(c0, c1, c2), listOf(c2, stop5), listOf(stop5, stop6, resto)))
        val courier = courierMarker()
        assertTrue(courier.isVisible)
        assertEquals(c0, courier.position)
        assertEquals(listOf(c0, c1, c2), line(3f).points)
        assertEquals(listOf(c2, stop5, stop5, stop6, resto), line(2f).points)
        assertEquals(listOf(stop5), markers(R.drawable.ic_next_stop_marker).map { it.position })
        assertEquals(listOf(stop6), markers(R.drawable.ic_next_stop_inactive_marker).map { it.position })
        // The camera centres on the bounds of the restaurant, the courier and stops 5 and 6; stop
        // 9 is not included.
        val fit = LatLngBounds.Builder().include(resto).include(c0).include(stop5).include(stop6).build().center
        assertEquals(fit, map.cameraPosition.target)

        val onRoute = LatLng(45.5035, -73.5700) // between c1 and c2
        ShadowChoreographer.setPaused(true) // frames come only as the clock is advanced
        moveTo(onRoute)
        // After 1 s the marker has left c0 but has not yet reached onRoute.
        idle(1)
        assertNotEquals(c0, courier.position)
        assertFalse(near(onRoute, courier.position))
        // By 6 s the marker has arrived, and because onRoute lies on the route no new directions
        // request was made.
        idle(5)
        assertTrue(near(onRoute, courier.position))
        assertEquals(1, requests())
    }

    @Test
    fun jobsEndAtThisViewsOrderAndFollowOrderCommands() {
        attach()
        initialData()
        // Only stops 5 and 6 appear, because job 9 comes after this view's order 7.
        cmd("setDirectionsCallResult", directions(listOf(c0, c2), listOf(c2, stop5, stop6), listOf(stop6, resto)))
        assertEquals(setOf(stop5, stop6), stops().map { it.position }.toSet())

        // Unassigning order 5 removes its stop and asks for new directions.
        cmd("setOrderUnassigned", JavaOnlyMap.of("orderNumber", 5.0))
        assertEquals(listOf(stop6), stops().map { it.position })
        assertEquals(2, requests())
        // Assigning again with the courier asks for directions once more.
        cmd("setOrderAssigned", JavaOnlyMap.of("data", courier()))
        assertEquals(3, requests())

        // Clearing this view's order hides the courier marker and every route, and removes all
        // stop markers.
        cmd("clearOtMap", JavaOnlyMap.of("orderNumber", 7.0))
        assertFalse(courierMarker().isVisible)
        assertTrue(map.polylines.none { it.isVisible })
        assertTrue(stops().isEmpty())

        cmd("resetOtMethod", JavaOnlyMap.of())
        // After resetOtMethod, setInitialData with no argument makes no request, so the count
        // stays at 3.
        cmd("setInitialData", null)
        assertEquals(3, requests())
        // Command ID 99 is not in commandsMap and is rejected.
        assertThrows(IllegalArgumentException::class.java) { manager.receiveCommand(view, 99, JavaOnlyArray.of()) }
    }

    @Test
    fun locationsAreFitToTheRoute() {
        attach()
        initialData()
        // One path more than jobs (5, 6, 7): the first leads to where the courier is now, c1.
        cmd("setDirectionsCallResult",
            directions(listOf(c0, c1), listOf(c1, c2, stop5), listOf(stop5, stop6), listOf(stop6, resto)))
        // With four paths for three jobs, the first path (c0 to c1) is dropped and the second
        // becomes the active route.
        assertEquals(listOf(c1, c2, stop5), line(3f).points)
        idle(5)
        // The marker animates to c1, the end of the dropped path, without a new request.
        assertTrue(near(c1, courierMarker().position))
        assertEquals(1, requests())

        moveTo(LatLng(45.5200, -73.6000)) // off the route
        // A location far off the route asks for directions again and hides the active route.
        assertEquals(2, requests())
        assertFalse(line(3f).isVisible)
        moveTo(LatLng(45.5201, -73.6000)) // 11 m on: ignored
        assertEquals(2, requests())
    }

    @Test
    fun touchFreesTheCameraUntilRecenter() {
        attach()
        initialData()
        // The recenter button stays hidden while the camera follows the courier.
        val button = view.findViewById<View>(R.id.smv_recenter_button)!!
        assertEquals(View.GONE, button.visibility)
        val wrapper = view.findViewById<ViewGroup>(R.id.smv_map)!!.getChildAt(0)
        // A touch on the map container's first child counts as the user touching the map and shows
        // the button.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertEquals(View.VISIBLE, button.visibility)

        map.moveCamera(CameraUpdateFactory.newLatLng(c0)) // the user pans away
        // Clicking recenter hides the button and moves the camera back to the restaurant.
        assertTrue(button.performClick())
        assertEquals(View.GONE, button.visibility)
        assertEquals(resto, map.cameraPosition.target)
    }
}
