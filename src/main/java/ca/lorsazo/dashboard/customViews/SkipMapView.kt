/*
 * Shows one order's delivery on an embedded Google Map inside a React Native view, with a
 * restaurant marker, a courier marker, route polylines and markers for the courier's other stops.
 * Courier data arrives through setInitialData, setOrderAssigned, setLocationUpdate and the two
 * order-clearing calls. These update courierLocation, previousCourierLocation and the job list,
 * then call getDirections, which throttles and emits an onDirectionsCallNeeded event. The route
 * comes back through directionsCallResult, which stores it, redraws the polylines and markers, and
 * hands the first path to the nested MapsAnimation to move the marker along it. Most drawing needs
 * onMapReady to have run first: setupMarkers, updateFutureJobs and animateMapToBounds return early
 * while googleMap is null. Touching the map sets the camera state to FREE, and the recenter button
 * or a new route sets it back to ZOOMED.
 */
package ca.lorsazo.dashboard.customViews

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.location.Location
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.util.Property
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import ca.lorsazo.dashboard.R
import ca.lorsazo.dashboard.fragments.TouchableMapFragment
import ca.lorsazo.dashboard.helpers.LatLngInterpolator
import ca.lorsazo.dashboard.helpers.MapSettings
import ca.lorsazo.dashboard.helpers.MapStateListener
import ca.lorsazo.dashboard.helpers.ViewHelper
import ca.lorsazo.dashboard.models.Courier
import ca.lorsazo.dashboard.models.GoogleDirections

import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import java.lang.ref.WeakReference

/**
 * Both contexts are kept apart: the themed context is used for bridge events and the current
 * activity, while the context passed to RelativeLayout is picked by getNonBuggyContext.
 */
class SkipMapView(
    private val context: ThemedReactContext,
    reactContext: ReactApplicationContext
) : RelativeLayout(
    // The map view is created with the first context whose resources are usable.
    getNonBuggyContext(context, reactContext)
),
    OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    companion object {
        /**
         * Fallback route colors for init's else branch, used instead of the color resources.
         */
        val DEFAULT_ACTIVE_COLOR = Color.parseColor("#FFF36D00")
        val DEFAULT_INACTIVE_COLOR = Color.parseColor("#FF929FAA")
        /**
         * Zoom level MapsAnimation uses when it moves the camera to follow the courier.
         */
        const val ZOOMED_CAMERA_LEVEL = 16
        /**
         * Padding around the fitted bounds, converted to pixels in animateMapToBounds.
         */
        const val MAP_PADDING_DPS = 98
        /**
         * Zoom that onMapReady animates to before the first bounds fit.
         */
        private const val DEFAULT_CAMERA_LEVEL = 8
        /**
         * Also the tolerance isOnLine uses to accept a point as lying on a segment, and the
         * smallest move setLocationUpdate accepts.
         */
        const val POLYLINE_SNAP_RANGE = 25 // snap polyline to position when less than 25 meters away

        /**
         * Minimum gap in uptime milliseconds between two directions requests. With the last
         * request at 5000, getDirections can emit again only once the clock passes 6000.
         */
        private const val DIRECTIONS_REQUEST_BUFFER = 1000

        /**
         * A context counts as unusable when it, its resources or its configuration is null.
         */
        private fun contextHasBug(context: Context?): Boolean {
            return context == null || context.resources == null || context.resources.configuration == null
        }

        /**
         * Tries contexts in a fixed order. The bridge's current activity comes first. If that
         * fails and the themed context is itself unusable, its current activity and then its
         * application context are tried. In every other case the themed context is returned, so
         * the result is never null.
         */
        private fun getNonBuggyContext(
            context: ThemedReactContext,
            reactContext: ReactApplicationContext): Context {
            var returnContext: Context = context
            // The non-null assertion only runs after contextHasBug has confirmed the activity is
            // not null.
            if (!contextHasBug(reactContext.currentActivity)) {
                returnContext = reactContext.currentActivity!!
            } else if (contextHasBug(context)) {
                if (!contextHasBug(context.currentActivity)) {
                    returnContext = context.currentActivity!!
                } else if (!contextHasBug(context.applicationContext)) {
                    returnContext = context.applicationContext
                }
            }
            return returnContext
        }
    }

    /**
     * Created in init, added to the activity in onAttachedToWindow and removed in
     * onDetachedFromWindow.
     */
    private val supportMapFragment: TouchableMapFragment
    /**
     * Null until onMapReady. Every marker or camera step checks it first.
     */
    private var googleMap: GoogleMap? = null
    private val activeRouteColor: Int
    private val inactiveRouteColor: Int
    private val polyPathWidth: Int
    /**
     * Three polylines created together in setupMarkers: the shrinking animated tail, the active
     * first leg and the inactive later legs. A non-null animationPathPoly is how resetPolyPath
     * knows they exist.
     */
    private var animationPathPoly: Polyline? = null
    private var activePathPoly: Polyline? = null
    private var inactivePathPoly: Polyline? = null
    private var restaurantMarker: Marker? = null
    private var restaurantCoordinates: LatLng? = null
    /**
     * Created hidden at 0,0. animateMapToBounds leaves it out of the bounds while it still sits at
     * 0,0.
     */
    private var courierMarker: Marker? = null
    private val mapsAnimation: MapsAnimation
    private val recenterButton: Button
    private var mapListener: MapListener? = null
    private var googleDirections: GoogleDirections? = null
    /**
     * This location and previousCourierLocation form the pair that updateCourierAnimation animates
     * between. No animation runs when they are equal.
     */
    private var courierLocation: Courier.Location? = null
    private var previousCourierLocation: Courier.Location? = null
    /**
     * Always passes through setCourierJobs, so it ends at this view's order.
     */
    private var courierJobs: List<Courier.Job>? = null
    private var mapSettings: MapSettings? = null
    /**
     * Counts directions requests since the last reset to 0. getDirections lets a request through
     * only while it is 0.
     */
    private var totalSequentialDirection = 0
    /**
     * Set by getDirections and read in directionsCallResult to decide whether the camera refits
     * once the route arrives.
     */
    private var automaticallyRezoom = false
    private var orderNumber = 0
    /**
     * Set in onSaveInstanceState and not cleared anywhere in this class, so later attachments no
     * longer add the fragment.
     */
    private var mHasSavedInstance = false
    /**
     * True until the first route places the courier marker at the route's start in setupMarkers.
     */
    private var initialCourierUpdate = true
    private var initialZoomedUpdate = true
    /**
     * Uptime timestamps of the previous and latest courier updates. Their difference is the
     * elapsed time passed to setTotalAnimationSpeed.
     */
    private var lastCourierUpdate: Long = 0
    private var currentCourierUpdate: Long = 0
    /**
     * Uptime of the last emitted directions request, used for the DIRECTIONS_REQUEST_BUFFER
     * throttle.
     */
    private var lastDirectionsRequest: Long = 0

    /**
     * Markers for the courier's other unfinished stops. updateFutureJobs rebuilds them,
     * removePaths clears them, and animateMapToBounds includes them.
     */
    private val futureJobMarkers = ArrayList<Marker>()

    /**
     * ZOOMED fits the camera to the markers and hides the recenter button. FREE is entered when
     * the map is touched and shows the button.
     */
    enum class CameraState {
        ZOOMED,
        FREE
    }

    private var cameraState = CameraState.ZOOMED

    /**
     * The map fragment is created here but only added in onAttachedToWindow. onMapReady is called
     * back with the map once it exists.
     */
    init {

        val ctx = getNonBuggyContext(context, reactContext)

        // Create TouchableMapFragment
        val googleMapOptions = GoogleMapOptions()
        googleMapOptions.mapToolbarEnabled(false)
        // The toolbar is turned off before the fragment is built, because options are fixed at
        // creation.
        supportMapFragment = TouchableMapFragment.newInstance(googleMapOptions)
        supportMapFragment.getMapAsync(this)

        // Initialize SkipMapView
        inflate(ctx, R.layout.skip_map_view, this)

        // Initialize resources for easier use later
        if (ctx != null) {
            activeRouteColor = ContextCompat.getColor(ctx, R.color.active_route)
            inactiveRouteColor = ContextCompat.getColor(ctx, R.color.inactive_route)
        } else {
            activeRouteColor = DEFAULT_ACTIVE_COLOR
            inactiveRouteColor = DEFAULT_INACTIVE_COLOR
        }
        // All three route polylines share this 8 dp width, converted to pixels once.
        polyPathWidth = ViewHelper.dpToPx(resources, 8)
        mapsAnimation = MapsAnimation()

        recenterButton = findViewById(R.id.smv_recenter_button)
        // updateCameraStateVisibility replaces this first listener each time the ZOOMED state is
        // applied.
        recenterButton.setOnClickListener { cameraState = CameraState.ZOOMED; cameraModeChanged() }
    }

    /**
     * Records that state was saved, so onAttachedToWindow skips adding the map fragment again.
     */
    override fun onSaveInstanceState(): Parcelable? {
        mHasSavedInstance = true
        return super.onSaveInstanceState()
    }

    /**
     * Adds the map fragment into the smv_map container of the inflated layout through the React
     * activity's fragment manager. A state-loss-tolerant immediate commit is used so the map
     * exists right after attachment. If there is no React activity, or the commit throws, no
     * fragment is added and onMapReady is not reached through this path.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The map fragment is only attached when no instance state was saved.
        if (!mHasSavedInstance) {
            try {
                // supportMapFragment is a non-null val, so this check always passes.
                if(supportMapFragment != null) {
                    reactActivity?.let { activity ->
                        activity.supportFragmentManager.let { manager ->
                            manager.beginTransaction()?.let { transaction ->
                                transaction.add(R.id.smv_map, supportMapFragment)
                                transaction?.commitNowAllowingStateLoss()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // ignored: the fragment transaction could not be committed
            }
        }
    }

    /**
     * Removes the fragment before the view detaches. The commit is immediate and
     * executePendingTransactions flushes anything still queued. A destroyed fragment manager is
     * skipped, and any exception from the transaction is swallowed.
     */
    override fun onDetachedFromWindow() {
        supportMapFragment?.let {
            try {
                // skip the removal if the fragment manager is already destroyed
                reactActivity?.let { activity ->
                    if (!activity.supportFragmentManager.isDestroyed) {
                        // The remove happens inside apply on the new transaction, so both calls
                        // act on the same transaction.
                        activity.supportFragmentManager.beginTransaction()?.apply {
                            this.remove(it)
                            this.commitNowAllowingStateLoss()
                        }
                        activity?.supportFragmentManager?.executePendingTransactions()
                    }
                }
            } catch (e: Exception) {
                // ignored: the fragment transaction could not be committed
            }
        }
        super.onDetachedFromWindow()
    }

    /** Clears the courier display when the given order is this view's order, otherwise drops
     * the given order's job from the courier jobs and requests new directions.
     */
    fun setOrderUnassigned(orderNumber: Int) {
        // For this view's own order, everything courier-related is cleared. setupMarkers then only
        // recreates missing markers, because googleDirections is null.
        if (orderNumber == this.orderNumber) {
            courierLocation = null
            setCourierJobs(null)
            courierMarker?.isVisible = false
            removePaths()
            previousCourierLocation = null
            courierLocation = null
            googleDirections = null
            cameraState = CameraState.ZOOMED;
            cameraModeChanged()
            setupMarkers()
        } else {
            // The filter drops the other order's jobs, and setCourierJobs then trims the list at
            // this view's order again. courierJobsChanged requests a new route and asks for a
            // camera refit when it arrives.
            setCourierJobs(courierJobs?.filter { it.orderNumber != orderNumber })
            courierJobsChanged(this.courierJobs, this.courierLocation, true)
        }
    }

    /**
     * A null argument still clears the stored coordinates but leaves an existing marker where it
     * is. If the marker does not exist yet, setupMarkers creates it later from the stored value.
     */
    fun setRestaurantCoordinates(restaurantCoordinates: LatLng?) {
        this.restaurantCoordinates = restaurantCoordinates
        restaurantCoordinates?.let { restaurantMarker?.position = it }
    }

    /**
     * Setting orderNumber before setCourierJobs matters, because the trimming in setCourierJobs
     * stops at the current orderNumber.
     */
    fun setInitialData(mapSettings: MapSettings?, courier: Courier?, restaurantCoordinates: LatLng?, orderNumber: Int) {
        // Reset the map state, take over the new data and request new directions
        if (courierMarker != null) {
            courierMarker!!.isVisible = false
        }
        removePaths()
        setRestaurantCoordinates(restaurantCoordinates)
        googleDirections = null
        mapsAnimation.setDirections(null, null)
        totalSequentialDirection = 0
        initialCourierUpdate = true
        initialZoomedUpdate = true
        this.mapSettings = mapSettings
        mapsAnimation.setMapSettings(mapSettings)
        this.orderNumber = orderNumber
        courier?.let {
            mapsAnimation.setDirections(null, null)
            this.courierLocation = it.location
            this.previousCourierLocation = null
            setCourierJobs(it.jobs)
        }
        // Passing the courier's location as both previous and current keeps getDirections from
        // putting it at the front of the stop list. Both timestamps are equal, so the first
        // elapsed time is 0.
        if (this.courierLocation != null) {
            this.lastCourierUpdate = SystemClock.uptimeMillis()
            this.currentCourierUpdate = SystemClock.uptimeMillis()
            getDirections(this.courierLocation!!.latLng, this.courierLocation!!.latLng, false)
            automaticallyRezoom = false
        }
        // With no map yet, setupMarkers returns at once and cameraModeChanged skips the bounds
        // fit. Both run again from later calls.
        setupMarkers()
        cameraModeChanged()
    }

    /**
     * Takes the courier's location and jobs and asks for a route that refits the camera once it
     * arrives.
     */
    fun setOrderAssigned(courier: Courier?) {
        courierJobsChanged(courier, true)
    }

    /**
     * Ignored when there is no route or no job list. path holds one list of points per leg, and
     * this method changes it in place.
     */
    fun directionsCallResult(googleDirections: GoogleDirections?) {
        if (googleDirections != null && courierJobs != null) {
            if (googleDirections.path.isNotEmpty()) {
                // The first point of the first leg becomes the courier's reference position for
                // the new route.
                val pathBeginning = googleDirections.path[0][0]
                val pathBeginningCourierLocation = Courier.Location(pathBeginning.latitude, pathBeginning.longitude)
                val courierJobsCount = courierJobs!!.size

                // One path more than jobs: the first path leads to the courier's current location
                if (courierJobsCount + 1 == googleDirections.path.size) {

                    // Example with 2 jobs and 3 legs: leg 0 runs from the old position A to the
                    // current position B, so previous becomes A and current becomes B.
                    val pathEnding = googleDirections.path[0][googleDirections.path[0].size - 1]
                    previousCourierLocation = pathBeginningCourierLocation
                    courierLocation = Courier.Location(pathEnding.latitude, pathEnding.longitude)

                    // Snap the marker to the path beginning when it is too far away from it
                    if (courierMarker != null &&
                        MapsAnimation.distanceBetweenLatLngs(pathBeginningCourierLocation.latLng, courierMarker!!.position) > 10)
                        courierMarkerSetPosition(pathBeginningCourierLocation.latLng)
                } else {
                    previousCourierLocation = pathBeginningCourierLocation
                    courierLocation = pathBeginningCourierLocation

                    // Snap the marker to the path beginning when it is too far away from it
                    if (courierMarker != null &&
                        MapsAnimation.distanceBetweenLatLngs(pathBeginningCourierLocation.latLng, courierMarker!!.position) > 10)
                        courierMarkerSetPosition(pathBeginningCourierLocation.latLng)
                }
            }
            // After moving the marker, show it.
            courierMarker?.isVisible = true
            // With one path more than jobs, the second path is appended to the first one
            val jobCountCompareToPath = courierJobs!!.size + 1 == googleDirections.path.size
            if (jobCountCompareToPath) {
                val currentPositionPath = googleDirections.path.removeAt(1)
                googleDirections.path[0].addAll(currentPositionPath)
            }
            this.googleDirections = googleDirections
            // MapsAnimation only takes the first leg's points into its segment list.
            mapsAnimation.setDirections(this.googleDirections?.path, courierJobs)
            setupMarkers()
            resetPolyPath()
            updateCourierAnimation()
            // Refits the camera only when the request that produced this route asked for it.
            if (automaticallyRezoom) {
                cameraState = CameraState.ZOOMED; cameraModeChanged() }
        }
    }

    /**
     * Expects a non-null location. With no known courier location, the comparison is against 0,0,
     * so a real position is accepted.
     */
    fun setLocationUpdate(location: LatLng?) {
        val currentMarkerPosition = courierLocation?.latLng ?: LatLng(0.0, 0.0)

        // Ignore location updates that are within the snap range
        if (MapsAnimation.distanceBetweenLatLngs(location!!, currentMarkerPosition) > POLYLINE_SNAP_RANGE) {
            // The timestamps only advance on accepted moves. Example with a 3 s server interval:
            // accepted at 0, ignored at 3000, accepted at 6000 gives an elapsed time of 6000.
            // setTotalAnimationSpeed treats that as bad data and uses 3000 instead.
            lastCourierUpdate = currentCourierUpdate
            currentCourierUpdate = SystemClock.uptimeMillis()
            previousCourierLocation = courierLocation
            courierLocation = Courier.Location(location.latitude, location.longitude)
            totalSequentialDirection = 0
            updateCourierAnimation()
        }
    }

    /** Clears the courier display when the given order is this view's order, otherwise drops
     * the given order's job from the courier jobs and requests new directions.
     */
    fun clearOtMap(orderNumber: Int) {
        // Same steps as setOrderUnassigned: clear the display for this view's own order, otherwise
        // drop the other order's jobs and request a route.
        if (orderNumber == this.orderNumber) {
            courierLocation = null
            setCourierJobs(null)
            courierMarker?.isVisible = false
            removePaths()
            previousCourierLocation = null
            courierLocation = null
            googleDirections = null
            cameraState = CameraState.ZOOMED; cameraModeChanged()
            setupMarkers()
        } else {
            // Filtering removes the other order's jobs. The refit flag is passed as true, so the
            // new route recenters the camera.
            setCourierJobs(courierJobs?.filter { it.orderNumber != orderNumber })
            courierJobsChanged(this.courierJobs, this.courierLocation, true)
        }
    }

    /**
     * courierLocation is replaced before delegating. The next overload then copies the new
     * location into previousCourierLocation, so getDirections receives the same point twice.
     * Example: a courier at L gives getDirections(L, L).
     */
    private fun courierJobsChanged(courier: Courier?, automaticallyRezoom: Boolean) {
        courierLocation = courier?.location
        courierJobsChanged(courier?.jobs, courierLocation, automaticallyRezoom)
    }

    /**
     * Shifts the update timestamps and redraws the future-stop markers for the new jobs. It then
     * drops the current route and requests a new one. With a null location no request is made and
     * the display keeps the cleared route.
     */
    private fun courierJobsChanged(
        courierJobs: List<Courier.Job>?, location: Courier.Location?, automaticallyRezoom: Boolean) {
        previousCourierLocation = courierLocation
        setCourierJobs(courierJobs)
        lastCourierUpdate = currentCourierUpdate
        currentCourierUpdate = SystemClock.uptimeMillis()
        // This runs before googleDirections is cleared, so the markers are rebuilt only when a
        // route was already showing.
        updateFutureJobs()
        if (location != null) {
            val previousLocation = previousCourierLocation?.latLng
            googleDirections = null
            mapsAnimation.setDirections(null, null)
            totalSequentialDirection = 0
            getDirections(previousLocation ?: location.latLng, location.latLng, automaticallyRezoom)
        }
    }

    /**
     * Runs only when the courier moved. If the new position is close to the end of the current
     * first leg, the marker is animated toward that end without asking for a route. Otherwise it
     * tries to fit the move onto the stored segments. If that fails, it drops the route and
     * requests one from the previous point to the new one.
     */
    private fun updateCourierAnimation() {
        if (previousCourierLocation != null && previousCourierLocation!!.latLng != courierLocation?.latLng) {
            val previous = previousCourierLocation!!.latLng
            val next = courierLocation?.latLng
            if (next != null) {
                // The comparison point is the last point of the first leg, which after merging in
                // directionsCallResult is the next stop.
                val hasDirections = googleDirections != null && googleDirections!!.path.isNotEmpty()
                if (hasDirections) {
                    val start = googleDirections?.path?.get(0)?.last()!!
                    val meters = MapsAnimation.distanceBetweenLatLngs(start, next)
                    // Within the no-requests gate, animate towards the end of the current path
                    if (mapSettings != null && meters <= mapSettings!!.noRequestsGate) {
                        // Example: with a gate of 50 m and the new position 30 m from the leg's
                        // end, the marker moves to that end. Passing false keeps any running
                        // animation if the points don't fit.
                        mapsAnimation.setTotalAnimationSpeed(
                            previous,
                            start,
                            (currentCourierUpdate - lastCourierUpdate).toInt(),
                            false
                        )
                        return
                    }
                }
                // When the points can't be fit onto the current path, new directions are requested
                if (!mapsAnimation.setTotalAnimationSpeed(
                        previous,
                        next,
                        (currentCourierUpdate - lastCourierUpdate).toInt(),
                        true
                    )
                ) {
                    // The previous and new points differ here, so getDirections puts the new point
                    // at the front of the stop list.
                    googleDirections = null
                    resetPolyPath()
                    mapsAnimation.setDirections(null, null)
                    getDirections(previous, next, false)
                    automaticallyRezoom = false
                }
            }
        }
    }

    /**
     * Creates any missing markers and, once a route exists, redraws it. On the first route it
     * places the courier at the start, creates the polylines and zooms. It always finishes by
     * giving MapsAnimation the current marker, map and polylines.
     */
    private fun setupMarkers() {
        if (googleMap == null){
            return
        }
        // The map and restaurant marker may not be loaded yet so check to see if we need to load the marker, and add it if we do
        if (restaurantMarker == null) {
            if (restaurantCoordinates != null) {
                restaurantMarker = googleMap?.addMarker(MarkerOptions().apply {
                    position(restaurantCoordinates!!)
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_resto_marker))
                    anchor(0.5f, 0.5f)
                    zIndex(9f)
                })
            }
        }
        // The courier marker is drawn above the restaurant marker (z-index 10 over 9). It stays
        // hidden at 0,0 until a route positions it.
        if (courierMarker == null) {
            courierMarker = googleMap?.addMarker(MarkerOptions().apply {
                position(LatLng(0.0, 0.0))
                icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_skipmobile_marker))
                flat(true)
                anchor(0.5f, 0.5f)
                zIndex(10f)
                visible(false)
            })
        }

        // With directions loaded, draw the paths and the future job markers
        if (googleDirections != null && courierMarker != null) {
            resetPolyPath()
            updateFutureJobs()
            // On the first update, place the courier marker at the path beginning
            if (initialCourierUpdate && googleDirections != null && googleDirections!!.path.isNotEmpty()) {
                courierMarkerSetPosition(googleDirections!!.path[0][0])
                courierMarker?.isVisible = true
                initialCourierUpdate = false
                initialZoomedUpdate = false
                // Each polyline starts as a zero-length line at the restaurant. resetPolyPath and
                // MapsAnimation replace the points.
                if (animationPathPoly == null) {
                    // The higher up a polyline is created here, the higher its zIndex.
                    animationPathPoly = googleMap!!.addPolyline(PolylineOptions().apply {
                        color(activeRouteColor)
                        addAll(listOf(restaurantCoordinates, restaurantCoordinates))
                        zIndex(4F)
                        width(polyPathWidth.toFloat())
                    })
                    activePathPoly = googleMap!!.addPolyline(PolylineOptions().apply {
                        color(activeRouteColor)
                        addAll(listOf(restaurantCoordinates, restaurantCoordinates))
                        zIndex(3F)
                        width(polyPathWidth.toFloat())
                    })
                    inactivePathPoly = googleMap!!.addPolyline(PolylineOptions().apply {
                        color(inactiveRouteColor)
                        addAll(listOf(restaurantCoordinates, restaurantCoordinates))
                        zIndex(2F)
                        width(polyPathWidth.toFloat())
                    })
                }
                cameraState = CameraState.ZOOMED
                cameraModeChanged()
            }
        }
        // Runs even before the polylines exist, so MapsAnimation may hold null polylines. It skips
        // drawing when they are null.
        mapsAnimation.setCourierMarkerAndMap(courierMarker, googleMap, animationPathPoly, activePathPoly)
    }

    /**
     * Only acts when both the position and the marker exist.
     */
    private fun courierMarkerSetPosition(position: LatLng?) {
        if (position != null && courierMarker != null) {
            courierMarker?.position = position

            // update the rotation of the marker according to the two next points, if available
            if (googleDirections != null && googleDirections!!.path.isNotEmpty() && googleDirections!!.path[0].size > 1) {
                // The rotation always comes from the first two points of the stored first leg, not
                // from the position just set.
                val from = googleDirections!!.path[0][0]
                val to = googleDirections!!.path[0][1]
                val rotation = MapsAnimation.bearingBetweenLatLngs(from, to)
                courierMarker?.rotation = rotation
            }
        }
    }

    /**
     * Only acts once the polylines exist. With a route, the first leg becomes the active line and
     * all later legs form one inactive line. Without a route both are hidden. The animated tail is
     * always hidden until animateCourierPath shows it again.
     */
    private fun resetPolyPath() {
        if (animationPathPoly != null) {
            if (googleDirections != null) {
                // The take(1) and drop(1) split matches the merge in directionsCallResult, where
                // leg 0 runs up to the next stop.
                val activePaths = googleDirections!!.path.asSequence().take(1).flatMap { it.asIterable() }.toList()
                activePathPoly?.points = activePaths
                activePathPoly?.isVisible = true
                val inactivePaths = googleDirections!!.path.asSequence().drop(1).flatMap { it.asIterable() }.toList()
                inactivePathPoly?.points = inactivePaths
                inactivePathPoly?.isVisible = true
            } else {
                inactivePathPoly?.isVisible = false
                activePathPoly?.isVisible = false
            }
            animationPathPoly?.isVisible = false
        }
    }

    /**
     * Needs both the map and a route. Old markers are removed before new ones are added, so
     * markers never pile up.
     */
    private fun updateFutureJobs() {
        if (googleMap != null && googleDirections != null) {
            futureJobMarkers.forEach { it?.remove() }
            futureJobMarkers.clear()
            courierJobs?.let {
                futureJobMarkers.addAll(
                    it.asSequence()
                        .filter {
                            // Because setCourierJobs stops the list at this view's order, the
                            // markers left are the courier's unfinished stops before it.
                            it.status != Courier.Job.Status.COMPLETED &&
                                    it.orderNumber != orderNumber
                        }
                        .mapNotNull {
                            // Only in-transit jobs get the active next-stop icon. Every other
                            // unfinished job gets the inactive one.
                            val isNextStop = it.status == Courier.Job.Status.IN_TRANSIT
                            googleMap?.addMarker(MarkerOptions().apply {
                                position(LatLng(it.address.latitude, it.address.longitude))
                                icon(
                                    BitmapDescriptorFactory.fromResource(
                                        if (isNextStop) R.drawable.ic_next_stop_marker
                                        else R.drawable.ic_next_stop_inactive_marker
                                    )
                                )
                                flat(true)
                                zIndex(5F)
                                anchor(0.5f, 0.5f)
                            })
                        }.asIterable()
                )
            }
        }
    }

    /**
     * Sends only the order number. The event is sent for this view's id, so React Native delivers
     * it to this view's onDirectionsCallNeeded prop.
     */
    private fun notifyBridgeAboutDirectionsNeed() {
        val params = Arguments.createMap()
        params.putInt("orderNumber", orderNumber)
        val rctEventEmitter = context.getJSModule(RCTEventEmitter::class.java)
        rctEventEmitter.receiveEvent(id, "onDirectionsCallNeeded", params)
    }

    /**
     * The polylines are hidden rather than removed, so setupMarkers and resetPolyPath can reuse
     * them. The future-stop markers are removed from the map.
     */
    private fun removePaths() {
        animationPathPoly?.setVisible(false)
        activePathPoly?.setVisible(false)
        inactivePathPoly?.setVisible(false)
        futureJobMarkers.forEach { it.remove() }
        futureJobMarkers.clear()
    }

    // Keeps the jobs up to and including this view's order
    private fun setCourierJobs(courierJobs: List<Courier.Job>?) {
        // The lambda returns the flag from before the current job, so the matching job itself is
        // kept. Example with order 7 and jobs for orders 5, 7, 9, 7: the result is 5, 7. If order
        // 7 is absent every job is kept, and a null list stays null.
        var isStillIncludingJobs = true
        this.courierJobs = courierJobs?.asSequence()?.takeWhile({
            val previousIncludingJobs = isStillIncludingJobs
            isStillIncludingJobs = it.orderNumber != orderNumber
            previousIncludingJobs
        })?.toList()
    }

    /**
     * Nothing happens when there is no job list, and in that case the refit flag is not updated
     * either.
     */
    private fun getDirections(previousCoordinates: LatLng, currentCoordinates: LatLng?, automaticallyRezoom: Boolean) {
        // Coordinates of all jobs that aren't completed yet
        val coordinates = courierJobs?.asSequence()
            ?.filter { it.status != Courier.Job.Status.COMPLETED }
            ?.map { LatLng(it.address.latitude, it.address.longitude) }
            ?.toMutableList()

        // The refit flag is stored even when the throttle below blocks the request.
        if (coordinates != null) {
            this.automaticallyRezoom = automaticallyRezoom
            if (previousCoordinates != currentCoordinates && currentCoordinates != null) {
                // currentCoordinates is the last known position of the courier, so it goes first
                coordinates.add(0, currentCoordinates)
            }
            // Requires at least one coordinate and more than DIRECTIONS_REQUEST_BUFFER
            // milliseconds since the last request.
            if (coordinates.isNotEmpty() && lastDirectionsRequest + DIRECTIONS_REQUEST_BUFFER < SystemClock.uptimeMillis()) {
                // The post-increment compares the old value, so only the first call after a reset
                // to 0 emits. Later calls keep raising the counter without emitting.
                if (totalSequentialDirection++ < 1) {
                    lastDirectionsRequest = SystemClock.uptimeMillis()
                    coordinates.removeAt(coordinates.size - 1)
                    notifyBridgeAboutDirectionsNeed()
                }
            }
        }
    }

    /**
     * Markers are not created here. They appear on the next setupMarkers call made by the data
     * methods.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        this.googleMap = googleMap

        // Apply the custom style and initialize the map camera
        googleMap?.let {
            it.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))
            // Centers on the stored restaurant coordinates before zooming to the default level.
            // The bounds fit in onMapLoaded replaces this view.
            it.moveCamera(CameraUpdateFactory.newLatLng(restaurantCoordinates))
            it.animateCamera(CameraUpdateFactory.zoomTo(DEFAULT_CAMERA_LEVEL.toFloat()))
            it.setOnMapLoadedCallback(this)
        }
        // Start listening for touch and camera events for animation control
        reactActivity?.let { activity ->
            supportMapFragment?.let {
                // The listener attaches itself to the fragment's touches and the map's camera-idle
                // events in its own init.
                mapListener = MapListener(this, googleMap!!, it, activity)
            }
        }
    }

    /**
     * The first fit only includes the markers that exist by the time the map finishes loading.
     */
    override fun onMapLoaded() {
        // Move the map on load to bring to bounds of both, the restaurant and couriers markers
        cameraState = CameraState.ZOOMED; cameraModeChanged()
    }

    /**
     * Resolved from the themed context on every access, so it follows activity changes. It is null
     * when no activity is current.
     */
    private val reactActivity: ReactActivity?
        get() = context.currentActivity as ReactActivity?

    /**
     * Applies the current [CameraState]:
     * - ZOOMED fits the camera to the marker bounds (restaurant, courier, future jobs)
     * - FREE shows the recenter button
     */
    fun cameraModeChanged() {
        // In ZOOMED the bounds fit waits for the map. The button is hidden either way, and its
        // listener is reset to return to ZOOMED.
        when (cameraState) {
            CameraState.ZOOMED -> {
                if (googleMap != null) {
                    animateMapToBounds()
                }
                mapsAnimation.cameraControlLocked = false
                updateCameraStateVisibility(CameraState.ZOOMED)
            }
            CameraState.FREE -> {
                recenterButton.visibility = VISIBLE
                mapsAnimation.cameraControlLocked = false
            }
        }
    }

    /** Hides the recenter button and makes it switch back to the given camera state.
     */
    private fun updateCameraStateVisibility(state: CameraState) {
        recenterButton.visibility = GONE
        recenterButton.setOnClickListener {
            cameraState = state
            cameraModeChanged()
        }
    }

    /**
     * Moves the camera to show the restaurant, courier and future job markers.
     */
    private fun animateMapToBounds() {
        // Needs at least the restaurant marker. The courier is added once it has left 0,0, and
        // every future-stop marker is added.
        if (googleMap != null && restaurantMarker != null) {
            val boundsBuilder = LatLngBounds.Builder()
            boundsBuilder.include(restaurantMarker!!.position)
            if (courierMarker != null && courierMarker!!.position != LatLng(0.0, 0.0)) {
                boundsBuilder.include(courierMarker!!.position)
            }
            for (m in futureJobMarkers) {
                boundsBuilder.include(m.position)
            }
            // Building or applying the bounds can throw, for example when the map has no layout
            // yet. The error is logged and the camera stays where it is.
            try {
                val cu = CameraUpdateFactory.newLatLngBounds(
                    boundsBuilder.build(),
                    ViewHelper.dpToPx(resources, MAP_PADDING_DPS)
                )
                googleMap?.moveCamera(cu)
            } catch (ex: Exception) {
                Log.e("SkipMapError", "Map bounds too small", ex)
            }
        }
    }

    /**
     * Holds the view only through a weak reference, so the listeners it registers on the map and
     * fragment do not keep the view alive.
     */
    private class MapListener(
        view: SkipMapView,
        googleMap: GoogleMap,
        supportMapFragment: TouchableMapFragment,
        activity: Activity
    ) :
        MapStateListener(
            googleMap,
            activity
        ) {
        /**
         * Cleared references make the touch callback do nothing.
         */
        private val mapViewReference: WeakReference<SkipMapView>

        init {
            mapViewReference = WeakReference(view)
            supportMapFragment.setTouchListener(
                MapStateListener.TouchListener(
                    this
                )
            )
            googleMap.setOnCameraIdleListener(MapStateListener.CameraIdleListener(this))
        }

        /**
         * Any touch on the map switches to FREE mode, which shows the recenter button.
         */
        override fun onMapTouched() {
            val mapView = mapViewReference.get()
            if (mapView != null) {
                mapView.cameraState = CameraState.FREE
                mapView.cameraModeChanged()
            }
        }

        /**
         * Camera-idle events are received but cause no change.
         */
        override fun onMapSettled() {
        }
    }

    /**
     * Animates the courier marker and the path polylines along the stored directions.
     */
    internal class MapsAnimation {
        /**
         * Holds the duration in milliseconds chosen by setTotalAnimationSpeed, which each step's
         * timing is based on.
         */
        private var totalAnimationSpeed = 0
        private var animatorSet: AnimatorSet? = null
        private var mapSettings: MapSettings? = null
        /**
         * Only set to false in this class. When true, the animations move the camera to follow the
         * marker at ZOOMED_CAMERA_LEVEL.
         */
        var cameraControlLocked = false
        /**
         * Consecutive point pairs of the first leg. A leg a, b, c becomes (a from a), (b from a),
         * (c from b), and the first zero-length pair is skipped when fitting points.
         */
        private val directionUpdates = ArrayList<DirectionUpdate>()
        /**
         * Index of the first segment considered when fitting points. It is -1 after new directions
         * and moves forward as the marker travels.
         */
        private var startPosition = -1

        /**
         * Any change clears the segments and cancels the running animation. Segments are built
         * only when both paths and jobs are given, and only from the first path.
         */
        fun setDirections(paths: List<List<LatLng>>?, jobs: List<Courier.Job>?) {
            startPosition = -1
            directionUpdates.clear()
            stopAnimation()
            if (paths != null && jobs != null) {
                paths.asSequence().take(1).forEach {
                    var startPath = it[0]

                    for (endPath in it) {
                        directionUpdates.add(DirectionUpdate(endPath, startPath))
                        startPath = endPath
                    }
                }
            }
        }

        private var courierMarker: Marker? = null
        private var googleMap: GoogleMap? = null
        private var animationPathPoly: Polyline? = null
        private var activePathPoly: Polyline? = null
        private val latLngInterpolator = LatLngInterpolator.Linear()
        /**
         * Called at the end of every setupMarkers, so these references follow the view's latest
         * markers and polylines.
         */
        fun setCourierMarkerAndMap(
            courierMarker: Marker?,
            googleMap: GoogleMap?,
            animationPolyLine: Polyline?,
            activePolyLine: Polyline?
        ) {
            this.courierMarker = courierMarker
            this.googleMap = googleMap
            animationPathPoly = animationPolyLine
            activePathPoly = activePolyLine
        }

        /**
         * Returns true iff fromPoint and toPoint can both be fit onto stored path segments
         *
         * @param fromPoint the first end of a piecewise-linear path
         * @param toPoint   the second end of a piecewise-linear path
         * @param stopIfNotOnPath whether the running animation is stopped when the points can't be fit
         * @return true if both points can be fit onto stored path segments
         */
        fun setTotalAnimationSpeed(
            fromPoint: LatLng, toPoint: LatLng, totalElapsedMillis: Int, stopIfNotOnPath: Boolean): Boolean {
            // Without a marker there is nothing to animate, so the points count as fitted.
            if (courierMarker == null) {
                return true
            }
            // The server interval defaults to 3 seconds when no settings were given.
            val serverIntervalMillis = (mapSettings?.locationServerSendsSeconds ?: 3) * 1000
            // Example with a 3000 ms interval: elapsed 4500 is kept, while 0 or 7000 are replaced
            // by 3000.
            val badDataMillis = totalElapsedMillis == 0 || totalElapsedMillis >= 2 * serverIntervalMillis
            this.totalAnimationSpeed =
                if (badDataMillis) serverIntervalMillis else totalElapsedMillis

            // animation path is the updates remaining from where the courier is to where it's going
            val animationPath = ArrayList<DirectionUpdate>()
            // Segments after the one that holds toPoint. They become the active polyline still
            // ahead of the courier.
            val activePath = ArrayList<DirectionUpdate>()
            var totalDistance = 0

            // Three phases: look for the segment that holds fromPoint, then add whole segments
            // until one holds toPoint, then send every later segment to the active path. toPoint
            // is only looked for on segments after the one that held fromPoint.
            var i = 0
            var foundEnd = false
            var foundStart = false
            // directionUpdates are all from a -> b, b -> c, c -> d, etc
            directionUpdates.forEach {
                // Only segments from the start position on that have a length count
                if (i >= startPosition && it.endPath != it.startPath) {
                    // The first segment within snap range of fromPoint starts the animation from
                    // the nearest point on it.
                    if (!foundStart) {
                        // check if from point has been passed to set animation target
                        if (isOnLine(fromPoint, it.endPath, it.startPath)) {
                            val nearestPoint =
                                findNearestPoint(fromPoint, it.startPath, it.endPath)
                            // nearest point is ignored in animation because it's already travelled
                            animationPath.add(DirectionUpdate(it.endPath, nearestPoint))
                            // keep the point to progress movement
                            totalDistance +=
                                distanceBetweenLatLngs(it.endPath, nearestPoint).toInt()
                            foundStart = true
                        }
                    } else if (foundEnd) {
                        activePath.add(it)
                    } else {
                        // is position close enough to add to animation target?
                        if (isOnLine(toPoint, it.endPath, it.startPath)) {
                            val nearestPoint = findNearestPoint(toPoint, it.startPath, it.endPath)
                            // update path points to where the marker should be set now
                            totalDistance += distanceBetweenLatLngs(nearestPoint, it.startPath).toInt()
                            animationPath.add(DirectionUpdate(nearestPoint, it.startPath))
                            // keep the future points for the active paths
                            activePath.add(DirectionUpdate(it.endPath, nearestPoint))
                            // The next fit starts one segment before the end segment, so the
                            // segment the marker now lies on is found again.
                            startPosition = i - 1 // remove travelled points
                            foundEnd = true
                        } else {
                            animationPath.add(it)
                            totalDistance +=
                                distanceBetweenLatLngs(it.endPath, it.startPath).toInt()
                        }
                    }
                }
                i += 1
            }

            // Too fast a movement makes the marker jump instead of animating
            val travelledSpeed = (totalDistance / (totalAnimationSpeed / 3600f)).toInt()
            // travelledSpeed is distance times 3600 over milliseconds, which is km/h. Example: 100
            // m in 3000 ms gives 120. Above the cutoff the marker jumps instead of moving.
            if (foundEnd) {
                // With no settings the cutoff is 0, so any positive distance makes the marker
                // jump.
                val instantCutoffSpeed = mapSettings?.maximumSpeedBeforeTeleport ?: 0
                animateCourierPath(animationPath, activePath, totalDistance, travelledSpeed > instantCutoffSpeed)
            } else if (stopIfNotOnPath) {
                stopAnimation()
            }
            return foundEnd
        }

        private fun stopAnimation() {
            animatorSet?.cancel()
        }

        /**
         * The point counts as on the segment when going through it adds under 25 m. Example: with
         * ends 100 m apart and the point 60 m and 55 m from them, the detour is 15 m, so it is on
         * the line.
         */
        private fun isOnLine(location: LatLng, start: LatLng, end: LatLng): Boolean {
            val pathLengthMeters = (
                    distanceBetweenLatLngs(location, start) +
                            distanceBetweenLatLngs(location, end) -
                            distanceBetweenLatLngs(start, end))
            return pathLengthMeters < POLYLINE_SNAP_RANGE
        }

        /**
         * Returns the nearest point to P that lies on the line segment AB
         *
         * @param startingPath A
         * @param endingPath B
         * @param location P
         * @return the point between A and B nearest to P
         */
        private fun findNearestPoint(location: LatLng, startingPath: LatLng, endingPath: LatLng): LatLng {
            // A zero-length segment would divide by zero below, so its single point is returned.
            if (startingPath == endingPath) {
                return startingPath
            }

            // Latitude and longitude are treated as flat x and y, in radians, without scaling
            // longitude by latitude.
            val locationLat = Math.toRadians(location.latitude)
            val locationLng = Math.toRadians(location.longitude)
            val startPathLat = Math.toRadians(startingPath.latitude)
            val startPathLng = Math.toRadians(startingPath.longitude)
            val endPathLat = Math.toRadians(endingPath.latitude)
            val endPathLng = Math.toRadians(endingPath.longitude)

            val diffEndStartLat = endPathLat - startPathLat
            val diffEndStartLng = endPathLng - startPathLng

            // u is the projection of P onto AB as a fraction of AB. Example: with P straight
            // beside the middle of AB, u is 0.5.
            val u =
                ((locationLat - startPathLat) * diffEndStartLat + (locationLng - startPathLng) * diffEndStartLng) /
                        (diffEndStartLat * diffEndStartLat + diffEndStartLng * diffEndStartLng)

            // Values outside 0 to 1 are clamped to the nearer end, so the result always lies on
            // the segment.
            if (u <= 0) {
                return startingPath
            } else if (u >= 1) {
                return endingPath
            }

            // Degrees are converted to radians linearly, so the same fraction u applies to the
            // degree values.
            return LatLng(
                startingPath.latitude + u * (endingPath.latitude - startingPath.latitude),
                startingPath.longitude + u * (endingPath.longitude - startingPath.longitude)
            )
        }

        fun setMapSettings(mapSettings: MapSettings?) {
            this.mapSettings = mapSettings
        }

        /**
         * Callers only reach this with a fitted end, so animationPath holds at least the start and
         * end portions.
         */
        private fun animateCourierPath(animationPath: List<DirectionUpdate>, activePath: List<DirectionUpdate>?, totalDistance: Int, forceUpdate: Boolean) {
            // For each animation step, the path points that are still left from that step on
            val animationPolyPaths: MutableList<MutableList<LatLng>> = animationPath.indices.map { index ->
                animationPath
                    .toMutableList()
                    .apply { add(index, DirectionUpdate.empty()) }
                    .asSequence()
                    .drop(index)
                    .map { it.endPath }
                    .toMutableList()
            }.toMutableList()


            // Example with steps ending at e0, e1, e2: step 1 gets 0,0, e1, e2. The leading 0,0 is
            // a slot that animateMarker overwrites with the marker's moving position.
            courierMarker?.isVisible = true
            animationPathPoly?.isVisible = true
            // The active line starts at the first remaining segment's start and runs through every
            // later segment end.
            if (activePath != null && activePath.isNotEmpty()) {
                val path = activePath.asSequence().map { it.endPath }.toMutableList()
                path.add(0, activePath[0].startPath)
                activePathPoly?.apply {
                    points = path
                    isVisible = true
                }
            } else {
                activePathPoly?.isVisible = false
            }

            // The previous animation is cancelled before the new one starts, so the two never move
            // the marker together.
            stopAnimation()

            // When jumping, the tail polyline becomes the last step's list without its
            // placeholder, and the marker is set straight to the final point.
            if (forceUpdate) {
                val finalPosition = animationPath[animationPath.lastIndex].endPath
                val finalPathSublist = animationPolyPaths[animationPolyPaths.lastIndex]
                finalPathSublist.removeAt(0)
                animationPathPoly?.points = finalPathSublist

                if (cameraControlLocked) {
                    googleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().apply {
                        zoom(ZOOMED_CAMERA_LEVEL.toFloat())
                        target(finalPosition)
                    }.build()))
                }
                courierMarker?.apply {
                    position = finalPosition
                    if (finalPathSublist.size > 1) {
                        rotation = bearingBetweenLatLngs(finalPosition, finalPathSublist[1])
                    }
                }
            } else {

                // Each step becomes a position and rotation animator pair, and the steps play one
                // after another.
                animatorSet = AnimatorSet()

                // Steps of 1 m or less are dropped. Each step keeps its own polyline list through
                // the zip.
                animatorSet?.playSequentially(
                    animationPath.zip(animationPolyPaths)
                        .asSequence()
                        .filter { distanceBetweenLatLngs(it.first.startPath, it.first.endPath) > 1F }
                        .mapNotNull {
                            val direction = it.first
                            val paths = it.second
                            val speed = latLngInterpolator.legSpeed(
                                totalAnimationSpeed, totalDistance, direction.startPath, direction.endPath)
                            animateMarker(direction.startPath, direction.endPath, latLngInterpolator, speed, paths)
                        }
                        .toList())
                animatorSet?.interpolator = LinearInterpolator()
                animatorSet?.start()
            }
        }

        private fun animateMarker(
            startPath: LatLng, endPath: LatLng, latLngInterpolator: LatLngInterpolator, durationMs: Int, paths: MutableList<LatLng>): Animator? {
            // Local copies let the listener below use non-null values even if the fields change
            // later.
            val googleMap = googleMap
            val courierMarker = courierMarker
            // Can't animate a courier if there is no map to show the courier on
            if (googleMap == null || courierMarker == null) return null

            // The marker turns toward this step's direction while it moves.
            val bearing = bearingBetweenLatLngs(startPath, endPath)

            val markerAnimatorSet = AnimatorSet()
            // Animates the marker's position property from where the marker currently is to
            // endPath, interpolating with the given interpolator.
            val pathAnimator = ObjectAnimator.ofObject(
                    courierMarker,
                    Property.of<Marker, LatLng>(Marker::class.java, LatLng::class.java, "position"),
                    TypeEvaluator<LatLng> { fraction, startValue, endValue ->
                        latLngInterpolator.interpolate(fraction, startValue, endValue)
                    },
                    endPath
                )
            pathAnimator.duration = durationMs.toLong()
            // On each frame, the camera follows the marker when locked, and the tail polyline is
            // redrawn starting at the marker.
            pathAnimator.addUpdateListener { valueAnimator ->
                val animatedValue = valueAnimator.animatedValue as LatLng
                if (cameraControlLocked) {
                    googleMap.moveCamera(
                        CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().apply {
                            zoom(ZOOMED_CAMERA_LEVEL.toFloat())
                            target(animatedValue)
                        }.build())
                    )
                }

                // Writing the animated point into slot 0 makes the tail shrink from behind the
                // marker.
                if (animationPathPoly != null && paths.isNotEmpty()) {
                    // update polyline to shrink with animated marker moving
                    paths[0] = animatedValue
                    animationPathPoly?.points = paths
                }
            }

            // Takes the shorter way round. Example: from 350 to 10 the turn is +20, giving 350 +
            // 20f modulo 360 and ending at 10. From 10 to 350 the turn is -20.
            val markerRotor = ObjectAnimator.ofObject(
                    courierMarker,
                    Property.of(Marker::class.java,
                        Float::class.javaPrimitiveType as Class<Float>,
                        "rotation"),
                    TypeEvaluator<Float> { fraction, startValue, endValue ->
                        // Rotate by the shortest angle from the start value towards the end value
                        val normalizedEndValue =
                            ((endValue - startValue + 180) % 360 - 180).let {
                                if (it < -180) it + 360 else it
                            }
                        ((startValue + fraction * normalizedEndValue) % 360)
                    },
                    bearing
                )
            // Turning never takes longer than ROTATION_DURATION, so short steps turn within their
            // own duration.
            markerRotor.duration = durationMs.coerceAtMost(ROTATION_DURATION).toLong()

            markerAnimatorSet.playTogether(pathAnimator, markerRotor)
            return markerAnimatorSet
        }

        /**
         * The constructor takes the end point first, then the start point. Every call in this file
         * follows that order.
         */
        private class DirectionUpdate(
            val endPath: LatLng,
            val startPath: LatLng) {
            companion object {
                /**
                 * A placeholder at 0,0 that only fills the first slot of each tail list.
                 */
                fun empty(): DirectionUpdate {
                    return DirectionUpdate(LatLng(0.0, 0.0), LatLng(0.0, 0.0))
                }
            }
        }

        companion object {
            /**
             * Converts a Google Maps LatLng() to an Android Location. Calculations
             * like distanceTo or bearingTo are intended for Location objects
             *
             * @param latLng to be converted
             * @return the inputted LatLng as an Android Location
             */
            private fun convertLatLngToLocation(latLng: LatLng): Location {
                // Wraps the coordinates in an android.location.Location so its distance and
                // bearing methods can be used.
                val location = Location("")
                location.latitude = latLng.latitude
                location.longitude = latLng.longitude
                return location
            }

            /**
             * Returns meters, as computed by Location.distanceTo.
             */
            fun distanceBetweenLatLngs(location1: LatLng, location2: LatLng): Float {
                return convertLatLngToLocation(location1).distanceTo(convertLatLngToLocation(location2))
            }

            /**
             * Returns the +[0-360] angle in absolute in degrees between the initial
             * latLng coordinate bearing and the final latLng coordinate
             *
             * @param initialLatLng the first coordinate in the bearing calculation
             * @param finalLatLng   the second coordinate in the bearing calculation
             * @return a float in the range [0-360] representing the bearing from the first coordinate to the second
             */
            fun bearingBetweenLatLngs(initialLatLng: LatLng, finalLatLng: LatLng): Float {
                // bearingTo returns degrees in the range -180 to 180. Adding 180 moves the result
                // into 0 to 360, so a due-north step, which has bearing 0, yields 180.
                val bearingOffset = 180
                return convertLatLngToLocation(initialLatLng).bearingTo(convertLatLngToLocation(finalLatLng)) + bearingOffset
            }

            /**
             * Upper limit in milliseconds for one marker turn.
             */
            const val ROTATION_DURATION = 300

        }
    }
}
