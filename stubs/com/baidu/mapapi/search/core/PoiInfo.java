// Stand-in for one Baidu point of interest in a search result.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    /**
     * Only the name is kept; Baidu's PoiInfo also carries fields such as uid, address, city and
     * location.
     */
    public String name;
}
