/*
 * Base adapter that owns the marker data list a MapNewsView draws and supplies its marker icons
 * and bubble views. Subclasses provide the icon per entry and the bubble view; after changing the
 * list, call notifDataChange so the registered view redraws every marker.
 */
package com.lorsanex.cloudread.model.mapnews;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.List;

public abstract class AbsMarkerBubbleViewAdapter {

	/**
	 * Marker信息、View的容器
	 */
	private List<MarkerData> mList;
	
	private NotifDataChangeListener mListener;
	
	public AbsMarkerBubbleViewAdapter(List<MarkerData> list) {
		if(list == null){
			throw new RuntimeException("list con't be null");
		}
		mList = list;
	}
	
	public abstract MarkerView getMarkerView(MarkerData data);
	
	public abstract View getInfoWindowView(MarkerData data);
	
	public final View getInfoContents(Marker currMarker) {
        LatLng latLng = currMarker.getPosition();
       // Both info-window hooks rebuild a MarkerData from the marker's position only, so
       // subclasses can match it to list entries by coordinates alone.
       return getInfoWindowView(new MarkerData(latLng.longitude, latLng.latitude));
    }
	
	public final View getInfoWindow(Marker currMarker) {
        LatLng latLng = currMarker.getPosition();
       return getInfoWindowView(new MarkerData(latLng.longitude, latLng.latitude));
    }
	
	protected final List<MarkerData> getMarkerDataList(){
		return mList;
	}
	
	protected final void setNotifDataChangeListener(NotifDataChangeListener listener){
		mListener = listener;
	}
	
	/**
	 *  通知数据已改变，重新显示在地图。
	 */
	public final void notifDataChange(){
		if(mListener != null){
			mListener.markerDataChange();
		}
	}
	
	public interface NotifDataChangeListener {
		
		void markerDataChange();
	}
}
