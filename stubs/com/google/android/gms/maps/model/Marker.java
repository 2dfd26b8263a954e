// Stand-in for the Google Maps class Marker (the real map is a renderer on Play
// services that can't run here); it keeps what the app sets so a test run can read it.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * A marker on a GoogleMap, made by GoogleMap.addMarker. Position and rotation have public
 * getters and setters so android.util.Property.of can animate them.
 */
public final class Marker {

    private final Consumer<Marker> onRemove;
    private final BitmapDescriptor icon;
    private final float zIndex;
    private LatLng position;
    private boolean visible;
    private float rotation;

    /** Used by GoogleMap.addMarker; onRemove drops the marker from its map. */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        this.onRemove = onRemove;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getZIndex() {
        return zIndex;
    }

    /** For tests: the icon from the options. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Drops this marker from its map's marker list. */
    public void remove() {
        onRemove.accept(this);
    }
}
