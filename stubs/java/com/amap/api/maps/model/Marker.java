// Stand-in for AMap's map marker (com.amap.api.maps.model.Marker): keeps its options and visibility; nothing is drawn on this host.
package com.amap.api.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
