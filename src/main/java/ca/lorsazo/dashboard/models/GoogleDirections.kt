/*
 * Holds route geometry as a list of sub-paths of coordinates plus a list of integer distances,
 * built from a bridge map or restored from a Parcel. The parcel layout is a count followed by its
 * entries, first for the nested paths and then for the distances, and writeToParcel and CREATOR
 * must keep that order in step.
 */
package ca.lorsazo.dashboard.models

import android.os.Parcel
import android.os.Parcelable
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.maps.model.LatLng

data class GoogleDirections(val path: MutableList<MutableList<LatLng>>, val distance: List<Int>) : Parcelable {
  companion object {
    /**
     * Null sub-arrays or null coordinate entries are skipped rather than failing.
     */
    fun create(map: ReadableMap): GoogleDirections {
      val path = mutableListOf<MutableList<LatLng>>()
      val distance = mutableListOf<Int>()

      map.getArray("path")?.let {
        for (i in 0 until it.size()) {
          val subPath = mutableListOf<LatLng>()
          it.getArray(i)?.let { arr ->
            for (x in 0 until arr.size()) {
              arr.getMap(x)?.let { map ->
                subPath.add(LatLng(map.getDouble("latitude"), map.getDouble("longitude")))
              }
            }
          }
          // Empty sub-paths are dropped, so path can have fewer entries than the source array.
          if (subPath.isNotEmpty()) path.add(subPath)
        }
      }

      // Reads the "distances" key into the distance field; a missing array leaves it empty.
      map.getArray("distances")?.let {
        for (i in 0 until it.size()) {
          distance.add(it.getInt(i))
        }
      }

      return GoogleDirections(path, distance)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<GoogleDirections> = object : Parcelable.Creator<GoogleDirections> {
      override fun createFromParcel(parcel: Parcel): GoogleDirections {
        val paths = mutableListOf<MutableList<LatLng>>()
        val pathsSize = parcel.readInt()
        repeat(pathsSize) {
          val subPathSize = parcel.readInt()
          val subPaths = mutableListOf<LatLng>()
          repeat(subPathSize) {
            // The class loader lets readParcelable restore LatLng; !! throws if a null was
            // written.
            subPaths.add(parcel.readParcelable(GoogleDirections::class.java.classLoader)!!)
          }
          paths.add(subPaths)
        }

        val distances = mutableListOf<Int>()
        val distancesSize = parcel.readInt()
        repeat(distancesSize) {
          distances.add(parcel.readInt())
        }

        return GoogleDirections(paths, distances)
      }

      override fun newArray(size: Int): Array<GoogleDirections?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Example: path [[a, b], [c]] with distance [5] writes 2, 2, a, b, 1, c, 1, 5.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(path.size)
    for (subPath in path) {
      parcel.writeInt(subPath.size)
      for (coordinate in subPath) {
        parcel.writeParcelable(coordinate, flags)
      }
    }

    parcel.writeInt(distance.size)
    for (d in distance) {
      parcel.writeInt(d)
    }
  }
}
