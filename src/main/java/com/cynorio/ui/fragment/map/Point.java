/*
 * Immutable latitude and longitude pair; both values are final and set only by the constructor.
 */
package com.cynorio.ui.fragment.map;

public class Point {
    public final double lat;
    public final double lng;

    public Point(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
