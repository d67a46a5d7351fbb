/*
 * Two parallel lists acting as a two-way map between map markers and their data, where entries at
 * the same index belong together.
 */
package com.lorsanex.cloudread.model.mapnews;

import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MarkerWithMarkerData {

    private List<Marker> mMakerArr = new ArrayList<Marker>();
    private List<MarkerData> mMakerDataArr = new ArrayList<MarkerData>();

    protected void put(final Marker marker, final MarkerData data) {
        mMakerArr.add(marker);
        mMakerDataArr.add(data);
    }

    protected Marker getValue(final MarkerData key) {
        // indexOf uses equals, so the first entry with matching coordinates wins; a missing key
        // gives -1 and get throws IndexOutOfBoundsException.
        return mMakerArr.get(mMakerDataArr.indexOf(key));
    }
    
    protected MarkerData getValue(final Marker key){
    	return mMakerDataArr.get(mMakerArr.indexOf(key));
    }

    protected void clean() {
        mMakerArr.clear();
        mMakerDataArr.clear();
    }
}
