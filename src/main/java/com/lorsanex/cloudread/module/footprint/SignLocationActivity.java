/*
 * Shows a map centred on the device's location, gathers the points of interest within 500 m of it,
 * and lists them for the user to pick a check-in place. Registering as the map's location source
 * makes the map call activate(), which starts location requests. The first usable fix moves the
 * camera and starts a POI search. onPoiSearched asks for the details of each POI, and each reply
 * in onPoiItemDetailSearched is stored and shown. Typed text filters the list by title or address,
 * or by their spellings from HanziToPinyin. Tapping an entry opens SignPublishActivity with that
 * POI's detail.
 */
package com.lorsanex.cloudread.module.footprint;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SignLocationActivity extends BaseActivity implements
		AMapLocationListener, LocationSource, PoiSearch.OnPoiSearchListener,
		AdapterView.OnItemClickListener, TextWatcher {

	private MapView mMapView;
	private AMap mAMap;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * mPoiItemDetailsKeep holds every detail received, while mPoiItemDetails is the filtered
	 * subset on screen. The adapter wraps the mPoiItemDetails list object itself, so it is only
	 * changed in place with clear/add and never reassigned.
	 */
	private List<PoiItemDetail> mPoiItemDetailsKeep = new ArrayList<PoiItemDetail>();
	private List<PoiItemDetail> mPoiItemDetails = new ArrayList<PoiItemDetail>();
	private NearPOIAdapter mPOIAdapter;
	private ListView mPOIListView;
	private EditText mSearchEdit;

	private PoiSearch mPoiSearch;
	/**
	 * Next result page to request. It starts at 0 and rises by one for each result page that has a
	 * non-null POI list.
	 */
	private int mCurPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myloction_map);
		RelativeLayout btBack = (RelativeLayout) findViewById(R.id.left_top_button);
		TextView titleText = (TextView) findViewById(R.id.top_title);
		titleText.setText("我在这里");
		mMapView = (MapView) findViewById(R.id.location_map);
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		mAMap.setLocationSource(this);
		mAMap.setMyLocationEnabled(true);
		mAMap.setMyLocationStyle(new MyLocationStyle().myLocationIcon(
				BitmapDescriptorFactory.fromResource(R.drawable.location_marker))
				.strokeColor(16711935).radiusFillColor(16711935));
		UiSettings setting = mAMap.getUiSettings();
		setting.setMyLocationButtonEnabled(false);
		setting.setZoomControlsEnabled(false);

		mPOIListView = (ListView) findViewById(R.id.poi_list);
		// The adapter reads mPoiItemDetails directly, so every change to that list must be
		// followed by notifyDataSetChanged().
		mPOIAdapter = new NearPOIAdapter(this, mPoiItemDetails);
		mPOIListView.setAdapter(mPOIAdapter);
		mPOIListView.setOnItemClickListener(this);

		ImageView emptyView = (ImageView) findViewById(R.id.no_portal_data);
		// Shown in place of the list whenever the filtered list is empty, including before any
		// detail has arrived.
		mPOIListView.setEmptyView(emptyView);

		mSearchEdit = (EditText) findViewById(R.id.poi_search_edit);
		mSearchEdit.addTextChangedListener(this);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
		mAMapLocationManager.destroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (mAMapLocationManager != null && location != null
				&& location.getAMapException().getErrorCode() == 0) {
			// Stops updates after the first usable fix. The manager stays non-null, so activate()
			// will not request again, and only this one fix starts a POI search.
			mAMapLocationManager.removeUpdates(SignLocationActivity.this);
		}
		if (mListener != null && location != null
				&& location.getAMapException().getErrorCode() == 0) {
			// Zooms before the fix is handed to the map's listener, which moves the my-location
			// marker drawn with the style set in onCreate.
			mAMap.animateCamera(CameraUpdateFactory.zoomTo(15));
			mListener.onLocationChanged(location);
			// 搜索当前位置500米内的POI
			PoiSearch.Query query = new PoiSearch.Query("", "", location.getCityCode());
			query.setPageSize(20);
			query.setPageNum(mCurPage);
			mPoiSearch = new PoiSearch(this, query);
			mPoiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location
					.getLatitude(), location.getLongitude()), 500));
			mPoiSearch.setOnPoiSearchListener(SignLocationActivity.this);
			mPoiSearch.searchPOIAsyn();
		} else {
			// A missing listener or a fix with a nonzero error code starts no search, so the
			// progress indicator is closed here instead.
			dismissProgress();
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only once; deactivate() sets it back to null, so a later
		// activate() starts requests again.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 每5秒或移动10米请求一次网络定位
			mAMapLocationManager.requestLocationData(
					"lbs", 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int code) {
		// Replies with a nonzero code or a null detail are dropped without changing either list.
		if (code == 0 && detail != null) {
			mPoiItemDetailsKeep.add(detail);
			String searchText = mSearchEdit.getText().toString();
			// Applies the current filter to details that arrive after the user has started typing,
			// so the shown list stays consistent with the text.
			if (TextUtils.isEmpty(searchText) || matchesSearch(detail, searchText)) {
				mPoiItemDetails.add(detail);
			}
			mPOIAdapter.notifyDataSetChanged();
			dismissProgress();
		}
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int code) {
		if (code == 0 && poiResult != null) {
			ArrayList<PoiItem> poiItems = poiResult.getPois();
			if (poiItems != null) {
				// The counter rises only when the page has a POI list, so a first page with no
				// list never triggers the second request below.
				mCurPage++;
				for (PoiItem item : poiItems) {
					// One detail request per POI; each reply arrives separately in
					// onPoiItemDetailSearched.
					mPoiSearch.searchPOIDetailAsyn(item.getPoiId());
				}
			} else {
				dismissProgress();
			}
			// Example: page 0 arrives, mCurPage becomes 1, and page 1 is requested. When that
			// arrives, mCurPage becomes 2 and no further page is fetched, so at most 2 pages of 20
			// POIs (40 in all) are loaded.
			if (1 == mCurPage) {
				mPoiSearch.getQuery().setPageNum(mCurPage);
				mPoiSearch.searchPOIAsyn();
			}
		} else {
			dismissProgress();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, SignPublishActivity.class);
		// position indexes the filtered list, which matches what the adapter shows.
		// SignPublishActivity reads the detail back under the same key.
		intent.putExtra("key_poi_parcelable", mPoiItemDetails.get(position));
		startActivity(intent);
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Matches when the text is a substring of the title or the snippet, or of their spellings.
	 * String.contains is case-sensitive.
	 */
	private boolean matchesSearch(PoiItemDetail poiItem, String searchText) {
		String title = poiItem.getTitle();
		String address = poiItem.getSnippet();
		return title.contains(searchText)
				|| address.contains(searchText)
				|| HanziToPinyin.getSpells(title).contains(searchText)
				|| HanziToPinyin.getSpells(address).contains(searchText);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String searchText = s.toString();
		// Non-empty text rebuilds the shown list from every stored detail. With matches, the map
		// is hidden to leave room for the list; with none, a toast is shown and the map stays
		// visible.
		if (!TextUtils.isEmpty(searchText)) {
			mPoiItemDetails.clear();
			for (PoiItemDetail poiItem : mPoiItemDetailsKeep) {
				String title = poiItem.getTitle();
				String address = poiItem.getSnippet();
				if (title.contains(searchText)
						|| address.contains(searchText)
						|| HanziToPinyin.getSpells(title).contains(searchText)
						|| HanziToPinyin.getSpells(address)
								.contains(searchText)) {
					mPoiItemDetails.add(poiItem);
				}
			}
			if(mPoiItemDetails.isEmpty()){
				ToastUtil.showToast("在附近查询不到相关信息", Toast.LENGTH_LONG);
			}else{
				mMapView.setVisibility(View.GONE);
			}
		}else{
			// Clearing the text restores every stored detail and shows the map again.
			mPoiItemDetails.clear();
			mPoiItemDetails.addAll(mPoiItemDetailsKeep);
			mMapView.setVisibility(View.VISIBLE);
		}
		// Runs in both branches because the shown list was changed in place either way.
		mPOIAdapter.notifyDataSetChanged();
	}

}
