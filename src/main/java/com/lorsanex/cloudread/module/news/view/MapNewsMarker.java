/*
 * Inflates map_news_marker into itself and exposes setters for an address label and for switching
 * the marker icon between its selected and normal drawables. All three constructors go through
 * init, so both child views exist before any setter runs.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

public class MapNewsMarker extends RelativeLayout {

	private TextView mAddress;
	private ImageView mRedMarker;
	
	public MapNewsMarker(Context context) {
		super(context);
		init();
	}

	public MapNewsMarker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapNewsMarker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	

	private void init() {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.map_news_marker, this);
		mAddress = (TextView) findViewById(R.id.textview_marker_address);
		mRedMarker = (ImageView) findViewById(R.id.imageview_red_marker);
	}
	
	
	public void setMarkerAddress(String address) {
		// Requires init to have found textview_marker_address in the layout; a missing id would
		// leave mAddress null here.
		mAddress.setText(address);
	}
	
	/**
	 * showMarker and showNormal only swap the image resource; the view keeps no selected state of
	 * its own.
	 */
	public void showMarker() {
		mRedMarker.setImageResource(R.drawable.location_marker_select);
	}
	
	public void showNormal() {
		mRedMarker.setImageResource(R.drawable.location_marker_normal);
	}
	
	
}
