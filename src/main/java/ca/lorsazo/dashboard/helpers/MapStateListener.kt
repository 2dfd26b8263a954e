package ca.lorsazo.dashboard.helpers

import android.app.Activity
import ca.lorsazo.dashboard.fragments.TouchableMapFragment
import com.google.android.gms.maps.GoogleMap

/**
 * Tells a map's owner when the user touches the map and when its camera has settled.
 */
abstract class MapStateListener(googleMap: GoogleMap, activity: Activity) {
    abstract fun onMapTouched()

    abstract fun onMapSettled()

    class TouchListener(private val listener: MapStateListener) : TouchableMapFragment.TouchableWrapper.OnTouchListener {
        override fun onTouch() {
            listener.onMapTouched()
        }

        override fun onRelease() {
        }
    }

    class CameraIdleListener(private val listener: MapStateListener) : GoogleMap.OnCameraIdleListener {
        override fun onCameraIdle() {
            listener.onMapSettled()
        }
    }
}
