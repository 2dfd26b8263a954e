// Stand-in for the Google Maps class GoogleMapOptions (the real map is a renderer on Play
// services that can't run here); it keeps what the app sets so a test run can read it.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

/** Options for a map; only the map toolbar setting is kept. */
public final class GoogleMapOptions implements Parcelable {

    /** Null until mapToolbarEnabled is called. */
    private Boolean mapToolbarEnabled;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
        return this;
    }

    /** The value given to mapToolbarEnabled, or null if it was never set. */
    public Boolean getMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 unset, 0 false, 1 true
        dest.writeInt(mapToolbarEnabled == null ? -1 : (mapToolbarEnabled ? 1 : 0));
    }

    public static final Parcelable.Creator<GoogleMapOptions> CREATOR =
            new Parcelable.Creator<GoogleMapOptions>() {
                @Override
                public GoogleMapOptions createFromParcel(Parcel source) {
                    GoogleMapOptions options = new GoogleMapOptions();
                    int value = source.readInt();
                    if (value >= 0) {
                        options.mapToolbarEnabled = value == 1;
                    }
                    return options;
                }

                @Override
                public GoogleMapOptions[] newArray(int size) {
                    return new GoogleMapOptions[size];
                }
            };
}
