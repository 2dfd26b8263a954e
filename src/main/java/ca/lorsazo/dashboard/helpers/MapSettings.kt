/*
 * Three integer map settings, built from a React Native map by create and carried between
 * components as a Parcelable.
 */
package ca.lorsazo.dashboard.helpers

import android.os.Parcel
import android.os.Parcelable
import com.facebook.react.bridge.ReadableMap

data class MapSettings(
        val locationServerSendsSeconds: Int,
        val maximumSpeedBeforeTeleport: Int,
        val noRequestsGate: Int
): Parcelable {

    /**
     * Field order here must match the argument order in createFromParcel, since the three ints are
     * read back by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(locationServerSendsSeconds)
        parcel.writeInt(maximumSpeedBeforeTeleport)
        parcel.writeInt(noRequestsGate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapSettings> = object : Parcelable.Creator<MapSettings> {
            override fun createFromParcel(parcel: Parcel): MapSettings {
                return MapSettings(parcel.readInt(), parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<MapSettings?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Each key is looked up by exactly these names and read with getInt.
         */
        fun create(map: ReadableMap): MapSettings {
            return MapSettings(
                    map.getInt("locationServerSendsSeconds"),
                    map.getInt("maximumSpeedBeforeTeleport"),
                    map.getInt("noRequestsGate"))
        }
    }
}
