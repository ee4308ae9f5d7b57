// Stand-in for the Baidu POI search (the map server). searchNearby answers on the main looper
// with the POIs registered by setTestPois; none by default.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiSearch {
    private static final List<String> testPois = new ArrayList<String>();

    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Test hook: the names of the POIs every search finds from now on; no names clears them. */
    public static void setTestPois(String... names) {
        testPois.clear();
        testPois.addAll(Arrays.asList(names));
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (String name : testPois) {
            PoiInfo poi = new PoiInfo();
            poi.name = name;
            pois.add(poi);
        }
        final PoiResult result = new PoiResult(pois);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
