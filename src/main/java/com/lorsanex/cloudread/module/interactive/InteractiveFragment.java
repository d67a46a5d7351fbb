/*
 * Hosts the interactive tab: a looping pager of debate and vote cards loaded from the server,
 * shortcut links to category lists and a forum page, and a publish panel for logged-in users.
 * onCreateView wires the views, builds the adapter over mInteractiveList and starts a load.
 * LoadDataTask sends the paging cursor held in mIdIndex, mIndexType and mOrder, merges the reply
 * into the list and selects page 1. onRefresh moves that cursor before reloading. onPageSelected
 * jumps off the two wrap pages onto the real pages they mirror and keeps the page counter in step.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InteractiveFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ViewPager.OnPageChangeListener {

	private final static String FORUM_URL = "http://forum.example/board";
	private final static String TAG = "InteractiveFragment";
	private final static int MAX_COUNT = 15;
	private Button mBtPublish;
	private TextView mTvDebate;
	private TextView mTvVote;
	private TextView mTvSurvey;
	private TextView mTvForum;
	private TextView mTvTopic;
	private TextView mTvFaq;
	private TextView mTvPageNo;
	private TextView mTvPageSize;
	private PublishAnimateView mPublishView;
	/**
	 * The one instance handed out by getInstance.
	 */
	private static InteractiveFragment sDebatingFragment;
	private Context mContext;
	/**
	 * Paging cursor sent with each request. mIdIndex "0" asks for the first page; on that page a
	 * non-empty reply replaces the list instead of extending it.
	 */
	private String mIdIndex = "0";
	private String mIndexType = "0";
	private String mOrder = "0";
	/**
	 * Number of loaded items, set to mInteractiveList.size() after each successful reply. The
	 * pager then holds mCount + 2 pages.
	 */
	private int mCount;
	private InteractiveAdapter mAdapter;
	private ArrayList<Interactive> mInteractiveList = new ArrayList<Interactive>();
	private LoadDataTask mLoadDataTask;
	private RelativeLayout mNoContentButton;
	private ViewPager mViewPager;
	private RelativeLayout mLayoutInteractive;
	private View mView;

	/**
	 * Lazily creates the instance on the first call and returns that same object on every later
	 * call.
	 */
	public static InteractiveFragment getInstance() {
		if (sDebatingFragment == null) {
			sDebatingFragment = new InteractiveFragment();
		}
		return sDebatingFragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_interactive, null);
		mBtPublish = (Button) mView.findViewById(R.id.bt_publish);
		mTvDebate = (TextView) mView.findViewById(R.id.tv_debate);
		mTvVote = (TextView) mView.findViewById(R.id.tv_vote);
		mTvSurvey = (TextView) mView.findViewById(R.id.tv_survey);
		mTvForum = (TextView) mView.findViewById(R.id.tv_forum);
		mTvTopic = (TextView) mView.findViewById(R.id.tv_topic);
		mTvFaq = (TextView) mView.findViewById(R.id.tv_faq);
		mLayoutInteractive = (RelativeLayout) mView.findViewById(R.id.interactive_view);
		mTvPageNo = (TextView) mView.findViewById(R.id.tv_pageno);
		mTvPageSize = (TextView) mView.findViewById(R.id.tv_pagesize);
		mNoContentButton = (RelativeLayout) mView.findViewById(R.id.layout_load_failed);
		mPublishView = (PublishAnimateView) mView.findViewById(R.id.av_publish);
		mViewPager = (ViewPager) mView.findViewById(R.id.vp_interactive);
		// Keeps two pages on each side of the current one built.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// Touches anywhere on the surrounding layout are passed to the pager, so swipes outside
		// the pager's own bounds still turn pages.
		mLayoutInteractive.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mViewPager.dispatchTouchEvent(event);
			}
		});
		
		// The adapter shares mInteractiveList by reference, so later loads only need to notify it.
		mAdapter = new InteractiveAdapter(this, mInteractiveList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);

		mView.setOnClickListener(this);
		mBtPublish.setOnClickListener(this);
		mTvDebate.setOnClickListener(this);
		mTvVote.setOnClickListener(this);
		mTvSurvey.setOnClickListener(this);
		mTvForum.setOnClickListener(this);
		mTvTopic.setOnClickListener(this);
		mTvFaq.setOnClickListener(this);
		mNoContentButton.setOnClickListener(this);
		mPublishView.setAnimateListener(new PublishAnimateView.AnimateViewListener() {
			
			@Override
			public void onAnimateOutFinished() {
				if (mPublishView.isShown()) {
					mPublishView.setVisibility(View.GONE);
					mBtPublish.setText(R.string.text_interactive_publish);
					getActivity().overridePendingTransition(R.anim.operate_slide_in, R.anim.fade_out);
				}
			}
			
			@Override
			public void onAnimateInFinished() {
			}
		});
		
		startLoadData();
		return mView;
	}
	
	/**
	 * Without a network connection no request is made. The failure layout appears only if nothing
	 * has been loaded yet, so existing cards stay on screen.
	 */
	private void startLoadData() {
		if (!NetStateConect.hasNetWorkConection(mContext)) {
			if (mCount < 1) {
				mNoContentButton.setVisibility(View.VISIBLE);
			}
		} else {
			loadData();
		}
	}

	private void loadData() {
		// A still-running task is cancelled before the new one starts. A cancelled AsyncTask gets
		// onCancelled instead of onPostExecute, so its result is never merged.
		if (mLoadDataTask != null && mLoadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadDataTask.cancel(true);
		}
		mLoadDataTask = new LoadDataTask();
		mLoadDataTask.execute();
	}

	class LoadDataTask extends AsyncTask<String, Void, Interactives> {

		@Override
		protected void onPreExecute() {
			// The progress indicator shows only while the pager is empty, so reloading over
			// existing cards does not cover them.
			if (mAdapter.getCount() == 0) {
				showProgress();
			}
		}

		@Override
		protected Interactives doInBackground(String... params) {
			Interactives interactives = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			// Request parameters: the cursor id and type, the direction under the key "older", and
			// a page size of MAX_COUNT (15).
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id", mIdIndex));
			nameValuePairs.add(new BasicNameValuePair("type", mIndexType));
			nameValuePairs.add(new BasicNameValuePair("older", mOrder));
			nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(MAX_COUNT)));
			try {
				interactives = (Interactives) qm.doHttpRequest("http://api.example/cloudapi/mbfront/poll/findListById.htm",
						nameValuePairs, new InteractivesParser(), 2);
				
				if (interactives != null && "0".equals(mIdIndex)) {
					interactives.getInteractiveList();
				}
				
			} catch (Exception e) {
				// Any failure is logged and null is returned, which onPostExecute reports as a
				// network error.
				e.printStackTrace();
			}
			return interactives;
		}

		@Override
		protected void onPostExecute(Interactives result) {
			dismissProgress();
			if (result != null) {
				// On a first-page load, a non-empty reply replaces the old items, while an empty
				// first-page reply leaves them in place. Later pages append.
				if ("0".equals(mIdIndex) && result.getInteractiveList().size() > 0) {
					mInteractiveList.clear();
				}
				mInteractiveList.addAll(result.getInteractiveList());
				// Example: 15 items give mCount 15 and 17 pager pages. The pager moves to page 1,
				// the first real item, and the counter reads 1 of 15.
				mCount = mInteractiveList.size();
				if (mCount > 0) {
					mAdapter.setList(mInteractiveList);
					mAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(1);
					setPageNo(1);
					mNoContentButton.setVisibility(View.GONE);
				} else {
					mNoContentButton.setVisibility(View.VISIBLE);
				}
			} else {
				ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
				// After a failed request the failure layout appears only when nothing was loaded
				// before.
				if (mCount < 1) {
					mNoContentButton.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling from the start resets id and order to the first, newest page; mIndexType keeps
		// its last value. Pulling from the end sets order "1" and, when items exist, points the
		// cursor at the id and type of the last loaded item, so the next page follows it.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			mIdIndex = "0";
			mOrder = "0";
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			mOrder = "1";
			if (mCount > 0) {
				mIdIndex = mInteractiveList.get(mCount - 1).getId();
				mIndexType = mInteractiveList.get(mCount - 1).getType();
			}
		}
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_publish:
			// Publishing needs the stored login flag; without it the login prompt opens instead.
			// With it, the button toggles the panel in or out and swaps its own label.
			boolean login = SharedPreferencesUtil.readBoolean("loginFlag", false);
			if (login) {
				if (mPublishView.isShown()) {
					mPublishView.animateOut(0);
					mBtPublish.setText(R.string.text_interactive_publish);
				} else {
					mPublishView.setVisibility(View.VISIBLE);
					mPublishView.animateIn();
					mBtPublish.setText(R.string.text_publish_close);
				}
			} else {
				showLogin(this, R.string.submit_debate_no_login, 0);
			}
			break;
		case R.id.tv_debate:
			// Each category link opens SortInteractiveActivity with its own "sort" code. The forum
			// link opens LinkTextActivity on FORUM_URL.
			Intent debateIntent = new Intent(getActivity(), SortInteractiveActivity.class);
			debateIntent.putExtra("sort", 270);
			startActivity(debateIntent);
			break;
		case R.id.tv_vote:
			Intent voteIntent = new Intent(getActivity(), SortInteractiveActivity.class);
			voteIntent.putExtra("sort", 300);
			startActivity(voteIntent);
			break;
		case R.id.tv_survey:
			Intent surveyIntent = new Intent(getActivity(), SortInteractiveActivity.class);
			surveyIntent.putExtra("sort", 310);
			startActivity(surveyIntent);
			break;
		case R.id.tv_topic:
			Intent topicIntent = new Intent(mContext, SortInteractiveActivity.class);
			topicIntent.putExtra("sort", 340);
			startActivity(topicIntent);
			break;
		case R.id.tv_faq:
			Intent faqIntent = new Intent(mContext, SortInteractiveActivity.class);
			faqIntent.putExtra("sort", 350);
			startActivity(faqIntent);
			break;
		case R.id.tv_forum:
			Intent forumIntent = new Intent(mContext, LinkTextActivity.class);
			forumIntent.putExtra("isFrom", 170);
			forumIntent.putExtra("url", FORUM_URL);
			startActivity(forumIntent);
			break;
		case R.id.layout_load_failed:
			// Retry hides the failure layout and calls loadData directly, skipping the network
			// check in startLoadData.
			mNoContentButton.setVisibility(View.GONE);
			loadData();
			break;
		default:
			break;
		}
	}
	
	@Override  
    public void onDetach() {  
        super.onDetach();  
  
        // Drop the support library's child fragment manager so a reattached fragment gets a fresh one.
        try {  
            // If the support library in use has no such field, or it cannot be set, detach fails
            // with a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");  
            childFragmentManager.setAccessible(true);  
            childFragmentManager.set(this, null);  
  
        } catch (NoSuchFieldException e) {  
            throw new RuntimeException(e);  
        } catch (IllegalAccessException e) {  
            throw new RuntimeException(e);
        }  
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Nothing happens until items are loaded. With mCount 3 the pages run 0 to 4. Landing on
		// page 0, a copy of item 3, jumps without animation to page 2 and then animates to page 3,
		// the real item 3. Landing on page 4, a copy of item 1, jumps to page 2 and animates to
		// page 1. The counter is set from the wrap position first, which setPageNo maps to the
		// same number.
		if (mCount > 0) {
			setPageNo(position);
			if (position == 0) {
				mViewPager.setCurrentItem(mCount - 1, false);
				mViewPager.setCurrentItem(mCount, true);
			} else if (position == mCount + 1) {
				mViewPager.setCurrentItem(2, false);
				mViewPager.setCurrentItem(1, true);
			}
		}
	}

	private void setPageNo(int position) {
		// Page 0 stands for the last item and page mCount + 1 for the first.
		if (position == 0) {
			position = mCount;
		} else if (position == mCount + 1) {
			position = 1;
		}
		// Example with mCount 3: page 4 shows "1" of "3", and page 0 shows "3" of "3".
		mTvPageNo.setText(String.valueOf(position));
		mTvPageSize.setText(String.valueOf(mCount));
	}

}
