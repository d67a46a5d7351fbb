/*
 * Callback that receives the MarkerData behind a clicked map marker.
 */
package com.lorsanex.cloudread.model.mapnews;

public interface MarkerClickListener{
	
	void onMarkerClick(MarkerData data);

}
