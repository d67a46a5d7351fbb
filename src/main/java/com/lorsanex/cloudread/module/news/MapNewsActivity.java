/*
 * Shows a news story's places as markers on a map and opens a full-screen detail popup when a
 * marker is tapped. The NewsInfo extra supplies the request URL, the title and a type. A
 * MapNewsInfoTask fetches a MapNewsMessage through the shared QuareManager, then hides the loading
 * layout and hands the message to loadData. mMarkerList is shared with markerAdapter, and the
 * selected marker carries mFlag 1, which the adapter draws as a labelled marker rather than a
 * plain icon. The popup receives mHandler, whose MESSAGE_WHAT_CHANGE_LOCATION case moves the
 * selection to another marker. Opening the popup shifts the timeline and map by mRollHeight, and
 * dismissing it shifts them back.
 */
package com.lorsanex.cloudread.module.news;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.mapnews.AbsMarkerBubbleViewAdapter;
import com.lorsanex.cloudread.model.mapnews.MapNewsView;
import com.lorsanex.cloudread.model.mapnews.MarkerClickListener;
import com.lorsanex.cloudread.model.mapnews.MarkerData;
import com.lorsanex.cloudread.model.mapnews.MarkerView;
import com.lorsanex.cloudread.module.news.parser.MapNewsInfo;
import com.lorsanex.cloudread.module.news.parser.MapNewsMessage;
import com.lorsanex.cloudread.module.news.parser.MapNewsMessageParser;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.view.MapNewsInfoView;
import com.lorsanex.cloudread.module.news.view.MapNewsMarker;
import com.lorsanex.cloudread.module.news.view.SpaceTimelineView;

import java.util.ArrayList;
import java.util.List;

public class MapNewsActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener{

    private TextView mBtnBack;

    private MapNewsView mMapView;
    private TextView mTvTitle;
    
    private String mNewsTitle = "";
    /**
     * The same list instance is passed to markerAdapter, so any reordering or flag change here is
     * what the adapter reads on its next notifDataChange.
     */
    private List<MarkerData> mMarkerList = new ArrayList<MarkerData>();
    private MapNewsInfoTask mInfoTask;
    private PopupWindow mMarkerPopw;
    private String mNewsUrl = "";
    private RelativeLayout mLoadLayout;
    
    private SpaceTimelineView mTimelineView;
    /**
     * Pixel height of the map-news menu, read from resources in init. It is used as the timeline's
     * downward translation, the map's negative bottom margin and the vertical offset when centring
     * the selected marker.
     */
    private int mRollHeight;
    private List<MapNewsInfo> mInfoList = new ArrayList<MapNewsInfo>();
    /**
     * Stays 0 unless the NewsInfo type id is "time", which sets 1. It is stamped onto the parsed
     * message in onPostExecute.
     */
    private int mType = 0;
    /**
     * Gates the layout shift in showMarkerBubbleView and hideMarkerBuubleView.
     */
    private boolean hasTimeline = true;
    private boolean mapinitialization = false;
    
    protected static final String TAG = "MapNewsActivity";
    
    private View networkErrorView;
    
    private AbsMarkerBubbleViewAdapter markerAdapter; 

    /**
     * The currently selected marker. The handler clears its flag before selecting another, and
     * hideMarkerBuubleView recentres on it after the popup closes.
     */
    private MarkerData markerData;
	public static final int MESSAGE_WHAT_CHANGE_LOCATION = 0x01;
    
    /**
     * This Handler is created with no looper argument, so messages run on the thread that built
     * the activity, which is the UI thread. That lets it touch markers and the map directly.
     */
    private Handler mHandler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MESSAGE_WHAT_CHANGE_LOCATION:
    			if(markerData!=null){
    				// Clears the previous selection first, so at most one marker keeps mFlag 1.
    				markerData.mFlag = 0;
    			}
    			MarkerData selectedMarker = (MarkerData) msg.obj;
    			selectedMarker.mFlag = 1;
    			// Removing and re-adding moves the selection to the end of the shared list. For
    			// example, selecting A in [A, B, C] gives [B, C, A] before the adapter rebuilds
    			// its marker views.
    			mMarkerList.remove(selectedMarker);
    			mMarkerList.add(selectedMarker);
    	        markerAdapter.notifDataChange();
    	        // Centres on the new selection with a y offset of minus mRollHeight, which
    	        // accounts for the strip the popup layout moved the map into.
    	        mMapView.setCurrentMakerPosition(selectedMarker,0,-mRollHeight);
    	        markerData = selectedMarker;
    			break;

    		default:
    			break;
    		}
    		
    	};
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_map_news);
    	
    	// init must run first: initView reads mNewsTitle for the header and mNewsUrl for the first
    	// request.
    	init();  	
    	initView(savedInstanceState);    	
    }
    
    private void init() {
        // Without the extra, the URL and title stay "" and mType stays 0.
        NewsInfo info = (NewsInfo) this.getIntent().getSerializableExtra("newsInfo");
        if (info != null) {
            mNewsUrl = info.getUrl();
            mNewsTitle = info.getTitle();
            
            getNewsType(info.getTypeId()); 
        }
        
        mRollHeight = getResources().getDimensionPixelSize(R.dimen.mapnews_menu_height);
        
    }
    
    private void initView(Bundle savedInstanceState) {
    	
        mBtnBack = (TextView) this.findViewById(R.id.tv_space_time_back);
        mTvTitle = (TextView) this.findViewById(R.id.tv_space_time_title);
    	mMapView = (MapNewsView)findViewById(R.id.mapNewsView1);
    	mLoadLayout = (RelativeLayout) findViewById(R.id.layout_map_news_load);
    	mTimelineView = (SpaceTimelineView)findViewById(R.id.spaceTimelineView1);
    	
    	// The map view is given the saved state before listeners and the adapter are attached.
    	mMapView.onCreate(savedInstanceState);
    	
        mBtnBack.setOnClickListener(this);
        mMapView.setOnMapLoadedListener(this);
        mMapView.setMarkerClickListener(markerClickListener);
        
        mTvTitle.setText(mNewsTitle);

		// Builds one MarkerView per MarkerData. A flag of 1 produces a MapNewsMarker showing the
		// address, and any other flag produces the plain icon resource.
		markerAdapter =  new AbsMarkerBubbleViewAdapter(mMarkerList) {
			
			@Override
			public MarkerView getMarkerView(MarkerData data) {
				MarkerView mv = null;
				if(data.mFlag == 1){
					MapNewsMarker markerView = new MapNewsMarker(MapNewsActivity.this);
			        markerView.setMarkerAddress(data.mAddress);
			        mv = new MarkerView(markerView);
				}else{
					mv = new MarkerView(data.mMarkerIconResID);
				}
		        
		        return mv;
			}
			
			@Override
			public View getInfoWindowView(MarkerData data) {
				// No info window view is supplied, because details are shown in the popup instead.
				return null;
			}
		};
        
        mMapView.setMarkerAdapter(markerAdapter);


    	
    	// An AsyncTask instance can execute only once, so this one runs per creation and the retry
    	// in showNetError builds a fresh task.
    	mInfoTask = new MapNewsInfoTask();
    	mInfoTask.execute(mNewsUrl);
    }

    /**
     * Receives the tapped marker's mIndex as a position into mInfoList. A position at or past the
     * list size skips the popup, but the timeline shift below still runs.
     */
    public void showMarkerBubbleView(final int position) {
        if (position < mInfoList.size()) {
            showMarkerPopw(mInfoList, position);
        }
    	
    	if (hasTimeline) {
            // Translating the timeline down by mRollHeight moves it off the bottom edge, and the
            // negative bottom margin lets the map extend into the freed space.
            mTimelineView.setTranslationY(mRollHeight);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMapView.getLayoutParams();
            params.bottomMargin = -mRollHeight;
            mMapView.setLayoutParams(params);
       
    	}
    }
    
    /**
     * Undoes the shift from showMarkerBubbleView and recentres the selected marker with no offset.
     * It is called from the popup's dismiss listener.
     */
    public void hideMarkerBuubleView() {
    	if (hasTimeline) {
    		mTimelineView.setTranslationY(0);
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMapView.getLayoutParams();
            params.bottomMargin = 0;
    		mMapView.setLayoutParams(params);
    		
            if(markerData!=null){
            	mMapView.setCurrentMakerPosition(markerData,0,0);
            }
            
    	}
    }
    
    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    @Override
    public void onResume() {
    	// The guard lets the lifecycle forwarding tolerate a map view that was never found. Each
    	// forwarding method calls the map first, then super.
    	if (mMapView != null) {
    		mMapView.onResume();
    	}
        super.onResume();
    }
    
    @Override
    public void onPause() {
    	if (mMapView != null) {
    		mMapView.onPause();
    	}
        super.onPause();
    }
    
    private void loadData(MapNewsMessage message) {
    	
    }
    
    /**
     * onPreExecute hides any error view and shows progress. doInBackground returns null when the
     * request throws, and onPostExecute turns null into the network error view.
     */
    class MapNewsInfoTask extends AsyncTask<String, Void, MapNewsMessage> {
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		showNormal();
    		showProgress();
    	}
    	
		@Override
		protected MapNewsMessage doInBackground(String... params) {
			// Runs off the UI thread, so only the shared request manager is used here, with no
			// views touched.
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			MapNewsMessage message = null;
			try {
				String url = params[0];				
				MapNewsMessageParser parser = new MapNewsMessageParser();
				message = (MapNewsMessage) qm.doHttpRequest(url, null, parser, 2);
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return message;
		}
		
		@Override
		protected void onPostExecute(MapNewsMessage result) {
			super.onPostExecute(result);
			dismissProgress();
			if (result != null) {
				mLoadLayout.setVisibility(View.GONE);
				// Adds the type and title from the intent to the parsed message before it is
				// loaded.
				result.setType(mType);
				result.setTitle(mNewsTitle);
				loadData(result);
			} else {
                showNetError();
            }
		}
    }
    
    /**
     * Maps the type id strings: "address" gives 0 and "time" gives 1. An empty, null or other
     * value, such as "video", leaves mType unchanged.
     */
    private void getNewsType(String type) {
    	if (!TextUtils.isEmpty(type)) {
    		if (type.equals("address")) {
    			mType = 0;
    		} else if (type.equals("time")) {
    			mType = 1;
    		} 
    	}
    }
    
    /**
     * Routes marker taps into showMarkerBubbleView using the marker's own index.
     */
    private MarkerClickListener markerClickListener = new MarkerClickListener() {
		
		@Override
		public void onMarkerClick(MarkerData markerData) {
			showMarkerBubbleView(markerData.mIndex);
		}
	};
	
	/**
	 * Builds a new full-screen popup on every tap and keeps only the latest in mMarkerPopw, which
	 * the click and dismiss handlers and onDestroy use. update passes the list, the position and
	 * mHandler, so the popup's view can post location changes back.
	 */
	private void showMarkerPopw(List<MapNewsInfo> list, int index) {
        LayoutInflater layoutInflater = getLayoutInflater();
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int height = RelativeLayout.LayoutParams.MATCH_PARENT;
        View view = layoutInflater.inflate(R.layout.popupwindow_map_news_info, null);   
        mMarkerPopw = new PopupWindow(view, width, height);
        MapNewsInfoView mapNewsInfoView = (MapNewsInfoView) view.findViewById(R.id.mapNewsInfoView1);
        mapNewsInfoView.update(list, index, mHandler);
        
        // Tapping anywhere on the popup's root view closes it, which triggers the dismiss listener
        // below.
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMarkerPopw.dismiss();
				
			}
		});
        
        mMarkerPopw.setFocusable(true);
        mMarkerPopw.setOutsideTouchable(true);
        // A translucent background, together with focusable and outside-touchable, makes an
        // outside touch close the popup.
        mMarkerPopw.setBackgroundDrawable(new ColorDrawable(0x30000000));
        mMarkerPopw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Every dismissal, whether by tap, outside touch or onDestroy, restores the
				// timeline and map layout.
				hideMarkerBuubleView();
				
			}
		});
        mMarkerPopw.showAtLocation((View) findViewById(R.id.layout_map_news), Gravity.CENTER, 0, 0);
    }
    
	/**
	 * The first failure inflates the ViewStub once and attaches a retry listener, and later
	 * failures only make the view visible again. Retry starts a new task, whose onPreExecute hides
	 * the view through showNormal.
	 */
	private void showNetError() {
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            ViewStub vs = (ViewStub) findViewById(R.id.network_error_view);
            networkErrorView = vs.inflate();
            networkErrorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mInfoTask = new MapNewsInfoTask();
                    mInfoTask.execute(mNewsUrl);
                    
                }
            });
        }
    }
    
    private void showNormal() {
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

	/**
	 * A popup still showing is dismissed before teardown, so its window does not outlive the
	 * activity. The map is then destroyed before super.
	 */
	@Override
	protected void onDestroy() {
		if (mMarkerPopw != null && mMarkerPopw.isShowing()) {
			mMarkerPopw.dismiss();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Markers can be added before the map finishes loading. If any exist at that point, they are
	 * redrawn and the camera is fitted to show all of them.
	 */
	@Override
	public void onMapLoaded() {
		mapinitialization = true;
		if (mMarkerList != null && mMarkerList.size() > 0) {
            markerAdapter.notifDataChange();
            mMapView.showAllMarkers();
        }
		
	}
    
}
