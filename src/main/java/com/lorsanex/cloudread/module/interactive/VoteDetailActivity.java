/*
 * Shows one poll in detail: a header with image, mode badge, title, author, validity dates and
 * description sits above a ListView of options, and the toolbar offers share and submit. onCreate
 * fills the header at once from a Vote passed in the Intent, if there is one, then always
 * refetches by id through GetVoteTask, whose result replaces mVote and refills the view. Checkbox
 * changes arrive from the adapter in onOptionCheckChanged, which keeps mOptionIdMap and
 * mCheckedNum in step. commitVote checks those against the poll's mode and min/max limits, then
 * sends the checked ids through CommitVoteTask, which refetches the poll on success. Scrolling the
 * list slides the title bar out of view or back in.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VoteDetailActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, VoteDetailAdapter.OnOptionChecked, AbsListView.OnScrollListener,
		Toolbar.OnMenuItemClickListener {

	/**
	 * Values for mTitleState, which records whether the title bar was last hidden or shown so each
	 * state change animates only once.
	 */
	private final static int	HIDE	= 1;
	private final static int	SHOW	= 2;
	private RoundTransformation	mRound;
	private Toolbar				mToolbar;
	private ListView			mLvVote;
	private ImageView			mIvVoteTitle;
	private TextView			mTvVoteMode;
	private TextView			mTvVoteTitle;
	private ImageView			mIvUserIcon;
	private TextView			mTvUserName;
	private TextView			mTvVoteTime;
	private LinearLayout		mLayoutContent;
	private TextView			mTvVoteContent;
	private VoteDetailAdapter	mListAdapter;
	/**
	 * The same list instance is given to the adapter and refilled in place by fillData.
	 */
	private ArrayList<Vote.VoteOption>	mList	= new ArrayList<Vote.VoteOption>();
	private View				mVoteHeaderView;
	private LinearLayout		mBtComment;
	private int					mWidth;
	private String				mVoteId	= "";
	private GetVoteTask			mGetVoteTask;
	private CommitVoteTask		mCommitVoteTask;
	/**
	 * In single-choice mode, holds the button checked last so it can be unchecked when another
	 * option is picked.
	 */
	private CompoundButton		mCbVoteOption;
	private int					mCheckedNum	= 0;								// 记录用户选中多选框多少
	private Map<String, Boolean>	mOptionIdMap = new HashMap<String, Boolean>();	// 记录optionId是否被选中
	/**
	 * Reused buffer for the comma-joined option ids; commitVote empties it before each build.
	 */
	private StringBuilder mOptionIds = new StringBuilder();
	/**
	 * Fallback image resource from the Intent; 0 means none was given.
	 */
	private int					mResId	= 0;

	private View				mLayoutTitle;															// 标题栏布局
	private int					mTitleHeight;															// 标题栏的高度
	/**
	 * Last visible list position from the previous onScroll; while it is still 0, a callback only
	 * records the position.
	 */
	private int					mLastPos;																// 滑动最后一个位置
	private Animation			mShowAnimation;															// 显示动画
	private Animation			mHideAnimation;															// 隐藏动画
	private Vote				mVote;
	/**
	 * Starts as SHOW, matching the title bar that is visible when the screen opens.
	 */
	private int					mTitleState	= SHOW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_detail_act);
		initView();
		Intent intent = getIntent();
		mVote = (Vote) intent.getSerializableExtra("vote");
		mResId = intent.getIntExtra("resId", 0);
		// With a Vote extra the header shows immediately and its id is used; otherwise only the
		// "voteId" extra is available and the screen stays empty until the fetch returns.
		if (mVote != null) {
			mVoteId = mVote.getId();
			fillData(mVote);
		}
		else {
			mVoteId = intent.getStringExtra("voteId");
		}
		// Runs in both cases, so a passed Vote is only a preview that the server reply replaces.
		setData(mVoteId);
	}

	private void initView() {
		mRound = new RoundTransformation(Color.WHITE, 3, true);
		mWidth = DisplayUtil.getScreenWidth(this);
		mTitleHeight = getResources().getDimensionPixelOffset(R.dimen.head_title_layout_height);
		mLayoutTitle = findViewById(R.id.title_layout);
		initToolbar();
		mLvVote = (ListView) findViewById(R.id.lv_vote);
		mVoteHeaderView = LayoutInflater.from(this).inflate(R.layout.vote_detail_header, null);
		// The header is not selectable and takes list position 0, so firstVisibleItem 0 in
		// onScroll means the header is still at the top.
		mLvVote.addHeaderView(mVoteHeaderView, null, false);
		mListAdapter = new VoteDetailAdapter(this, mList);
		mLvVote.setAdapter(mListAdapter);
		mLvVote.setOnScrollListener(this);

		mIvVoteTitle = (ImageView) mVoteHeaderView.findViewById(R.id.img_vote_title);
		mTvVoteMode = (TextView) mVoteHeaderView.findViewById(R.id.tv_vote_mode);
		mTvVoteTitle = (TextView) mVoteHeaderView.findViewById(R.id.tv_vote_title);
		mIvUserIcon = (ImageView) mVoteHeaderView.findViewById(R.id.img_vote_usericon);
		mTvUserName = (TextView) mVoteHeaderView.findViewById(R.id.tv_vote_username);
		mTvVoteTime = (TextView) mVoteHeaderView.findViewById(R.id.tv_vote_time);
		mLayoutContent = (LinearLayout) mVoteHeaderView.findViewById(R.id.layout_vote_content);
		mTvVoteContent = (TextView) mVoteHeaderView.findViewById(R.id.tv_vote_content);
		mBtComment = (LinearLayout) findViewById(R.id.layout_edit_comment);
		mBtComment.setOnClickListener(this);

		mListAdapter.setOnOptionChecked(this);

	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_inter);
		// The navigation button reaches onClick, where a view with View.NO_ID finishes the
		// activity.
		mToolbar.setNavigationOnClickListener(this);
		mToolbar.setTitle(R.string.text_vote_detail_title);
		mToolbar.inflateMenu(R.menu.action_operate);
		mToolbar.getMenu().findItem(R.id.action_share).setIcon(R.drawable.bg_share);
		mToolbar.getMenu().findItem(R.id.action_more).setVisible(false);
		mToolbar.getMenu().findItem(R.id.action_done).setVisible(true);
		mToolbar.setOnMenuItemClickListener(this);
	}

	@SuppressWarnings("deprecation")
	public void fillData(Vote item) {
		if (item != null) {
			String url = item.getPicUrl();
			ViewGroup.LayoutParams params = mIvVoteTitle.getLayoutParams();
			// Height is reset to WRAP_CONTENT so that resize(mWidth, 0) can set the height:
			// Picasso scales with the aspect ratio kept, e.g. a 540x270 image on a 1080-wide
			// screen becomes 1080x540.
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mIvVoteTitle.setLayoutParams(params);
			if (!TextUtils.isEmpty(url)) {
				if (mResId != 0) {
					Picasso.with(this).load(url).error(mResId).resize(mWidth, 0).into(mIvVoteTitle);
				}
				else {
					Picasso.with(this).load(url).resize(mWidth, 0).into(mIvVoteTitle);
				}
			} else {
				// With no URL and no fallback resource, the image view keeps whatever it showed
				// before.
				if(mResId != 0){
					Picasso.with(this).load(mResId).resize(mWidth, 0).into(mIvVoteTitle);
				}
			}
			// Mode "0" is single choice and "1" is multiple; any other value leaves the badge
			// unchanged.
			if ("0".equals(item.getVoteMode())) {
				mTvVoteMode.setBackgroundColor(Color.parseColor("#DDF5A623"));
				mTvVoteMode.setText(R.string.text_vote_mode_single);
			} else if ("1".equals(item.getVoteMode())) {
				mTvVoteMode.setBackgroundColor(Color.parseColor("#DD4A90E2"));
				mTvVoteMode.setText(R.string.text_vote_mode_multiple);
			}
			mTvVoteTitle.setText(item.getTitle());

			String userUrl = item.getUserImgUrl();
			if (!TextUtils.isEmpty(userUrl)) {
				Picasso.with(this).load(userUrl).placeholder(R.drawable.user_icon_default)
						.error(R.drawable.user_icon_default).transform(mRound).fit().into(mIvUserIcon);
			} else {
				Picasso.with(this).load(R.drawable.user_icon_default).into(mIvUserIcon);
			}
			mTvUserName.setText(item.getUserName());

			String startTime = TimeUtils.getDateTime("yyyy.MM.dd", item.getStartTime());
			String endTime = TimeUtils.getDateTime("yyyy.MM.dd", item.getEndTime());
			// The line is shown if either date formats to text; a missing date leaves that side of
			// " - " blank.
			if (!TextUtils.isEmpty(startTime) || !TextUtils.isEmpty(endTime)) {
				mTvVoteTime.setText(getString(R.string.vote_validity) + startTime + " - " + endTime);
			}

			if (!TextUtils.isEmpty(item.getContent())) {
				mLayoutContent.setVisibility(View.VISIBLE);
				mTvVoteContent.setText(item.getContent());
			}
			else {
				mLayoutContent.setVisibility(View.GONE);
				mTvVoteContent.setText("");
			}
			
			// A null option list leaves the previous options and total in place.
			if(item.getVoteOptions() != null){
				mList.clear();
				mList.addAll(item.getVoteOptions());
				mListAdapter.setTotal(item.getTotal());
				mListAdapter.setList(mList);
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setData(String voteId) {
		// Cancelling a running fetch stops its onPostExecute from running, so only the newest
		// request fills the view.
		if (mGetVoteTask != null && mGetVoteTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetVoteTask.cancel(true);
		}
		mGetVoteTask = new GetVoteTask();
		mGetVoteTask.execute(voteId);
	}

	private void commitVote(String voteId) {
		// Submitting does nothing until a Vote has arrived by Intent or fetch.
		if (mVote == null) {
			return;
		}
		// Login is demanded only when the poll requires it ("1") and the stored loginFlag is
		// false.
		if("1".equals(mVote.getIsLogin()) && !SharedPreferencesUtil.readBoolean("loginFlag", false)) {
			showLogin(this, R.string.vote_no_login, 0);
		} else if ("1".equals(mVote.getIsVote())) {
			showToast(R.string.voted_prompt);
		} else {
			if (mOptionIds.length() >= 1) {
				mOptionIds.delete(0, mOptionIds.length());
			}
			// 投票方式为单选的话，而且选中数量不为1则提示只可选aa个。
			if ("0".equals(mVote.getVoteMode()) && mCheckedNum != 1) {
				showToast("只可选" + mVote.getMaxChoice() + "个");
			} else if ("1".equals(mVote.getVoteMode())
					&& ((mCheckedNum > Integer.parseInt(mVote.getMaxChoice())) || (mCheckedNum < Integer.parseInt(mVote
							.getMinChoice())))) { // 投票方式为多选，最多最少按配置判断
				showToast("最多选" + mVote.getMaxChoice() + "个，最少选" + mVote.getMinChoice() + "个");
			} else {
				// Each id mapped to true is appended with a trailing comma, e.g. "a,b,"; the order
				// follows HashMap iteration, not the list order.
				Iterator<Map.Entry<String, Boolean>> iter = mOptionIdMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Boolean> entry = iter.next();
					String optionId = entry.getKey();
					Boolean optionCheck = entry.getValue();
					if (optionCheck) {
						mOptionIds.append(optionId).append(",");
					}
				}
				// A submit still in flight is cancelled so only one vote request stays active.
				if (mCommitVoteTask != null && mCommitVoteTask.getStatus() == AsyncTask.Status.RUNNING) {
					mCommitVoteTask.cancel(true);
				}
				mCommitVoteTask = new CommitVoteTask();
				mCommitVoteTask.execute(voteId, mOptionIds.toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case View.NO_ID:
			finish();
			break;
		case R.id.layout_edit_comment:
			CommentUtil.showComment(this, String.valueOf(300), mVoteId, "");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onOptionCheckChanged(CompoundButton buttonView, boolean isChecked, int position, Vote.VoteOption voteOption) {
		if (isChecked) {
			// Only a change from absent or unchecked to checked counts, so a repeated checked
			// callback for the same option leaves mCheckedNum unchanged.
			if (!mOptionIdMap.containsKey(voteOption.getOptionId()) || 
					(mOptionIdMap.containsKey(voteOption.getOptionId()) && !mOptionIdMap.get(voteOption.getOptionId()) )) {
				mOptionIdMap.put(voteOption.getOptionId(), isChecked);
				// mVote is set before fillData runs, and options only exist after fillData, so
				// mVote is non-null here.
				if ("0".equals(mVote.getVoteMode())) {
					// In single mode, a previously checked button is unchecked before the new one
					// is remembered.
					if (mCheckedNum >= 1) {
						mCbVoteOption.setChecked(false);
					}
					mCbVoteOption = buttonView;
				}
				mCheckedNum++;
			}
		} else {
			// Only an option recorded as checked decrements the count, which keeps mCheckedNum
			// equal to the number of true entries.
			if (mOptionIdMap.containsKey(voteOption.getOptionId()) && mOptionIdMap.get(voteOption.getOptionId())) {
				mOptionIdMap.put(voteOption.getOptionId(), isChecked);
				mCheckedNum--;
			}
		}

	}

	private void toggleTitleLayout(final boolean beShow) {
		Animation animation = getAnimation(beShow);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end, the animation is removed and the final visibility is set, so the bar
				// stays where the slide left it.
				mLayoutTitle.clearAnimation();
				if (beShow) {
					mLayoutTitle.setVisibility(View.VISIBLE);
				}
				else {
					mLayoutTitle.setVisibility(View.INVISIBLE);
				}
			}
		});
		// setAnimation attaches the animation; it runs on the next draw of the bar.
		mLayoutTitle.setAnimation(animation);
	}

	private Animation getAnimation(boolean beShow) {
		if (beShow) {
			// The show animation slides the bar down from one bar height above its place to its
			// place in 200 ms; the hide animation slides it up by the same height in 300 ms.
			mShowAnimation = new TranslateAnimation(0, 0, -mTitleHeight, 0);
			mShowAnimation.setDuration(200);
			mShowAnimation.setInterpolator(new AccelerateInterpolator());
			return mShowAnimation;
		} else {
			mHideAnimation = new TranslateAnimation(0, 0, 0, -mTitleHeight);
			mHideAnimation.setDuration(300);
			mHideAnimation.setInterpolator(new AccelerateInterpolator());
			return mHideAnimation;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A rising last visible position means the user is scrolling toward later items. The bar
		// hides only once the header has left the top and shows again only when the header is back
		// in view.
		if (mLastPos > 0) {
			boolean up = mLastPos < view.getLastVisiblePosition() ? true : false;
			boolean down = mLastPos > view.getLastVisiblePosition() ? true : false;
			// Example: mLastPos 5, last visible now 6, firstVisibleItem 1 gives a hide;
			// mTitleState stops the callbacks that follow from restarting it.
			if (up && firstVisibleItem > 0) {
				if (mTitleState != HIDE) {
					mTitleState = HIDE;
					mLayoutTitle.setVisibility(View.INVISIBLE);
					toggleTitleLayout(false);
				}
			} else if (down && firstVisibleItem == 0) {
				if (mTitleState != SHOW) {
					mTitleState = SHOW;
					mLayoutTitle.setVisibility(View.VISIBLE);
					toggleTitleLayout(true);
				}
			}
		}
		// Recorded on every callback, including the first, so the next call has a position to
		// compare against.
		mLastPos = view.getLastVisiblePosition();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_share:
			if (mVote != null) {
				String shareTitle = "邀请你参加“" + mVote.getTitle() + "”投票";
				MoreOptionsPop moreOptionsPop = new MoreOptionsPop(this);
				moreOptionsPop.show(false, String.valueOf(300), mVote.getId(), "", shareTitle,
						mVote.getShareUrl(),mVote.getTitle(), null);
			}
			// The share item is consumed even when no Vote is loaded yet.
			return true;
		case R.id.action_done:
			commitVote(mVoteId);
			return true;
		default:
			break;
		}
		return false;
	}

	class GetVoteTask extends AsyncTask<String, Integer, Votes> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Votes doInBackground(String... params) {
			String voteId = params[0];
			Votes votes = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("id", voteId));
				// Any exception is printed and swallowed, so a failed request returns null.
				votes = (Votes) qm.doHttpRequest("http://api.example/cloudapi/mbfront/poll/getPoll.htm", nameValuePairs, new VotesParser(),
						2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return votes;
		}

		@Override
		protected void onPostExecute(Votes result) {
			dismissProgress();
			// Only the first vote in a successful reply is used.
			if (result != null && "200".equals(result.getCode()) && result.getVoteList() != null && result.getVoteList().size() > 0) {
				mVote = result.getVoteList().get(0);
				fillData(mVote);
			} else if(result != null && !"200".equals(result.getCode())){
				if(!TextUtils.isEmpty(result.getMessage())){
					showToast(result.getMessage());
				} else {
					showToast("获取投票详情失败");
				}
			}
		}
	}

	class CommitVoteTask extends AsyncTask<String, Integer, ReturnMessage> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ReturnMessage doInBackground(String... params) {
			String voteId = params[0];
			String optionIds = params[1];
			ReturnMessage rm = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("pollId", voteId));
				nameValuePairs.add(new BasicNameValuePair("optionIds", optionIds));
				rm = (ReturnMessage) qm.doHttpRequest("http://api.example/cloudapi/mbfront/poll/vote.htm", nameValuePairs, new ReturnMessageParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			dismissProgress();
			if (result != null && "200".equals(result.getCode())) {
				showToast(R.string.commit_success);
				// After a successful submit the poll is fetched again, so the view shows the
				// server's current state.
				setData(mVoteId);
			} else {
				// A null result and a non-200 code both end here and show a toast.
				if(result != null && !TextUtils.isEmpty(result.getMessage())){
					showToast(result.getMessage());
				} else {
					showToast(R.string.submit_vote_fail);
				}
			}
		}
	}
}
