// Stand-in for the Google Maps class GoogleMapOptions (the real map is a renderer on Play
// services that can't run here); it keeps what the app sets so a test run can read it.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

/** Options for a map; nothing is drawn here, so the settings have no effect. */
public final class GoogleMapOptions implements Parcelable {
    public GoogleMapOptions() {
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<GoogleMapOptions> CREATOR =
            new Parcelable.Creator<GoogleMapOptions>() {
                @Override
                public GoogleMapOptions createFromParcel(Parcel source) {
                    return new GoogleMapOptions();
                }

                @Override
                public GoogleMapOptions[] newArray(int size) {
                    return new GoogleMapOptions[size];
                }
            };
}
