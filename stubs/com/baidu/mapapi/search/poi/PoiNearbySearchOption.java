// Stand-in for the Baidu nearby POI search request (builder style); the stand-in search
// answers with the test POIs whatever is asked, so nothing is kept.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
    public PoiNearbySearchOption location(LatLng location) { return this; }
    public PoiNearbySearchOption keyword(String keyword) { return this; }
    public PoiNearbySearchOption pageNum(int pageNum) { return this; }
    public PoiNearbySearchOption radius(int radius) { return this; }
}
