// Stand-in for the Baidu map coordinate; the stand-in POI search does not look at it.
package com.baidu.mapapi.model;

public class LatLng {
    /**
     * Both coordinates are dropped here, while Baidu's LatLng keeps them as public latitude and
     * longitude fields.
     */
    public LatLng(double latitude, double longitude) {
    }
}
