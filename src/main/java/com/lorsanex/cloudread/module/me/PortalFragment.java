/*
 * Shows a user's portal page: a pull-to-refresh list with a zooming head picture, a profile header
 * and tabs for zone, photo, footprint and messages, each backed by a PortalView that supplies the
 * list adapter and handles refresh. onCreate decides from the arguments and stored preferences
 * whether the page belongs to the logged-in user or to someone else, and onViewCreated finds the
 * views and hands over to initData, which builds the tabs, loads the zone tab and starts
 * UserInfoTask. Two tab strips are kept in sync: one lives in the list header and scrolls away,
 * the other sits in an overlay header that onScroll moves and shows once the list is scrolled far
 * enough. Each tab's scroll position is saved when scrolling stops and restored by changeTab, and
 * tab views report the end of a load through mHandler.
 */
package com.lorsanex.cloudread.module.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.module.album.AlbumPortalView;
import com.lorsanex.cloudread.module.avatar.OperateChooseActivity;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.footprint.FootprintPortalView;
import com.lorsanex.cloudread.module.footprint.SignLocationActivity;
import com.lorsanex.cloudread.module.onlinemessage.NewMessageListView;
import com.lorsanex.cloudread.module.onlinemessage.NewMessageSubmitDialog;
import com.lorsanex.cloudread.module.onlinemessage.ReturnNewMessage;
import com.lorsanex.cloudread.module.weibo.dialog.SendWeiboActivity;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.HeadZoomPullToRefreshListView;
import com.lorsanex.cloudread.view.PortalInfoTabsView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The list, the buttons and the background view all call back into this fragment; the listeners
 * are registered in onViewCreated.
 */
public class PortalFragment extends Fragment implements
		HeadZoomPullToRefreshListView.HeadRefreshListener, PullToRefreshBase.OnRefreshListener<ListView>,
		HeadZoomPullToRefreshListView.OnHeadZoomScrollListener, View.OnClickListener {
	protected static final String TAG = "PortalFragment";
	
	/**
	 * Key under which newInstance stores the FollowInfo and onCreate reads it back.
	 */
	private static final String BUNDLE_KEY = "followInfo";
	
	/**
	 * Maps a tab index to its first visible list position, saved when scrolling goes idle and read
	 * by changeTab.
	 */
	private SparseIntArray mPositionMap = new SparseIntArray();
	/**
	 * Maps a tab index to whether that tab's view has loaded its data. Only the zone tab starts as
	 * true, so each other tab calls initData on its first selection only.
	 */
	private SparseArray<Boolean> mClickMap = new SparseArray<Boolean>();
	/**
	 * Maps a tab index to the view that supplies that tab's adapter and handles its refresh.
	 */
	private SparseArray<PortalView> mTabsViewMap = new SparseArray<PortalView>();
	
	private HeadZoomPullToRefreshListView mListView;
	/**
	 * Overlay header above the list. It holds the pinned tab strip and its own background image,
	 * and onScroll moves it.
	 */
	private View mHeader;
	private View mTabs;
	/**
	 * Inflated separately and added to the list as non-selectable headers, so it scrolls with the
	 * rows.
	 */
	private View mListHeader;
	
	private TextView mTitle;
	private ImageButton mSendMblog;
	private ImageButton mSendMsg;
	private ImageButton mSign;
	private ImageView mLoading;
	private PortalHeaderView mPortalHeaderView;
	private PortalInfoTabsView mTabsView;
	private PortalInfoTabsView mListTabsView;
	private ImageView mHeadBg;
	private ImageView mListHeadBg;
	
	private ZoneListView mZoneListView;
	private AlbumPortalView mAlbumPortalView;
	private FootprintPortalView mFootprintPortalView;
	private NewMessageListView mNewMsgPortalView;
	
	private List<String> tabsItem;

	private NewMessageSubmitDialog mSubmitPop;

	private int mIndex = 0;
	 
	/**
	 * True while the overlay header is pinned. changeTab then restores each tab's own saved
	 * position instead of the shared mFromTop offset.
	 */
	private boolean isTop = false;
	private boolean mIsOtherUser = false;

	private String mUserId = "";
	private String mUserName = "";
	private String mNickName = "";
	private String mType = "";

	private int mHeaderHeight;

	private int mTitleBarHeight;

	private int mTabHeight;

	private int mMinHeaderTranslation;

	private PortalView mCurrentView;

	private UserInfoTask mUserInfoTask;

	/**
	 * Top in pixels of the first visible child when scrolling last went idle. changeTab reuses it
	 * while the header is not pinned.
	 */
	private int mFromTop;

	/**
	 * Height handed to the list for the zooming head picture.
	 */
	private int mPicHeight;

	/**
	 * These indexes give the tab order in tabsItem and serve as keys in the three tab maps.
	 */
	private static final int INDEX_ZONE = 0;
	private static final int INDEX_PHOTO = 1;
	private static final int INDEX_FOOTPRINT = 2;
	private static final int INDEX_MESSAGE = 3;
	

	/**
	 * User type codes are compared as strings against mType. Any of the three drops the footprint
	 * tab.
	 */
	private static final int TYPE_INCORPORATED = 10;
	private static final int TYPE_ORGANIZATION = 20;
	private static final int TYPE_MEDIA = 30;

	/**
	 * Every message, whatever its what, ends the loading view and the pull-to-refresh state. Tab
	 * views receive this handler through initData to signal that a load has finished.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				mListView.dismissLoading();
				mListView.onRefreshComplete();
				break;
			}
		}

	};
	
	/**
	 * The FollowInfo travels in the arguments so it survives recreation of the fragment. A null
	 * info opens the user's own portal.
	 */
	public static PortalFragment newInstance(FollowInfo info) {
		PortalFragment fragment = new PortalFragment();

		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY, info);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args!=null){
			FollowInfo info = (FollowInfo) args.getSerializable(BUNDLE_KEY);
			//如果传递进来的info为null，则认为是个人中心
			if(info!=null){
				mUserId = info.getUserId();
				mUserName = info.getUserName();
				mNickName = info.getNickName();
				mType = info.getUserType();
			}
		}else{
			// No arguments leaves mUserId empty, so the check below falls back to the stored
			// account.
			mUserId = "";
		}
		//判断传递进来的useid 和本地存储的userId是否一致   若一致   则是个人中心
		String localUserId = SharedPreferencesUtil.readString("userId", "");
		String localUserName = SharedPreferencesUtil.readString("userName", "");
		String localNickName = SharedPreferencesUtil.readString("nickName", "");
		String localUserType = SharedPreferencesUtil.readString("userType", "");
		// A non-empty id that differs from the stored account means another user's portal, and
		// mIsOtherUser is true. A null info, missing arguments or the own id all fall back to the
		// stored account.
		if(!TextUtils.isEmpty(mUserId)&&!localUserId.equals(mUserId)){
			mIsOtherUser = true;
		}else{
			mIsOtherUser = false;
			mUserId = localUserId;
			mUserName = localUserName;
			mNickName = localNickName;
			mType = localUserType;
		}
		// The order of the titles matches INDEX_ZONE through INDEX_MESSAGE.
		tabsItem = new ArrayList<String>();
		tabsItem.add(getString(R.string.zone));
		tabsItem.add(getString(R.string.photo));
		tabsItem.add(getString(R.string.footprint));
		tabsItem.add(getString(R.string.message));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_portal, null);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mTitle = (TextView) view.findViewById(R.id.textview_portal_username);
		mListView = (HeadZoomPullToRefreshListView) view.findViewById(R.id.listview_portal);
		mHeader = view.findViewById(R.id.header);
		// The overlay and the list header come from separate layouts, so shared ids such as
		// portalInfoTabsView1 and imageview_portal_bg resolve to different instances in each.
		mListHeader = getActivity().getLayoutInflater().inflate(R.layout.portal_header, null);
		mTabs = getActivity().getLayoutInflater().inflate(R.layout.portal_tabs, null);
		mTabsView = (PortalInfoTabsView) view.findViewById(R.id.portalInfoTabsView1);
		mListTabsView = (PortalInfoTabsView) mTabs.findViewById(R.id.portalInfoTabsView1);
		mLoading = (ImageView) view.findViewById(R.id.imageview_portal_loading);
		mPortalHeaderView = (PortalHeaderView) mListHeader.findViewById(R.id.portalHeaderView1);
		mHeadBg = (ImageView) mHeader.findViewById(R.id.imageview_portal_bg);
		mListHeadBg = (ImageView) mListHeader.findViewById(R.id.imageview_portal_bg);
		// Tapping this view opens the background chooser, but only on the user's own portal.
		mBg = mListHeader.findViewById(R.id.view_portal_bg);
		
		mSendMblog = (ImageButton) view.findViewById(R.id.imagebutton_portal_more);
		mSendMsg = (ImageButton) view.findViewById(R.id.imagebutton_portal_send_msg);
		mSign = (ImageButton) view.findViewById(R.id.imagebutton_portal_sign);
		
		mListView.setOnRefreshListener(this);
		mListView.setOnHeadRefreshListener(this);
		mListView.setOnHeadZoomScrollListener(this);
		mListView.setLoadingView(mLoading);

		mSendMblog.setOnClickListener(this);
		mSendMsg.setOnClickListener(this);
		mBg.setOnClickListener(this);
		mSign.setOnClickListener(this);

		// initData depends on every view found above.
		initData();

	}
	
	@SuppressLint("NewApi")
	private void initData() {
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.portal_header_height);
		mTitleBarHeight = getResources().getDimensionPixelSize(R.dimen.portal_title_bar_height);
		mTabHeight = getResources().getDimensionPixelSize(R.dimen.portal_tab_height);
		mPicHeight = getResources().getDimensionPixelSize(R.dimen.portal_pic_height);
		
		// the header scrolls up until only the title bar and the tabs remain visible
		mMinHeaderTranslation = -mHeaderHeight + mTitleBarHeight + mTabHeight;

		// For the own portal, reloads the stored account whenever its id differs from mUserId.
		if(!mIsOtherUser){
			String localUserId = SharedPreferencesUtil.readString("userId", "");
			String localUserName = SharedPreferencesUtil.readString("userName", "");
			String localNickName = SharedPreferencesUtil.readString("nickName", "");
			String localUserType = SharedPreferencesUtil.readString("userType", "");
			if(!mUserId.equals(localUserId)){
				mUserId = localUserId;
				mUserName = localUserName;
				mNickName = localNickName;
				mType = localUserType;
			}
		}
		
		// The tab is removed by its title, so these types end up with three titles while the maps
		// still hold four keys.
		if(String.valueOf(TYPE_MEDIA).equals(mType)||String.valueOf(TYPE_INCORPORATED).equals(mType)||String.valueOf(TYPE_ORGANIZATION).equals(mType)){
			tabsItem.remove(getString(R.string.footprint));
		}
		
		// Both strips get the same titles and start on index 0.
		mTabsView.update(tabsItem,0);
		mListTabsView.update(tabsItem,0);
		mZoneListView = new ZoneListView(getActivity(),mUserId);

		mAlbumPortalView = new AlbumPortalView(this, mUserId);
		mFootprintPortalView = new FootprintPortalView(getActivity(), mUserName);
		mNewMsgPortalView = new NewMessageListView(getActivity(), mUserId);
		
		mTabsViewMap.put(INDEX_ZONE, mZoneListView);
		mTabsViewMap.put(INDEX_PHOTO, mAlbumPortalView);
		mTabsViewMap.put(INDEX_FOOTPRINT, mFootprintPortalView);
		mTabsViewMap.put(INDEX_MESSAGE, mNewMsgPortalView);
		
		// The zone tab is marked loaded because its initData runs further down in this method.
		mClickMap.put(INDEX_ZONE, true);
		mClickMap.put(INDEX_PHOTO, false);
		mClickMap.put(INDEX_FOOTPRINT, false);
		mClickMap.put(INDEX_MESSAGE, false);
		
		//判断用户类型
		if(String.valueOf(TYPE_MEDIA).equals(mType)||String.valueOf(TYPE_INCORPORATED).equals(mType)||String.valueOf(TYPE_ORGANIZATION).equals(mType)){
			// setValueAt takes an array position, not a key. With keys 0 to 3 stored in order,
			// position 2 is key INDEX_FOOTPRINT, so the third tab of the three-tab strip shows the
			// message view.
			mTabsViewMap.setValueAt(INDEX_FOOTPRINT, mNewMsgPortalView);
		}
		
		mTitle.setText(mNickName);
		
		mPortalHeaderView.setFragment(this);
		mPortalHeaderView.showMenuView(mIsOtherUser);
		
		/*listview Header point*/
		mListView.setHeadView(mListHeadBg, mPicHeight);
		// The two headers take list positions 0 and 1, which is why changeTab treats a saved
		// position below 2 as still inside the header.
		mListView.getRefreshableView().addHeaderView(mListHeader, null, false);
		mListView.getRefreshableView().addHeaderView(mTabs,null,false);
		mListView.setAdapter(mZoneListView.getAdapter());
		
		mCurrentView = mZoneListView;
		mIndex = INDEX_ZONE;
		mFromTop = 0;
		// Each strip's listener switches the tab, mirrors the index onto the other strip and then
		// records mIndex. The mIndex check skips reselecting the current tab.
		mTabsView.setOnTabsViewListener(new PortalInfoTabsView.OnTabsViewListener() {
			@Override
			public void onTabChange(int index) {
				if (mIndex != index) {
					changeTab(index);
					mListTabsView.changeIndex(index);
					mIndex = index;
				}
			}
		});
		
		mListTabsView.setOnTabsViewListener(new PortalInfoTabsView.OnTabsViewListener() {
			@Override
			public void onTabChange(int index) {
				if (mIndex != index) {
					changeTab(index);
					mTabsView.changeIndex(index);
					mIndex = index;
				}
			}
		});
		
		// mIsOtherUser is true for another user's portal. That shows only send-message; the own
		// portal shows post and sign instead.
		showMoreMenu(mIsOtherUser);
		
		// The header shows the id and name straight away; a non-null UserInfoTask result replaces
		// them later.
		UserInfo info = new UserInfo();
		info.setUserId(mUserId);
		info.setUserName(mUserName);
		mPortalHeaderView.update(info);
		
		// Only the zone tab loads now; the other tabs wait for their first selection, as tracked
		// by mClickMap.
		mZoneListView.initData(mUserId,mUserName,mHandler);
		mUserInfoTask = new UserInfoTask();
		mUserInfoTask.execute();
		
			

	}

	private void showMoreMenu(boolean isOther){
		 if (isOther) {
			mSendMblog.setVisibility(View.GONE);
			mSendMsg.setVisibility(View.VISIBLE);
			mSign.setVisibility(View.GONE);
		} else {
			mSendMblog.setVisibility(View.VISIBLE);
			mSendMsg.setVisibility(View.GONE);
			mSign.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * A pull from the start restarts the user info task, cancelling a running one so only one is
	 * in flight, and makes the current tab reload. The loading view stays up until mHandler hides
	 * it.
	 */
	private void refresh(PullToRefreshBase.Mode mode) {
		if(mUserInfoTask!=null&&mUserInfoTask.getStatus()==AsyncTask.Status.RUNNING){
			mUserInfoTask.cancel(true);
		}
		mUserInfoTask = new UserInfoTask();
		mUserInfoTask.execute();
		if (mTabsViewMap.get(mIndex) != null) {
			mListView.showLoading();
			mTabsViewMap.get(mIndex).onRefresh(mode);
		}

	}

	/**
	 * A pull from the end goes only to the current tab. It does not reload user info or show the
	 * loading view.
	 */
	private void loadMore(PullToRefreshBase.Mode mode) {
		if (mTabsViewMap.get(mIndex) != null) {
			mTabsViewMap.get(mIndex).onRefresh(mode);
		}
	}

	/**
	 * change tab_index and refresh listview
	 * 
	 * @param index
	 */
	private void changeTab(int index) {
		// Ends any refresh still running for the previous tab before the adapter is swapped.
		mListView.dismissLoading();
		mListView.onRefreshComplete();
		
		mCurrentView = mTabsViewMap.get(index);
		if (mCurrentView != null) {
			// Returns the value set in initData for indexes 0 to 3.
			boolean clicked = mClickMap.get(index);
			if(!clicked){
				mClickMap.put(index, true);
				mCurrentView.initData(mUserId, mUserName, mHandler);
			}
			mListView.setAdapter(mCurrentView.getAdapter());
		}
		// If the header is not pinned, every tab opens at position 0 with the shared offset
		// mFromTop, so the header looks unchanged. If it is pinned and the tab's saved position is
		// below 2, the list sits at the pinned offset. Otherwise the tab's own saved first
		// position is restored.
		if (!isTop) {
			mListView.getRefreshableView().setSelectionFromTop(0, mFromTop);
		} else if(mPositionMap.get(index)<2){
			mListView.getRefreshableView().setSelectionFromTop(0, mMinHeaderTranslation);
		}else{
			mListView.getRefreshableView().setSelection(mPositionMap.get(index));
		}
		
		
	}

	@SuppressLint("NewApi")
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = view.getFirstVisiblePosition()-1;
		int top = c.getTop();
		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mListHeader.getHeight();
		}
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}
	
	/**
	 * Returns the pixel top of the first visible child, or 0 when the list has no children.
	 */
	public int getFromTop(AbsListView view){
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}
		return c.getTop();
	}

	@Override
	public void onResume() {
		// The own portal needs a login. When the stored flag is false, the host activity, which
		// must be a SlidingActivity, switches to the news fragment.
		boolean loginFlag = SharedPreferencesUtil.readBoolean("loginFlag", false);
		if(!mIsOtherUser){
			if(!loginFlag){
				((SlidingActivity)getActivity()).changeToNewsFragment();
			}
		}
		// The user info task restarts on every resume, after any running one is cancelled, so the
		// header reloads each time the fragment returns.
		if(mUserInfoTask!=null&&mUserInfoTask.getStatus()==AsyncTask.Status.RUNNING){
			mUserInfoTask.cancel(true);
		}
		mUserInfoTask = new UserInfoTask();
		mUserInfoTask.execute();		
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Positions are saved only when scrolling goes idle, under the current mIndex, so
		// positions during a fling are never recorded.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			mFromTop = getFromTop(view);
			mPositionMap.put(mIndex, view.getFirstVisiblePosition());
		}
	}
	
	@Override
	public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
			// The header moves up by the scroll distance but stops at mMinHeaderTranslation. With
			// a minimum of -212, a scrollY of 100 gives -100 and a scrollY of 500 gives -212. The
			// overlay appears only once the scroll reaches the minimum's size; below that the
			// list's own header shows instead.
			int scrollY = getScrollY(view);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
			} else {
				// Before Honeycomb there is no setTranslationY, so the top margin is shifted
				// instead. This requires the header's parent to be a RelativeLayout.
				RelativeLayout.LayoutParams olp = (RelativeLayout.LayoutParams) mHeader.getLayoutParams();
				olp.topMargin = Math.max(-scrollY, mMinHeaderTranslation);
				mHeader.setLayoutParams(olp);
			}
			if(Math.abs(scrollY)>=Math.abs(mMinHeaderTranslation)){
					mTabsView.setVisibility(View.VISIBLE);
					mHeader.setVisibility(View.VISIBLE);
					isTop = true;
			}else{
					mTabsView.setVisibility(View.GONE);
					mHeader.setVisibility(View.GONE);
					isTop = false;
			}
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulls from the start go to onHeadRefresh instead; this only handles loading more at the
		// end.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			loadMore(PullToRefreshBase.Mode.PULL_FROM_END);
		}

	}

	@Override
	public void onHeadRefresh() {
		refresh(PullToRefreshBase.Mode.PULL_FROM_START);

	}

	/**
	 * Request code for the background chooser started by changeBackground.
	 */
	private static final int TYPE_SELECT = 20484;
	private View mBg;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_portal_send_msg:
			showSubmitCommPop();
			break;
		case R.id.imagebutton_portal_more: {
			Intent intent = new Intent(getActivity(),
					SendWeiboActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.imagebutton_portal_sign:{
			Intent intent = new Intent(getActivity(), SignLocationActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.view_portal_bg:
			changeBackground();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new icon from the header's chooser is applied only when the returned path is
		// non-empty.
		if (requestCode == PortalHeaderView.REQUEST_ICON) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String icon = data.getStringExtra("image_path_loc");
				if (!TextUtils.isEmpty(icon)) {
					mPortalHeaderView.updateUserIcon(icon);
				}
			}
		}
		
		if (requestCode == TYPE_SELECT) {
			if (resultCode == Activity.RESULT_OK) {
				String pathOnLoc = data.getStringExtra("image_path_loc");
				if(!TextUtils.isEmpty(pathOnLoc)){
					// The decoded bitmap goes into both images so the overlay and the list header
					// match.
					Bitmap bitmap = BitmapFactory.decodeFile(pathOnLoc);
					if(bitmap!=null){
						mHeadBg.setImageBitmap(bitmap);
						mListHeadBg.setImageBitmap(bitmap);
					}
					if(mCurrentView!=null&&mCurrentView.getAdapter()!=null){
						mCurrentView.getAdapter().notifyDataSetChanged();
					}
				}
								
			}
		}
		// Every result, including the two handled above, is also passed on to the current tab
		// view.
		mCurrentView.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Background task whose result, when not null, is applied to the header, title and background
	 * on the main thread. refresh and onResume cancel a running instance before starting a new
	 * one.
	 */
	class UserInfoTask extends AsyncTask<String, Void, UserInfo> {



		@Override
		protected UserInfo doInBackground(String... params) {

			UserInfo userInfo = null;
			AppApplication.getInstance().getQuareManager();
			try {
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				valuePairs.add(new BasicNameValuePair("targetUserId", mUserId));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Overwrites the result's id and name with the fragment's own, so the header keeps
				// this portal's identity.
				result.setUserId(mUserId);
				result.setUserName(mUserName);
				String bg = result.getBgImg();
				String nickName = result.getNickName();
				//设置名字
				if(!mIsOtherUser&&!TextUtils.isEmpty(nickName)&&!nickName.equals(mNickName)){
					mNickName = nickName;
					mTitle.setText(mNickName);
				}
				//设置背景
				if(!TextUtils.isEmpty(bg)){
					// The same URL is loaded into both background images, with the default image
					// shown while loading and on error.
					Picasso.with(getActivity())
					.load(bg)
					.placeholder(R.drawable.xuan_head_bg)
					.error(R.drawable.xuan_head_bg)
					.fit()
					.into(mHeadBg);		
					Picasso.with(getActivity())
					.load(bg)
					.placeholder(R.drawable.xuan_head_bg)
					.error(R.drawable.xuan_head_bg)
					.fit()
					.into(mListHeadBg);
				}
				
				mPortalHeaderView.update(result);
				if(mCurrentView!=null&&mCurrentView.getAdapter()!=null){
					mCurrentView.getAdapter().notifyDataSetChanged();
				}				
			}
		}
	}

	/**
	 * Builds a message dialog addressed to mUserId. When it is dismissed, the listener closes the
	 * keyboard, deletes any upload file that still exists and reports the dialog's result as a
	 * toast.
	 */
	public void showSubmitCommPop() {
		
		mSubmitPop = new NewMessageSubmitDialog(getActivity(), "", mUserId, false);

		mSubmitPop.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSubmitPop != null) {
					mSubmitPop.closeSoftInput();
					if(mSubmitPop.getUpLoadFile()!=null&&mSubmitPop.getUpLoadFile().exists()){
						mSubmitPop.getUpLoadFile().delete();
					}
					Intent data = mSubmitPop.getResultData();
					handleResult(data);
				}
				
			}
		});
	}
	
	/**
	 * Null data shows nothing. Code 200 shows the server message. Any other code shows the
	 * message, or the bare code such as "500" when the message is empty. A missing
	 * ReturnNewMessage shows a fixed failure text.
	 */
	private void handleResult(Intent data) {
		if (data != null) {
			ReturnNewMessage returnMessage = (ReturnNewMessage) data
					.getSerializableExtra("SubmitNewMsg");
			if (returnMessage != null) {
				if (returnMessage.getCode() == 200) {
					showToast(returnMessage.getMessage());
				} else {
					if (!TextUtils.isEmpty(returnMessage.getMessage())) {
						showToast(returnMessage.getMessage());
					} else {
						showToast(returnMessage.getCode() + "");
					}
				}
			} else {
				showToast("留言失败");
			}
		}
	}
	
	private void showToast(String s) {
		ToastUtil.showToast(s, Toast.LENGTH_LONG);
	}
	
	/**
	 * Only the own portal can change its background. The chosen image path returns to
	 * onActivityResult under TYPE_SELECT.
	 */
	private void changeBackground() {
		if(!mIsOtherUser){
			Intent intent = new Intent(getActivity(), OperateChooseActivity.class);
			intent.putExtra("corp_type", 0);
			startActivityForResult(intent, TYPE_SELECT);
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		//停止评论录音播放
		if(mNewMsgPortalView.mMediaPlayer.isPlaying()){
			try {
				mNewMsgPortalView.stopCurrentPlaying();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
}
