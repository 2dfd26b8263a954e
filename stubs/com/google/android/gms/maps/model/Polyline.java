// Stand-in for the Google Maps class Polyline (the real map is a renderer on Play
// services that can't run here); it keeps what the app sets so a test run can read it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A polyline on a GoogleMap, made by GoogleMap.addPolyline. It starts visible. */
public final class Polyline {

    private final Consumer<Polyline> onRemove;
    private final int color;
    private final float zIndex;
    private List<LatLng> points;
    private boolean visible = true;

    /** Used by GoogleMap.addPolyline; onRemove drops the polyline from its map. */
    public Polyline(PolylineOptions options, Consumer<Polyline> onRemove) {
        this.onRemove = onRemove;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.zIndex = options.getZIndex();
    }

    /** Returns a copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /** Keeps a copy of the given points. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }

    /** Drops this polyline from its map's polyline list. */
    public void remove() {
        onRemove.accept(this);
    }
}
