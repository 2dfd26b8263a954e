// Stand-in for the Google Maps class CameraUpdate (the real map is a renderer on Play
// services that can't run here); it keeps what the app sets so a test run can read it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

/** An opaque camera change made by CameraUpdateFactory and applied by GoogleMap. */
public final class CameraUpdate {

    private final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }

    /** Returns the camera position that results from applying this update to current. */
    CameraPosition applyTo(CameraPosition current) {
        return change.apply(current);
    }
}
