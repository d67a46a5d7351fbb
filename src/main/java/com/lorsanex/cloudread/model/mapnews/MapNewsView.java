/*
 * Map view that draws one marker per entry of an attached adapter's list and routes bubble and
 * click callbacks back to that adapter. setMarkerAdapter registers this view as the adapter's
 * change listener and triggers the first draw. Each change clears the map and rebuilds
 * markerOptionsList and markersMap together, so index i in both refers to the same entry. Showing
 * or hiding bubbles and dispatching clicks look markers up through markersMap, so they work only
 * after an adapter has been set.
 */
package com.lorsanex.cloudread.model.mapnews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapNewsView extends MapView implements AbsMarkerBubbleViewAdapter.NotifDataChangeListener,
        AMap.InfoWindowAdapter ,AMap.OnMarkerClickListener {

    /** 地图标记项 */
    private List<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();

    /** 标记项 */
    private MarkerWithMarkerData markersMap = new MarkerWithMarkerData();

    private AbsMarkerBubbleViewAdapter mAdapter;

    private MarkerClickListener mListener;

    private AMap mAMap = null;

    public MapNewsView(final Context context, AttributeSet attribute) {
        super(context, attribute);
        mAMap = getMap();
        // Registering this view as info-window adapter and click listener routes those map
        // callbacks to the methods below.
        mAMap.setInfoWindowAdapter(this);
        mAMap.setOnMarkerClickListener(this);
        UiSettings setting = mAMap.getUiSettings();
        setting.setMyLocationButtonEnabled(false);
        setting.setZoomControlsEnabled(false);
    }

    /**
     * 设置地图的气泡view适配器
     *
     * @param adapter
     */
    public void setMarkerAdapter(final AbsMarkerBubbleViewAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setNotifDataChangeListener(this);
        // Notifying at once draws the markers for the adapter's current list.
        mAdapter.notifDataChange();
    }

    /**
     * 设置地图载入完成监听
     *
     * @param listener
     */
    public void setOnMapLoadedListener(final AMap.OnMapLoadedListener listener) {
        mAMap.setOnMapLoadedListener(listener);
    }

    /**
     * 设置覆盖物的点击监听
     *
     * @param listener
     */
    public void setMarkerClickListener(final MarkerClickListener listener) {
        mListener = listener;
    }

    /**
     * 显示气泡
     *
     * @param data
     */
    public void showMarkerBubbleView(final MarkerData data) {
        // Looks the marker up by coordinates; data missing from the current list gives index -1,
        // and get then throws IndexOutOfBoundsException.
        markersMap.getValue(data).showInfoWindow();
    }

    /**
     * 隐藏气泡view
     *
     * @param data
     */
    public void hideMarkerBubbleView(final MarkerData data) {
        markersMap.getValue(data).hideInfoWindow();
    }

    public void setCurrentMakerPosition(final MarkerData currentMarker, final int xOffset, final int yOffset) {
        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(currentMarker
                .getLatLng()));
        // Centres the camera on the marker first, then scrolls by the given screen offsets so the
        // marker sits off-centre by that amount.
        mAMap.moveCamera(CameraUpdateFactory.scrollBy(xOffset, yOffset));
    }

    /**
     * 显示所有的Marker
     */
    public void showAllMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (final MarkerOptions markerOptions : markerOptionsList) {
            builder.include(markerOptions.getPosition());
        }
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(4));
        // Fits the camera to the bounds of every marker position, with 10 pixels of padding.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),10));

        final List<Marker> showMarkers = mAMap.getMapScreenMarkers();
        // If markers exist but none ended up on screen after fitting, recentre on the first one.
        if (!markerOptionsList.isEmpty() && showMarkers.isEmpty()) {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(markerOptionsList
                    .get(0).getPosition()));
        }
    }

    private void addMarkerList() {
        // Both collections are rebuilt from scratch so they stay parallel with the adapter's list.
        markerOptionsList.clear();
        markersMap.clean();

        final List<MarkerData> makerDatas = mAdapter.getMarkerDataList();
        for (final MarkerData markerData : makerDatas) {
            // An anchor of (0.5, 1.0) puts the icon's bottom centre on the coordinate; the adapter
            // supplies the icon for each entry.
            final MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 1.0f)
                    .position(markerData.getLatLng()).title("11")
                    .icon(mAdapter.getMarkerView(markerData).getBitmapDescriptor())
                    .draggable(false);
            markerOptionsList.add(markerOptions);
            final Marker marker = mAMap.addMarker(markerOptions);
            markersMap.put(marker, markerData);
        }
    }

    @Override
    public void markerDataChange() {
        // Clearing the map removes the old markers before the lists are rebuilt and the markers
        // added again.
        mAMap.clear();
        addMarkerList();
    }

    @Override
    public View getInfoContents(final Marker marker) {
        return mAdapter != null ? mAdapter.getInfoContents(marker) : null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        return mAdapter != null ? mAdapter.getInfoWindow(marker) : null;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
    	if(mListener != null){
    		// Finds the data behind the clicked marker by its index in markersMap.
    		mListener.onMarkerClick(markersMap.getValue(marker));
    	}
        // Returning true marks the click as handled by this listener.
        return true;
    }

}
