/*
 * Binds a list of news comments to list rows: each row shows one comment's author, location, age
 * and text, with any quoted earlier comments drawn beneath it as numbered, nested "floors". When
 * the message type is 230 and popups are not turned off, tapping a comment or a floor opens a
 * popup to upvote, reply to or copy it. The popup stores the chosen comment id in mCommentId,
 * which the reply listener and getCommentId read. Upvotes run through NewsCommentUpTask, which
 * posts to the server off the main thread and then writes the new count into mList and the popup's
 * button. mUpMap, btUp and tvAddOne are state shared by the popup and that task.
 */
package com.lorsanex.cloudread.common.comments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.util.LogUtils;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.UserImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsCommentAdapter extends BaseAdapter {
	private static final String TAG = "NewsCommentAdapter";
	/**
	 * Durations in milliseconds used by getTime to bucket a comment's age; ONE_DAY is 86,400,000.
	 */
	private static final long ONE_DAY = 1000 * 60 * 60 * 24;
	private static final long ONE_HOUR = 1000 * 60 * 60;
	private static final long ONE_MINUTE = 1000 * 60;
	private static final long ONE_SECOND = 1000;

	/**
	 * The caller's list itself is kept, not a copy, so updateCommUpAmount changes the caller's
	 * items in place.
	 */
	private ArrayList<NewsComment> mList;
	/**
	 * Popups open only when this equals 230.
	 */
	private int mMessageType;
	private ShowSubmitCommListerner mShowSubmitCommListerner;
	/**
	 * Id of the comment whose popup is open or that is being replied to; it is set to "" when the
	 * popup is dismissed.
	 */
	protected String mCommentId;
	private Context mContext;
	private ClipboardManager cbm;
	/**
	 * Maps a comment id to true while its upvote is pending or after it succeeded; a failed upvote
	 * removes the entry, so the comment can be upvoted again.
	 */
	public HashMap<String, Boolean> mUpMap;

	private LayoutInflater inflater;
	/**
	 * Views of the most recently opened popup; NewsCommentUpTask and playAnim act on whatever
	 * popup these fields hold when they run.
	 */
	private Button btUp;
	private TextView tvAddOne;
	/**
	 * When true, no click or touch listeners are attached, so no popup opens.
	 */
	private boolean mNoPop;
	/**
	 * While true, floor touches are not consumed and pass on to the list, so a scroll does not
	 * open a popup.
	 */
	private boolean mScrollFlag;

	public NewsCommentAdapter(Context context, ArrayList<NewsComment> list,
			ShowSubmitCommListerner listerner, int messageType) {
		this.mContext = context;
		this.mList = list;
		this.mMessageType = messageType;
		this.mShowSubmitCommListerner = listerner;
		this.cbm = (ClipboardManager) this.mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		inflater = LayoutInflater.from(context);
		mUpMap = new HashMap<String, Boolean>();
	}

	public ArrayList<NewsComment> getList() {
		return mList;
	}

	public void setList(ArrayList<NewsComment> list) {
		this.mList = list;
	}

	public void setNoPop(boolean noPop) {
		this.mNoPop = noPop;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NewsComment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.cloudread_list_item_newscomment, null);
			holder.tvCommentHead = (TextView) convertView
					.findViewById(R.id.tv_comment_head);
			holder.imgUserIcon = (UserImageView) convertView
					.findViewById(R.id.img_newscomment_usericon);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_newscomment_username);
			holder.tvAddr = (TextView) convertView
					.findViewById(R.id.tv_newscomment_addr);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_newscomment_time);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tv_newscomment);
			holder.layoutComment = (LinearLayout) convertView
					.findViewById(R.id.layout_comment);
			holder.layoutFloor = (LinearLayout) convertView
					.findViewById(R.id.layout_newscomment_floors);
			convertView.setTag(holder);
		} else {
			// A recycled row still holds the floor box of the comment it showed before, so it is
			// cleared here; without that, floors would pile up across rebinds.
			holder = (ViewHolder) convertView.getTag();
			// remove all floor
			holder.layoutFloor.removeAllViews();
		}

		final NewsComment newsComment = mList.get(position);
		final NewsCommentDetail newsCommentDetail = newsComment
				.getNewsCommentDetail();


		// Type 0 shows the "hot comments" header and type 1 shows the "latest comments" header;
		// any other type, including the parser's default of -1, hides the header.
		if(newsComment.getCommentType()==0){
			holder.tvCommentHead.setVisibility(View.VISIBLE);
			holder.tvCommentHead.setText("热门评论");
		}else if(newsComment.getCommentType()==1){
			holder.tvCommentHead.setVisibility(View.VISIBLE);
			holder.tvCommentHead.setText("最新评论");
		}else{
			holder.tvCommentHead.setVisibility(View.GONE);
		}
		
		
		// init value
		holder.tvUsername.setText(newsCommentDetail.getNickName());
		holder.tvAddr.setText(newsCommentDetail.getIpInfo());
		// Right padding is added only when there is an address, so an empty address leaves no gap
		// before the time.
		if (TextUtils.isEmpty(newsCommentDetail.getIpInfo())) {
			holder.tvAddr.setPadding(0, 0, 0, 0);
		} else {
			holder.tvAddr.setPadding(0, 0, 10, 0);
		}
		String commentTime = getTime(newsCommentDetail.getCommentTime());
		holder.tvTime.setText(commentTime);
		holder.tvComment
				.setText(StringUtil.getComplexPicStr(mContext,
						newsCommentDetail.getContent(),
						holder.tvComment.getTextSize()));

		if ((mMessageType == 230) && !mNoPop) {
			holder.layoutComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A child position of -1 marks the top-level comment rather than a floor.
					showOptionsWindow(v, position, -1, newsCommentDetail);
				}

			});
		}

		// The author's ids are packed into a bundle with follower set to true and handed to the
		// avatar view together with the image URL.
		Bundle bundle = new Bundle();
		FollowInfo followInfo = new FollowInfo();
		followInfo.setUserId(newsCommentDetail.getUserId());
		followInfo.setUserName(newsCommentDetail.getUserName());
		followInfo.setNickName(newsCommentDetail.getNickName());
		bundle.putBoolean("follower", true);
		bundle.putSerializable("followInfo", followInfo);
		holder.imgUserIcon.setData(bundle);
		String imgUrl = newsCommentDetail.getUserImgUrl();
		holder.imgUserIcon.displayImage(imgUrl);
		ArrayList<NewsCommentDetail> newsCommentDetails = newsComment
				.getNewsCommentDetails();
		// Every quoted comment is passed in, with floorNum set to the list size, so the top floor
		// is the last entry.
		if (newsCommentDetails != null && newsCommentDetails.size() > 0) {
			holder.layoutFloor.addView(makeFloor(position,
					newsCommentDetails.size(), newsCommentDetails));
		}

		return convertView;
	}

	/**
	 * Turns an epoch-milliseconds string into a relative label. For example, an offset of 150,000
	 * ms gives 150000 / 60000 = 2 (integer division), so the label is "2分钟前". An empty input, or a
	 * string that Long.valueOf cannot parse, gives "".
	 */
	private String getTime(String commentTime) {
		String time = "";
		if (TextUtils.isEmpty(commentTime)) {
			time = "";
		} else {
			try {
				long times = Long.valueOf(commentTime);
				long timeOffset = System.currentTimeMillis() - times;
				if (timeOffset < ONE_MINUTE && timeOffset > 0) {
					time = "刚刚";
				} else if (timeOffset > ONE_MINUTE && timeOffset < ONE_HOUR) {
					time = String.valueOf(timeOffset / ONE_MINUTE) + "分钟前";
				} else if (timeOffset > ONE_HOUR && timeOffset < ONE_DAY) {
					time = String.valueOf(timeOffset / ONE_HOUR) + "小时前";
				} else {
					// An age of a day or more, and also a time in the future (a negative offset),
					// is shown as a date in the device's time zone.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					time = sdf.format(new Date(times));
				}
			} catch (Exception e) {
			}

		}
		return time;
	}

	/**
	 * the method to get floors
	 * 
	 * @param position
	 *            the group's position
	 * @param floorNum
	 *            the hopeing to return floor number
	 * @return return one group childs
	 */
	private LinearLayout makeFloor(final int position, final int floorNum,
			final ArrayList<NewsCommentDetail> newsCommentDetails) {
		final LinearLayout floors = new LinearLayout(mContext);
		floors.setOrientation(LinearLayout.VERTICAL);
		floors.setBackgroundResource(R.drawable.comment_frame);
		floors.setPadding(5, 5, 5, 5);

		int size = newsCommentDetails.size();

		// Builds the floors by recursion. Each call wraps the next lower floors in a new framed
		// box and adds its own floor below them, which gives the stacked-frame look. Example with
		// 3 quoted comments: floor 3 wraps makeFloor(2), which wraps makeFloor(1), and that last
		// call takes the flat branch. With 7 comments, size - 5 = 2, so floors 7 down to 3 each
		// get their own frame and floors 1 and 2 sit flat together in the innermost box; this caps
		// the nesting.
		if (((size < 5) && (floorNum > 1))
				|| ((size >= 5) && (floorNum > (size - 5)))) {
			final LinearLayout floor = makeEachFloor(position, floorNum,
					newsCommentDetails);
			floors.addView(makeFloor(position, floorNum - 1, newsCommentDetails));
			floors.addView(floor);

		} else {

			// Each floor is inserted at index 0, so the flat group ends up in ascending order. The
			// divider is shown on every floor except the highest-numbered one.
			for (int i = floorNum; i > 0; i--) {
				final LinearLayout floor = makeEachFloor(position, i,
						newsCommentDetails);
				if (i != floorNum) {
					floor.findViewById(R.id.divider_newscomment).setVisibility(
							View.VISIBLE);
				}
				floors.addView(floor, 0);
			}
		}

		return floors;
	}

	/**
	 * floorNum is 1-based: it is shown as the floor number, and floorNum - 1 is the index into
	 * newsCommentDetails.
	 */
	private LinearLayout makeEachFloor(final int position, int floorNum,
			final ArrayList<NewsCommentDetail> newsCommentDetails) {

		final LinearLayout floor = (LinearLayout) inflater.inflate(
				R.layout.cloudread_floor_item_newscomment, null);
		final NewsCommentDetail newsCommentDetail = newsCommentDetails
				.get(floorNum - 1);

		TextView tvFloorUsername = (TextView) floor
				.findViewById(R.id.tv_floor_newscomment_username);
		TextView tvFloorNumber = (TextView) floor
				.findViewById(R.id.tv_floor_newscomment_num);
		TextView tvFloorComment = (TextView) floor
				.findViewById(R.id.tv_floor_newscomment);

		tvFloorUsername.setText(newsCommentDetail.getNickName());
		String floorNumberStr = String.valueOf(floorNum);

		tvFloorNumber.setText(floorNumberStr);
		tvFloorComment.setText(StringUtil.getComplexPicStr(mContext,
				newsCommentDetail.getContent(), tvFloorComment.getTextSize()));
		
		// Zero-based index of the floor, passed through to the reply listener.
		final int childPosition = floorNum - 1;

		if ((mMessageType == 230) && !mNoPop) {
			floor.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!mScrollFlag) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							showOptionsWindow(floor, position, childPosition,
									newsCommentDetail);
						}
						// The whole gesture is consumed while not scrolling, because a view only
						// receives ACTION_UP if it consumed ACTION_DOWN. While scrolling the touch
						// is passed on.
						return true;
					}
					return false;
				}
			});
		}

		return floor;
	}

	/**
	 * Opens the upvote, reply and copy popup above v and records the comment's id in mCommentId.
	 */
	private void showOptionsWindow(View v, final int groupPosition,
			final int childPosition, final NewsCommentDetail newsCommentDetail) {

		mCommentId = newsCommentDetail.getCommentId();
		LogUtils.d(TAG, "cmmentId: " + mCommentId);
		View view = inflater
				.inflate(R.layout.cloudread_comment_options_pop, null);

		final PopupWindow pop = new PopupWindow(view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		pop.setFocusable(true);
		// A background drawable is set because PopupWindow relies on it to be dismissed by outside
		// touches and the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mCommentId = "";
			}
		});

		btUp = (Button) view.findViewById(R.id.bt_comment_up);
		tvAddOne = (TextView) view.findViewById(R.id.tv_add_one);
		Button btReply = (Button) view.findViewById(R.id.bt_comment_reply);
		Button btCopy = (Button) view.findViewById(R.id.bt_comment_copy);
		tvAddOne.setVisibility(View.INVISIBLE);
		// Upvoting is disabled when the comment has no id or was already upvoted in this adapter's
		// mUpMap. Replying needs only an id.
		if ((TextUtils.isEmpty(mCommentId))
				|| ((mUpMap != null) && (mUpMap.get(mCommentId) != null) && (mUpMap
						.get(mCommentId)))) {
			btUp.setEnabled(false);

		} else {
			btUp.setEnabled(true);
		}
		if ((TextUtils.isEmpty(mCommentId)) ) {
			btReply.setEnabled(false);
		}else{
			btReply.setEnabled(true);
		}
		
		String upAmount = String.valueOf(newsCommentDetail.getUpAmount());
		// Counts of 10,000 or more show as "9999+".
		if (newsCommentDetail.getUpAmount() >= 10000) {
			upAmount = "9999" + "+";
		}
		btUp.setText(upAmount
				+ mContext.getString(R.string.comment_up));
		btUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((mUpMap != null) && (mUpMap.get(mCommentId) != null)
						&& mUpMap.get(mCommentId)) {
				} else {
					// The comment is marked and the button disabled before the request starts, so
					// repeated taps send only one request; onPostExecute undoes this on failure.
					mUpMap.put(mCommentId, true);
					btUp.setEnabled(false);
					NewsCommentUpTask newsCommentTask = new NewsCommentUpTask(
							newsCommentDetail);
					newsCommentTask.execute();
				}
			}
		});

		btReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				// Dismissing the popup runs the dismiss listener, which empties mCommentId, so the
				// id is set again here, after dismiss, for the reply that follows.
				mCommentId = newsCommentDetail.getCommentId();
				if (mShowSubmitCommListerner != null) {
					mShowSubmitCommListerner.onShowSubmitComm(groupPosition,
							childPosition, mCommentId,
							newsCommentDetail.getNickName());
				}
			}
		});

		btCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				cbm.setText(newsCommentDetail.getContent());
				showToast(R.string.comment_copy_success);
			}
		});

		// The x offset is one sixth of the anchor's width, and the y offset lifts the popup above
		// the anchor. A height of 60 gives -240; a height of 100 gives -(150 + 40) = -190; a
		// height of 200 gives -240.
		int itemHeight = v.getHeight();
		if (itemHeight < 80) {
			pop.showAsDropDown(v, v.getWidth() / 6, -itemHeight * 4);
		} else if (itemHeight >= 80 && itemHeight < 150) {
			pop.showAsDropDown(v, v.getWidth() / 6,
					-(itemHeight * 3 / 2 + 40));
		} else {
			pop.showAsDropDown(v, v.getWidth() / 6, -(itemHeight + 40));
		}

	}

	public void setCommentId(String commentId) {
		this.mCommentId = commentId;
	}

	/**
	 * Floats the "+1" label upward by twice its own height while fading it. It is set to INVISIBLE
	 * right after the animation starts, so it is hidden once the animation ends.
	 */
	public void playAnim() {
		tvAddOne.setVisibility(View.VISIBLE);

		AnimationSet animationSet = new AnimationSet(false);

		TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -2);
		trans.setDuration(500);
		trans.setInterpolator(new AccelerateInterpolator(0.2f));

		AlphaAnimation al = new AlphaAnimation(1.9f, 0.2f);
		al.setDuration(500);

		animationSet.addAnimation(trans);
		animationSet.addAnimation(al);

		tvAddOne.startAnimation(animationSet);
		tvAddOne.setVisibility(View.INVISIBLE);
	}

	public String getCommentId() {
		return mCommentId;
	}

	class ViewHolder {
		UserImageView imgUserIcon;
		TextView tvUsername;
		TextView tvAddr;
		TextView tvTime;
		TextView tvComment;
		TextView tvCommentHead;  //热门评论 最新评论。
		LinearLayout layoutFloor;
		LinearLayout layoutComment;
	}
	/**
	 * 显示回复消息对话框的监听器
	 * 
	 */
	public interface ShowSubmitCommListerner {
		void onShowSubmitComm(int groupPosition, int childPosition,
				String commentId, String nickName);
	}

	/**
	 * Posts one upvote for a comment on a background thread. onPostExecute then updates the shared
	 * list and the current popup button on the main thread.
	 */
	class NewsCommentUpTask extends AsyncTask<Object, Object, Object> {
		private NewsCommentDetail newsCommDetail;
		private String newsId;
		private String commentId;

		public NewsCommentUpTask(NewsCommentDetail newsCommentDetail) {
			this.newsCommDetail = newsCommentDetail;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// newsId and commentId are saved in fields because onPostExecute needs them to find
			// the matching details and the mUpMap entry.
			newsId = String.valueOf(newsCommDetail.getNewsId());
			commentId = newsCommDetail.getCommentId();

			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("newsId", newsId));
				nameValuePairs
						.add(new BasicNameValuePair("commentId", commentId));

				// The response is parsed by NewsCommentUpParser into a NewsCommentUp.
				NewsCommentUp result = (NewsCommentUp) qm.doHttpRequest(
						"http://api.example/cloudapi/mbfront/commentUp.xhtm", nameValuePairs,
						new NewsCommentUpParser(), 2);
				return result;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any parse, request or I/O failure gives a null result, which onPostExecute treats as
			// a failure.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			NewsCommentUp newsCommentUp = ((NewsCommentUp) result);

			// Only code "200" counts as success. The button then shows the server's returned
			// count, which is not capped at 9999+.
			if ((newsCommentUp != null)
					&& newsCommentUp.getCode().equals(("200"))) {
				updateCommUpAmount(newsId, commentId,
						newsCommentUp.getContentCount());
				playAnim();
				btUp.setText(String.valueOf(newsCommentUp.getContentCount())
						+ mContext.getString(R.string.comment_up));
			
			} else {
				// On failure the server's description is shown when a response exists, and the
				// comment is unmarked and the button re-enabled so the user can try again.
				if (newsCommentUp != null) {
					showToast(newsCommentUp.getDescription());
				}
				mUpMap.remove(commentId);
				btUp.setEnabled(true);

			}
		}

		/**
		 * 刷新被赞评论值
		 */
		private void updateCommUpAmount(String newsId, String commentId,
				int commCount) {
			// The same comment can appear both as a top-level comment and as a floor quoted under
			// others, so every copy in mList gets the new count. The new count shows in the list
			// only when the rows are bound again.
			for (int i = 0; i < mList.size(); i++) {
				updateDetailAmount(newsId, commentId, commCount, mList.get(i)
						.getNewsCommentDetail());
				if (mList.get(i).getNewsCommentDetails() != null) {
					for (int j = 0; j < mList.get(i).getNewsCommentDetails()
							.size(); j++) {
						updateDetailAmount(newsId, commentId, commCount, mList
								.get(i).getNewsCommentDetails().get(j));
					}
				}

			}
		}

		/**
		 * 刷新被赞评论值
		 */
		private void updateDetailAmount(String newsId, String commentId,
				int commCount, NewsCommentDetail detail) {
			// newsId was built with String.valueOf, so the detail's id goes through String.valueOf
			// as well before the two are compared.
			if (newsId.equals(String.valueOf(detail.getNewsId()))
					&& commentId.equals(detail.getCommentId())) {
				detail.setUpAmount(commCount);
			}
		}

	}

	public void showToast(String description) {
		ToastUtil.showToast(description, Toast.LENGTH_LONG);
	}

	public void showToast(int resId) {
		showToast(mContext.getString(resId));
	}

	public void setScrollFlag(boolean scrollFlag) {
		this.mScrollFlag = scrollFlag;
	}
}
