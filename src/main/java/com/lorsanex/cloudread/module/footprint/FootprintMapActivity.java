/*
 * Shows one footprint as a marker on an AMap 2D map, centred on it at zoom 16, with a back button
 * that finishes the activity. The map view follows the activity lifecycle: onCreate,
 * onSaveInstanceState, onResume, onPause and onDestroy each pass on to the matching MapView call,
 * which the view needs to build, restore, draw and release its map.
 */
package com.lorsanex.cloudread.module.footprint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;

/**
 * Shows one footprint on the map: a marker at the given place, titled with the footprint's text.
 * Extras: double "key_footprint_longitude", double "key_footprint_latitude", String
 * "key_footprint_title".
 */
public class FootprintMapActivity extends BaseActivity {

	/**
	 * A float because newLatLngZoom takes the zoom as a float.
	 */
	private static final float ZOOM_LEVEL = 16;

	private MapView mMapView;
	private AMap mAMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprint_map);
		RelativeLayout btBack = (RelativeLayout) findViewById(R.id.left_top_button);
		TextView titleText = (TextView) findViewById(R.id.top_title);
		titleText.setText(R.string.footprint);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		// Missing coordinate extras default to 0, so a start without them puts the marker at
		// latitude 0, longitude 0.
		double longitude = intent.getDoubleExtra("key_footprint_longitude", 0);
		double latitude = intent.getDoubleExtra("key_footprint_latitude", 0);
		String title = intent.getStringExtra("key_footprint_title");

		mMapView = (MapView) findViewById(R.id.footprint_map);
		// The MapView must get onCreate, with the saved state, before getMap is called, or there
		// is no map to draw on.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		mAMap.getUiSettings().setZoomControlsEnabled(true);

		// LatLng takes latitude first, the reverse of the order the extras are read in.
		LatLng position = new LatLng(latitude, longitude);
		MarkerOptions options = new MarkerOptions().position(position)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		// A null or empty title leaves the marker untitled.
		if (!TextUtils.isEmpty(title)) {
			options.title(title);
		}
		Marker marker = mAMap.addMarker(options);
		// moveCamera jumps without animation, so the map opens already centred on the marker.
		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM_LEVEL));
		// The text shows at once in the marker's bubble; without one there is no bubble.
		if (marker != null && !TextUtils.isEmpty(title)) {
			marker.showInfoWindow();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the map's state so a recreated activity can hand it back through onCreate to
		// mMapView.onCreate.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map view's resources; it relies on mMapView having been set in onCreate.
		mMapView.onDestroy();
	}
}
