// Stand-in for the AMap search SDK (com.amap.api.services), which no package registry serves:
// only the members this app calls.
package com.amap.api.services.core;

/** One place of a search result page; its details come from PoiSearch.searchPOIDetailAsyn. */
public class PoiItem {
    private final String poiId;

    public PoiItem(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiId() {
        return poiId;
    }
}
