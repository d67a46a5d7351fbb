/*
 * Shows a paged, pull-to-refresh list of articles shared by friends, filtered by a friend group
 * picked from the title. Loading has two steps. setHeadData runs XuanHeadTask to fetch the groups
 * and rebuild mGroupNameList and the title, and its onPostExecute always starts XuanTask through
 * setData. XuanTask fetches one page of PAGESIZE items, with lastTime as the paging cursor and the
 * group as an optional filter, and fillData then replaces or appends to mXuanList. mMode,
 * mLastTime and mHasMore are the shared paging state that resetStatus returns to a fresh refresh.
 */
package com.lorsanex.cloudread.module.discover.xuan;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.Friend.dialog.FriendFriendsListActivity;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.GroupDialog;
import com.lorsanex.cloudread.view.SwipeListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class XuanActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, SwipeListView.OnLoadMoreListener {

	private static final String TAG = "XuanActivity";

	private Context mContext;
	private SwipeListView mNewsListView;
	private XuanAdapter mXuanAdapter;
	private TextView mTvNoUserinfo;
	/**
	 * Decides whether the next page replaces the list (WHAT_DID_REFRESH) or is appended
	 * (WHAT_DID_MORE); only onLoadMore sets it to more, and resetStatus sets it back.
	 */
	private int mMode = WHAT_DID_REFRESH;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Paging cursor holding the issue date of the last item received; while empty, no lastTime
	 * parameter is sent, so the first page is requested.
	 */
	private String mLastTime = "";
	/**
	 * Handed to the list view after each page to turn load-more on or off.
	 */
	private boolean mHasMore = true;
	private ArrayList<XuanInfo> mXuanList = new ArrayList<XuanInfo>();
	private static final int PAGESIZE = 10;

	private TextView mTvTitle;
	/**
	 * Inflated from mViewStubNoXuan on first need and reused afterwards, since a ViewStub can be
	 * inflated only once.
	 */
	private View mViewStubView;
	private ViewStub mViewStubNoXuan;

	public static boolean mNeedRefresh = true;

	private MenuItem mFindFriend;

	private Toolbar mToolbar;
	private ImageView mImgLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		resetStatus();
		mNeedRefresh = true;
		if (mNeedRefresh == true) {
			resetStatus();
			mNeedRefresh = false;
		}
		setContentView(R.layout.xuan_act);
		initView();

		// switchLoginState uses mNewsListView and mGroupNameList, both created in initView, so it
		// must come after it.
		switchLoginState();
	}

	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View customView = getLayoutInflater().inflate(R.layout.view_xuan_title,
				null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		getSupportActionBar().setCustomView(customView, params);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTvTitle = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.xuan_tv_title);

		mImgLoading = (ImageView) findViewById(R.id.xuan_loading);
		mImgLoading.bringToFront();
		initGroup();

		mNewsListView = (SwipeListView) findViewById(R.id.xuan_listview);
		mViewStubNoXuan = (ViewStub) findViewById(R.id.vs_no_xuan);

		mTvNoUserinfo = (TextView) findViewById(R.id.no_userinfo);
		mTvNoUserinfo.setVisibility(View.GONE);

		mTvTitle.setOnClickListener(this);

		// The adapter starts on the same list object; fillData later gives it replacement lists
		// through setList.
		mXuanAdapter = new XuanAdapter(mContext, null, mXuanList);
		mNewsListView.setAdapter(mXuanAdapter);

		mNewsListView.setOnRefreshListener(this);
		mNewsListView.setOnLoadMoreListener(this);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_xuan, menu);
		mFindFriend = menu.findItem(R.id.action_friend);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Slides the screen out to the right instead of the default exit animation, as
			// onBackPressed also does.
			overridePendingTransition(0, R.anim.slide_right_out);
			break;
		case R.id.action_friend:
			Intent findIntent = new Intent(mContext,
					FriendFriendsListActivity.class);
			startActivity(findIntent);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private void resetStatus() {
		mLastTime = "";
		mHasMore = true;
		mMode = WHAT_DID_REFRESH;
	}

	private ArrayList<String> mGroupNameList;
	/**
	 * Index into mGroupNameList: 0 is the fixed first entry, and n selects mXuanGroupInfos entry
	 * n-1.
	 */
	private int mCurrentGroupPos = 0;
	/**
	 * Group name sent with article requests; "-1" means the groupName parameter is left out.
	 */
	private String mGroupName = "-1";
	private ArrayList<XuanGroupInfo> mXuanGroupInfos;
	private GroupDialog mGroupDialog;

	private void initGroup() {
		if (mGroupNameList == null) {
			mGroupNameList = new ArrayList<String>();
		}
		mGroupNameList.add("全部");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When request 501 comes back with result 110 or 109, groups and articles are reloaded
		// from scratch.
		if (requestCode == 501) {
			if (resultCode == 110
					|| resultCode == 109) {
				switchLoginState();
			}
		}
	}

	/**
	 * 获取分组数据
	 */
	private void switchLoginState() {
		mNewsListView.setVisibility(View.VISIBLE);
		// Keeps only the fixed first entry until new groups arrive, and resets paging so the
		// reload replaces the list; passing true returns the selection to the first entry.
		mGroupNameList.clear();
		mGroupNameList.add("全部");
		resetStatus();
		setHeadData(true);
	}

	private XuanHeadTask xuanHeadTask;

	private void setHeadData(boolean reset) {
		// A group fetch still running is cancelled before the new task starts.
		if (xuanHeadTask != null
				&& xuanHeadTask.getStatus() == AsyncTask.Status.RUNNING) {
			xuanHeadTask.cancel(true);
		}
		xuanHeadTask = new XuanHeadTask(reset);
		xuanHeadTask.execute();
	}

	class XuanHeadTask extends AsyncTask<Void, Void, Boolean[]> {

		private boolean mReset;

		public XuanHeadTask(boolean reset) {
			this.mReset = reset;
		}

		private XuanGroup xuanGroup = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is hidden behind the spinner only on a first load; during pull-to-refresh,
			// or with items already listed, the current content stays visible.
			if (mNewsListView.isRefreshing() || mXuanList.size() != 0) {
			} else {
				mNewsListView.setVisibility(View.GONE);
				showProgress();
			}
		}

		@Override
		protected Boolean[] doInBackground(Void... params) {
			Boolean[] status = new Boolean[2];
			QuareManager qm = AppApplication.getInstance().getQuareManager();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			try {
				xuanGroup = (XuanGroup) qm.doHttpRequest(
						"http://reader.example/cloudapi/mbfront/getFriendGroups.xhtm",
						nameValuePairs, new XuanGroupParser(),
						2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean[] result) {
			super.onPostExecute(result);
			// On a "200" response the names are rebuilt and the title recomputed; a reset first
			// moves the selection to position 0, while a refresh keeps the chosen group if it is
			// still in range.
			if (xuanGroup != null
					&& "200".equals(xuanGroup.getCode())) {
				if (mReset) {
					mCurrentGroupPos = 0;
				}
				mXuanAdapter.notifyDataSetChanged();
				setGroup(xuanGroup);
				mTvNoUserinfo.setVisibility(View.GONE);
			} else if (mXuanList != null && mXuanList.size() > 0) {
				mTvNoUserinfo.setVisibility(View.GONE);
			} else {
				mTvNoUserinfo.setVisibility(View.VISIBLE);
			}
			// A missing group list shows a toast and resets paging.
			if (xuanGroup == null
					|| (xuanGroup != null && xuanGroup.getItemlist() == null)) {
				ToastUtil.showToast(R.string.get_group_failed,
						Toast.LENGTH_LONG);
				resetStatus();
			}
			// Each group fetch is followed by an article fetch with the current mode, cursor and
			// group, whatever its outcome.
			setData(mMode, mLastTime, mGroupName);
		}

	}

	private void setGroup(XuanGroup xuanGroup) {
		// Without a group list the names stay as they are, but setGroupName still checks the
		// current position.
		if (xuanGroup != null && xuanGroup.getItemlist() != null) {
			mXuanGroupInfos = xuanGroup.getItemlist();
			mGroupNameList.clear();
			mGroupNameList.add("全部");
			for (int i = 0; i < mXuanGroupInfos.size(); i++) {
				mGroupNameList.add(mXuanGroupInfos.get(i).getGroupName());
			}
		}
		setGroupName();
	}

	private void setGroupName() {
		// Position 0, no loaded groups, or a position past the loaded groups falls back to
		// position 0, "-1" and the default title. For example, position 3 reads mXuanGroupInfos
		// entry 2.
		if (mCurrentGroupPos > 0 && mXuanGroupInfos != null
				&& mCurrentGroupPos <= mXuanGroupInfos.size()) {
			mGroupName = mXuanGroupInfos.get(mCurrentGroupPos - 1)
					.getGroupName();
			mTvTitle.setText(mGroupName);
		} else {
			mCurrentGroupPos = 0;
			mGroupName = "-1";
			mTvTitle.setText(R.string.xuan);
		}
	}

	private void showGroupDialog() {
		mGroupDialog = new GroupDialog(mContext);
		mGroupDialog.showDialog(mGroupNameList, mCurrentGroupPos);
		mGroupDialog
				.setOnItemClickListener(new GroupDialog.OnItemClickListener() {

					@Override
					public void onItemClick(int currentPos, String itemName) {
						// A chosen group starts a fresh first page for it: title and group name
						// are updated, paging is reset and articles are fetched without reloading
						// the groups.
						mCurrentGroupPos = currentPos;
						setGroupName();
						resetStatus();
						setData(mMode, mLastTime, mGroupName);
					}
				});
	}

	private XuanTask xuanTask;

	private void setData(int mode, String lastTime, String groupName) {
		// The adapter's header background is disabled while a page loads and enabled again in
		// onPostExecute.
		if (mXuanAdapter.getHeadBg() != null) {
			mXuanAdapter.getHeadBg().setEnabled(false);
		}
		// mode and lastTime are captured in the task, so the result is handled for the request
		// actually made even if the fields change meanwhile.
		xuanTask = new XuanTask(mode, lastTime);
		xuanTask.execute(groupName);
	}

	class XuanTask extends AsyncTask<String, Integer, XuanPage> {
		private int mode;
		private String lastTime;

		public XuanTask(int mode, String lastTime) {
			this.mode = mode;
			this.lastTime = lastTime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNewsListView.isRefreshing() || mXuanList.size() != 0) {
			} else {
				mNewsListView.setVisibility(View.GONE);
				showProgress();
			}
		}

		@Override
		protected XuanPage doInBackground(String... params) {
			String groupName = params[0];
			XuanPage result = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// A refresh omits lastTime; a later page sends the issue date of the last item loaded.
			if (!TextUtils.isEmpty(lastTime))
				nameValuePairs.add(new BasicNameValuePair("lastTime", lastTime));
			nameValuePairs.add(new BasicNameValuePair("pagesize", String
					.valueOf(PAGESIZE)));

			if (!"-1".equals(groupName))
				nameValuePairs
						.add(new BasicNameValuePair("groupName", groupName));
			try {
				result = (XuanPage) qm.doHttpRequest(
						"http://reader.example/cloudapi/mbfront/getFriendSharedArticle.xhtm",
						nameValuePairs, new XuanPageParser(), 1);

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(XuanPage result) {
			super.onPostExecute(result);
			// Four outcomes follow. A null result gives a network toast. A non-empty page advances
			// the cursor. A non-200 code shows the server message, or the code itself, and ends
			// paging. An empty 200 page shows "no more" and ends paging.
			if (result == null) {
				ToastUtil.showToast(R.string.net_check, Toast.LENGTH_LONG);
			} else if (result != null && result.getItemlist() != null
					&& result.getItemlist().size() > 0) {
				mHasMore = true;
				// The last item's issue date becomes the cursor for the next onLoadMore request.
				mLastTime = result.getItemlist()
						.get(result.getItemlist().size() - 1).getIssueDate();
				// On a refresh the newest item's long date is saved per user: with a stored userId
				// of "42" the key is "xuanTime42", and "isExistNewXwq42" is set to false.
				if (mode == WHAT_DID_REFRESH) {
					mXuanList.clear();
					String xuanTime = result.getItemlist().get(0)
							.getIssueLongDate();
					SharedPreferencesUtil.saveString(
							"xuanTime"
									+ SharedPreferencesUtil.readString(
											"userId", ""),
							xuanTime);
					SharedPreferencesUtil.saveBoolean(
							"isExistNewXwq"
									+ SharedPreferencesUtil.readString(
											"userId", ""), false);
				}
			} else if (!"200".equals(result.getCode())) {
				mHasMore = false;
				if (!TextUtils.isEmpty(result.getMessage())) {
					ToastUtil.showToast(result.getMessage(), Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(result.getCode(), Toast.LENGTH_SHORT);
				}
			} else {
				mHasMore = false;
				ToastUtil.showToast(R.string.no_more, Toast.LENGTH_SHORT);
			}
			// fillData runs for every outcome; with a null result or null item list it only
			// redraws what is already listed.
			mNewsListView.setVisibility(View.VISIBLE);
			fillData(mode, result);
			dismissProgress();
			mNewsListView.setRefreshing(false);
			mNewsListView.setHasMore(mHasMore);
			if (mXuanAdapter.getHeadBg() != null) {
				mXuanAdapter.getHeadBg().setEnabled(true);
			}
			if (mXuanList != null && mXuanList.size() > 0) {
				if (mViewStubView != null) {
					mViewStubView.setVisibility(View.GONE);
				}
				mTvNoUserinfo.setVisibility(View.GONE);

			} else {
				// With an empty list, the inflated stub appears only for the first group position
				// after a "200" response; any other case shows the no-userinfo text.
				if (mCurrentGroupPos <= 0 && result != null
						&& "200".equals(result.getCode())) {
					if (mViewStubView == null) {
						mViewStubView = mViewStubNoXuan.inflate();
					}
					mViewStubView.setVisibility(View.VISIBLE);
				} else {
					if (mViewStubView != null)
						mViewStubView.setVisibility(View.GONE);
					mTvNoUserinfo.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * A refresh swaps in the received list object, while loading more appends to the current one;
	 * the adapter gets the current reference before each redraw.
	 */
	public void fillData(int mode, XuanPage result) {
		if (result != null) {
			ArrayList<XuanInfo> xuanInfos = result.getItemlist();
			if (xuanInfos != null) {
				mTvNoUserinfo.setVisibility(View.GONE);
				if (mode == WHAT_DID_REFRESH) {
					mXuanList = xuanInfos;
				} else {
					mXuanList.addAll(xuanInfos);
				}
				mXuanAdapter.setList(mXuanList);
			}
		}
		mXuanAdapter.notifyDataSetChanged();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuan_tv_title:
			showGroupDialog();
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh resets paging and reloads groups with reset false, so the chosen group
		// stays selected if it still exists before its first page is fetched.
		resetStatus();
		setHeadData(false);
	}

	@Override
	public void onLoadMore() {
		// The mode stays WHAT_DID_MORE after the page arrives, until the next resetStatus.
		mMode = WHAT_DID_MORE;
		setData(mMode, mLastTime, mGroupName);
		// Hides any spinner at once; XuanTask shows one only when the list is empty and no refresh
		// is running.
		dismissProgress();
	}

}
