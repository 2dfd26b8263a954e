/*
 * Interpolates between two map coordinates. The linear implementation also turns the distance
 * between two points into an integer speed value.
 */
package ca.lorsazo.dashboard.helpers

import android.location.Location
import com.google.android.gms.maps.model.LatLng

interface LatLngInterpolator {
    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

    class Linear : LatLngInterpolator {
        override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
            val lat = (b.latitude - a.latitude) * fraction + a.latitude
            val lngDelta = b.longitude - a.longitude
            // When the longitude gap exceeds 180 degrees, the interpolation goes the short way
            // across the antimeridian. For example, from 170 to -170 the delta -340 becomes 20, so
            // fraction 0.5 gives 180.
            val lng = (if (Math.abs(lngDelta) > 180) { lngDelta - Math.signum(lngDelta) * 360 } else { lngDelta }) * fraction + a.longitude
            return LatLng(lat, lng)
        }

        fun legSpeed(numerator: Int, denominator: Int, point1: LatLng, point2: LatLng): Int {
            // distanceTo yields metres as a Float. For example, 100 m with denominator 10 and
            // numerator 3 gives 30, truncated toward zero.
            return (numerator * (distanceBetweenLatLngs(point1, point2) / denominator)).toInt()
        }


        private fun convertLatLngToLocation(latLng: LatLng): Location {
            val loc = Location("")
            loc.latitude = latLng.latitude
            loc.longitude = latLng.longitude
            return loc
        }

        private fun distanceBetweenLatLngs(point1: LatLng, point2: LatLng): Float {
            val location1 = convertLatLngToLocation(point1)
            val location2 = convertLatLngToLocation(point2)
            return location1.distanceTo(location2)
        }
    }
}
