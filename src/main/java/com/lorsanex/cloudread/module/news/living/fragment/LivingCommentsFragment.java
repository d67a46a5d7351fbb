/*
 * Shows the comments of one live item in a paged list and lets a logged-in user post a new one.
 * CommentTask fetches each page. It starts when the view is first created, on swipe refresh, and
 * when scrolling reaches the end of the list. Its result is merged into mCommentList, which the
 * adapter shares, and mHasMore decides whether the next near-end scroll loads another page or
 * shows the end footer. A post goes through submitComment, which checks login and length, and then
 * SubmitCommentTask, whose success inserts the text locally at the top instead of reloading.
 * mPageNo is the shared page cursor: refresh sets it to 1 and each load-more adds one.
 */
package com.lorsanex.cloudread.module.news.living.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.comments.NewsComment;
import com.lorsanex.cloudread.common.comments.NewsCommentDetail;
import com.lorsanex.cloudread.common.comments.NewsCommentSubmitMessage;
import com.lorsanex.cloudread.common.comments.NewsCommentSubmitParser;
import com.lorsanex.cloudread.common.comments.NewsComments;
import com.lorsanex.cloudread.common.comments.NewsCommentsParser;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.module.news.living.adapter.LivingCommentsAdapter;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LivingCommentsFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Longest comment text, in characters, that submitComment will send: a 1000-character text
	 * passes, while 1001 characters shows a toast with this limit appended.
	 */
	private static final int MAX_NUM = 1000;
	private View mView;
	private String mLivingId = "";
	private Context mContext;
	/**
	 * The same list object is given to the adapter in initView and passed back through setList, so
	 * changes made here are what the adapter shows.
	 */
	private List<NewsComment> mCommentList = new ArrayList<NewsComment>();
	/**
	 * Page cursor that fillData reads to decide between replacing and appending. onRefresh sets it
	 * to 1 and loadMore increments it.
	 */
	private int mPageNo = 1;
	/**
	 * mUserId and mUserImg are read from preferences at submit time and used to build the comment
	 * shown locally after a successful post.
	 */
	private String mUserId;
	private String mUserImg;

	private TextView mNoComment;
	private EditText mEdComment;
	private Button mBtCommitComment;
	private SwipeRefreshLayout mSwipe;
	private RecyclerView mRvComment;
	private LinearLayoutManager mLayoutMgr;

	private LivingCommentsAdapter mCommentAdapter;
	/**
	 * Set false when any page request starts and true only when a page with at least one comment
	 * arrives. So after the last non-empty page one more request is made, and its empty reply
	 * shows the end footer.
	 */
	public boolean mHasMore;
	private InputMethodManager im;

	/**
	 * The id is held in a field and in the arguments, so it survives re-creation. A fragment
	 * built any other way keeps the empty-string default.
	 */
	public static LivingCommentsFragment getInstance(String livingId) {
		LivingCommentsFragment fragment = new LivingCommentsFragment();
		fragment.mLivingId = livingId;
		Bundle args = new Bundle();
		args.putString("livingId", livingId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (getArguments() != null && getArguments().containsKey("livingId")) {
			mLivingId = getArguments().getString("livingId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView != null) {
			// A reused view may still be attached to its old container, and it is removed first
			// because a view can have only one parent.
			if (mView.getParent() != null) {
				ViewGroup parent = (ViewGroup) mView.getParent();
				parent.removeView(mView);
			}
		} else {
			// Loading starts only on this first inflation; later calls return the cached view
			// without fetching again.
			mView = inflater.inflate(R.layout.fragment_living_comments, null);
			initView();
			initListener();
			initData();
			setData(mPageNo);
		}
		return mView;
	}

	protected void initView() {
		im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mNoComment = (TextView) mView.findViewById(R.id.no_comment);
		mEdComment = (EditText) mView.findViewById(R.id.et_write_comment);
		mBtCommitComment = (Button) mView.findViewById(R.id.bt_commit_comment);

		mSwipe = (SwipeRefreshLayout) mView.findViewById(R.id.layout_swipe);
		mSwipe.setColorSchemeResources(R.color.color_theme, android.R.color.holo_green_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
		mRvComment = (RecyclerView) mView.findViewById(R.id.rv_comments);
		mLayoutMgr = new LinearLayoutManager(mContext);
		mLayoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
		mRvComment.setLayoutManager(mLayoutMgr);
		mCommentAdapter = new LivingCommentsAdapter(mContext, mCommentList);
		mRvComment.setAdapter(mCommentAdapter);

		mRvComment.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisiblePosition = mLayoutMgr.findLastVisibleItemPosition();
				int totalItemCount = mLayoutMgr.getItemCount();
				// Fires when the second-to-last adapter position is the last visible one, e.g. 12
				// items with last visible position 10. Once a load starts, onPreExecute has
				// already cleared mHasMore, so further scroll events at this spot show the end
				// footer instead of starting another load.
				if (lastVisiblePosition == totalItemCount - 2) {
					// Position 0 is excluded, so a two-item list whose first item is the last
					// visible one does not trigger anything.
					if (lastVisiblePosition > 0) {
						if (mCommentAdapter != null) {
							if (mHasMore) {
								mCommentAdapter.toggleLoadFooter(true);
								loadMore();
							} else {
								mCommentAdapter.toggleEmptyFooter(true);
							}
						}
					}
				}
			}
		});

	}

	protected void initListener() {
		mBtCommitComment.setOnClickListener(this);
		mSwipe.setOnRefreshListener(this);
	}

	private void initData() {
		mPageNo = 1;
	}

	/**
	 * The page sent is the argument, not the mPageNo field.
	 */
	private void setData(int pageNo) {
		CommentTask newsCommentTask = new CommentTask();
		newsCommentTask.execute(pageNo);
	}

	public void fillData(ArrayList<NewsComment> data) {
		// Only page 1 replaces the list, and pages from loadMore are appended. The check reads the
		// field, so it reflects the page most recently requested.
		if (mPageNo == 1) {
			mCommentList.clear();
		}
		mCommentList.addAll(data);
		mCommentAdapter.setList(mCommentList);
		mCommentAdapter.notifyDataSetChanged();
	}

	class CommentTask extends AsyncTask<Integer, Integer, NewsComments> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSwipe.setRefreshing(true);
			mHasMore = false;
		}

		@Override
		protected NewsComments doInBackground(Integer... params) {
			int pageNo = params[0];
			NewsComments newcomments = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("newsId", mLivingId));
				nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(1004)));
				nameValuePairs.add(new BasicNameValuePair("pid", String.valueOf(pageNo)));
				// Any exception is printed and leaves the result null, which onPostExecute handles
				// like an empty page.
				newcomments = (NewsComments) qm.doHttpRequest("http://comments.example/cloudapi/mbfront/newsCommAll.htm", nameValuePairs, new NewsCommentsParser(1), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return newcomments;
		}

		@Override
		protected void onPostExecute(NewsComments result) {
			super.onPostExecute(result);
			mSwipe.setRefreshing(false);
			if (mCommentAdapter != null) {
				mCommentAdapter.toggleLoadFooter(false);
			}

			// An empty or failed page shows the no-comment text only when nothing has been loaded
			// yet. Otherwise it marks the end with the footer while mHasMore stays false.
			if (result != null && result.getNewsCommentList() != null && result.getNewsCommentList().size() > 0) {
				mNoComment.setVisibility(View.GONE);
				mHasMore = true;
				fillData(result.getNewsCommentList());
			} else {
				if (mCommentList.size() == 0) {
					mNoComment.setVisibility(View.VISIBLE);
				} else if (mCommentAdapter != null) {
					mCommentAdapter.toggleEmptyFooter(true);
				}
			}
		}
	}

	private void submitComment() {
		// Without the login flag the user fields are blanked and the login prompt is shown;
		// nothing is sent.
		boolean loginFlag = SharedPreferencesUtil.readBoolean("loginFlag", false);
		if (!loginFlag) {
			mUserId = "";
			mUserImg = "";
			showLogin(this, R.string.comment_no_login, 0);
		} else {
			mUserId = SharedPreferencesUtil.readString("userId", "");
			mUserImg = SharedPreferencesUtil.readString("operPic", "");
			if (mEdComment.getText().length() <= MAX_NUM) {
				String content = mEdComment.getText().toString();
				// Text made only of whitespace is dropped silently, with no toast, and the
				// keyboard stays open.
				if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
					SubmitCommentTask newsCommentTask = new SubmitCommentTask();
					// The live id and the text are passed as the task's two string parameters, in
					// that order.
					newsCommentTask.execute(mLivingId, content);
					closeSoftInput();
				}
			} else {
				showToast(getString(R.string.comment_submit_tips) + MAX_NUM);
			}
		}
	}

	public void closeSoftInput() {
		if (im != null) {
			im.hideSoftInputFromWindow(mEdComment.getWindowToken(), 0);
		}
	}

	// 提交评论后显示数据
	public void showSubmitCatchData(String content) {
		// Builds a comment from the stored user id and image, with the current epoch milliseconds
		// as its time text. It is put at index 0, so the new post appears at the top without
		// reloading the page.
		if (mCommentList != null) {
			NewsComment newNewsComment = new NewsComment();
			NewsCommentDetail newNcd = new NewsCommentDetail();
			newNcd.setUserId(mUserId);
			newNcd.setUserImgUrl(mUserImg);
			newNcd.setCommentTime(String.valueOf(System.currentTimeMillis()));
			newNcd.setContent(content);
			newNewsComment.setNewsCommentDetail(newNcd);
			mCommentList.add(0, newNewsComment);
			mCommentAdapter.setList(mCommentList);
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	class SubmitCommentTask extends AsyncTask<String, Integer, NewsCommentSubmitMessage> {
		/**
		 * content is kept on the task so onPostExecute can show the posted text after a successful
		 * reply.
		 */
		private String content;
		private String livingId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected NewsCommentSubmitMessage doInBackground(String... params) {
			livingId = params[0];
			content = params[1];
			NewsCommentSubmitMessage message = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			// An empty text skips the request and returns null, which is reported as a failed
			// submit.
			if (!TextUtils.isEmpty(content)) {
				try {

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("newsId", livingId));
					nameValuePairs.add(new BasicNameValuePair("content", content));
					nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(1004)));
					// A parse, base or I/O exception is printed and leaves message null, which
					// onPostExecute reports as a network failure.
					message = (NewsCommentSubmitMessage) qm.doHttpRequest("http://comments.example/cloudapi/mbfront/adComment.xhtm", nameValuePairs, new NewsCommentSubmitParser(), 1);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (BaseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(NewsCommentSubmitMessage result) {
			dismissProgress();
			if (result != null) {
				// Code "200" counts as success. Any other code shows its description, or the code
				// itself when the description is empty, and "302" also shows the login prompt
				// first.
				if (result.getCode().equals("200")) {
					mNoComment.setVisibility(View.GONE);
					mEdComment.setText("");
					showToast(R.string.comment_submit_success);
					showSubmitCatchData(content);
				} else {
					if (result.getCode().equals("302")) {
						showLogin(LivingCommentsFragment.this, R.string.comment_no_login, 0);
					}
					if (!TextUtils.isEmpty(result.getDescription())) {
						showToast(getString(R.string.comment_prompt) + result.getDescription());
					} else {
						showToast(getString(R.string.comment_prompt) + result.getCode());
					}
				}
			} else {
				showToast(getString(R.string.comment_submit_failed) + getString(R.string.net_check));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit_comment:
			submitComment();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Resetting the cursor before the request makes fillData replace the list instead of
		// appending to it.
		mPageNo = 1;
		setData(mPageNo);
	}

	protected void loadMore() {
		// The cursor advances before the request and is not moved back when that page comes back
		// empty or fails.
		mPageNo++;
		setData(mPageNo);
	}
}
