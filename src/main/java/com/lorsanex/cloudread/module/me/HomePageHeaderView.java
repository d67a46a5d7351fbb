/*
 * Profile header that fills itself from a UserInfo passed to update() and decides whether the
 * profile is the logged-in user's own by comparing its id with the stored "userId". update() sets
 * mUserId, mFollowed, isFriend and mGroup, and onClick and the three AsyncTasks read them later.
 * So these actions act on whichever user was last passed to update(), and mUserId stays null until
 * update() gets a non-null info. Every click goes through onClick: it either opens an activity
 * with mUserId as the "userId" extra, or, once the stored login flag is set, runs a follow,
 * unfollow or add-friend request. Each request runs on a background thread, and its onPostExecute
 * then redraws the matching button on the UI thread.
 */
package com.lorsanex.cloudread.module.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.Friend.adapter.MyAttentionProcessor;
import com.lorsanex.cloudread.module.Friend.dialog.AttentionAttendMeActivity;
import com.lorsanex.cloudread.module.Friend.dialog.AttentionMyAttentionActivity;
import com.lorsanex.cloudread.module.Friend.dialog.FriendGroupDialog;
import com.lorsanex.cloudread.module.avatar.OperateChooseActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.me.myInfo.XuanMyInfoActivity;
import com.lorsanex.cloudread.module.news.parser.NewMsg;
import com.lorsanex.cloudread.module.news.parser.NewMsgParser;
import com.lorsanex.cloudread.module.onlinemessage.NewMessageActivity;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomePageHeaderView extends RelativeLayout implements
		View.OnClickListener {

	private TextView mTvName;
	private TextView mTvSign;
	private ImageView mUserIcon;
	private ImageView mBackground;
	private RelativeLayout mBottomMenu;
	private TextView mUserFollow;
	private TextView mFollowUser;
	/**
	 * 加好友
	 */
	private TextView mTvFriend;
	/**
	 * 关注
	 */
	private TextView mTvFollow;
	private TextView mUserMsg;
	/**
	 * Id of the profile being shown, taken from the last update(). It is sent as the target of
	 * every request and passed to every activity that startAct opens.
	 */
	private String mUserId;
	/**
	 * True only when the last update() got type code "1" or a FollowedTask succeeded, and false
	 * after a successful UnFollowTask. onClick uses it to choose between confirming an unfollow
	 * and starting a follow.
	 */
	private boolean mFollowed;
	/**
	 * Set only by update(). When true, a click on the friend button opens the group dialog instead
	 * of sending a friend request.
	 */
	private boolean isFriend;
	/** 界面作用类型，true他人，false我 */
	private boolean mIsOtherUser = false;
	private FollowedTask mFollowedTask;
	private RoundTransformation mRound;
	private AddFriendTask mAddFriendTask;
	private UnFollowTask mUnFollowTask;
	private String mUserName;
	/**
	 * Comma-separated group names for this friend. Only the first name is shown on the friend
	 * button, and the whole string is handed to the group dialog.
	 */
	private String mGroup;
	private View mMenuView;

	public HomePageHeaderView(Context context) {
		super(context);
		init();
	}

	public HomePageHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomePageHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view, so the findViewById calls below look up its
		// children.
		inflater.inflate(R.layout.homepage_header_view, this);
		// One transformation is built here and reused for every avatar load in update().
		mRound = new RoundTransformation(0xffcccccc, 2, true);
		mTvName = (TextView) findViewById(R.id.textview_homepage_info_name);
		mTvSign = (TextView) findViewById(R.id.textview_homepage_info_sign);
		mUserIcon = (ImageView) findViewById(R.id.imageview_homepage_info_icon);
		mBackground = (ImageView) findViewById(R.id.imageview_homepage_bg);
		mBottomMenu = (RelativeLayout) findViewById(R.id.homepage_bottom_message);

		mUserFollow = (TextView) findViewById(R.id.textview_user_follow);
		mFollowUser = (TextView) findViewById(R.id.textview_follow_user);
		mUserMsg = (TextView) findViewById(R.id.textview_user_message);
		mTvFollow = (TextView) findViewById(R.id.textview_homepage_follow);
		mTvFriend = (TextView) findViewById(R.id.textview_homepage_friend);
		mMenuView = findViewById(R.id.view_homepage_interactive);
		mUserIcon.setOnClickListener(this);
		mUserFollow.setOnClickListener(this);
		mFollowUser.setOnClickListener(this);
		mUserMsg.setOnClickListener(this);
		mTvFollow.setOnClickListener(this);
		mTvFriend.setOnClickListener(this);
		mBackground.setOnClickListener(this);
	}

	/**
	 * A null info leaves every field and view as it was.
	 */
	public void update(UserInfo info) {
		if (info != null) {
			mUserId = info.getUserId();
			mUserName = info.getUserName();
			isFriend = info.isFriend();
			mGroup = info.getPerFriendGroup();
			String typecode = info.getTypeCode();
			String id = SharedPreferencesUtil.readString("userId", "");
			// The profile counts as the viewer's own when it has no id or its id matches the
			// stored one. Only another user's profile shows the message bar and the follow/friend
			// controls. INVISIBLE hides them but keeps their space in the layout.
			if (TextUtils.isEmpty(mUserId) || id.equals(mUserId)) {
				mIsOtherUser = false;
				mBottomMenu.setVisibility(View.INVISIBLE);
				mMenuView.setVisibility(View.INVISIBLE);
			} else {
				mIsOtherUser = true;
				mBottomMenu.setVisibility(View.VISIBLE);
				mMenuView.setVisibility(View.VISIBLE);
			}
			String nickName = info.getNickName();
			// An empty nickname or signature keeps whatever text the view already shows.
			if (!TextUtils.isEmpty(nickName)) {
				mTvName.setText(nickName);
			}
			SpannableString signature = showSign(info.getSignature(), mTvSign
					.getTextSize());
			if (!TextUtils.isEmpty(signature)) {
				mTvSign.setText(signature);
			}
			mFollowUser.setText(getResources().getString(R.string.follow_ta)
					+ " " + info.getFollowUserCount());
			mUserFollow.setText(getResources().getString(R.string.ta_followed)
					+ " " + info.getUserfollowCount());
			// Only the exact code "1" counts as followed. For example, "0", an empty string or
			// null all give mFollowed = false.
			if (!TextUtils.isEmpty(typecode) && typecode.equals("1")) {
				mFollowed = true;
			} else {
				mFollowed = false;
			}
			setFriendState(isFriend, info.getPerFriendGroup());
			setFollowState(mFollowed);
			// An image is requested only when its URL is non-empty. The default drawable shows
			// while loading and replaces a failed load.
			if (!TextUtils.isEmpty(info.getOperPic())) {
				Picasso.with(getContext()).load(info.getOperPic())
						.placeholder(R.drawable.user_icon_default)
						.error(R.drawable.user_icon_default).transform(mRound)
						.fit().into(mUserIcon);
			}
			if (!TextUtils.isEmpty(info.getBgImg())) {
				Picasso.with(getContext()).load(info.getBgImg())
						.placeholder(R.drawable.bg_homepage_default)
						.error(R.drawable.bg_homepage_default).fit()
						.into(mBackground);
			}
		}
	}

	/**
	 * Followed shows a red "cancel follow" button. Not followed shows a green "follow" button.
	 */
	private void setFollowState(boolean follow) {
		if (follow) {
			mTvFollow.setText(getContext().getString(R.string.cancel_follow));
			mTvFollow.setBackgroundResource(R.drawable.btn_red);
			mTvFollow.setTextColor(getResources().getColor(
					R.color.homepage_red_text));
		} else {
			mTvFollow.setText(getContext().getString(R.string.follow));
			mTvFollow.setBackgroundResource(R.drawable.btn_green);
			mTvFollow.setTextColor(getResources().getColor(
					R.color.homepage_green_text));
		}
	}

	/**
	 * A friend's button shows the first group name instead of a label, in red. A non-friend's
	 * button shows the blue "add friend" label.
	 */
	private void setFriendState(boolean isFriend, String groupName) {
		if (isFriend) {
			mTvFriend.setText(getFirstGroup(groupName));
			mTvFriend.setBackgroundResource(R.drawable.btn_red);
			mTvFriend.setTextColor(getResources().getColor(
					R.color.homepage_red_text));
		} else {
			mTvFriend.setText(getContext().getString(R.string.add_friend));
			mTvFriend.setBackgroundResource(R.drawable.btn_blue);
			mTvFriend.setTextColor(getResources().getColor(
					R.color.homepage_blue_text));
		}
	}

	/**
	 * Returns the text before the first comma. For example, "Family,Work" gives "Family". An empty
	 * or null group gives "". The length check matters for input like ",": split drops trailing
	 * empty strings, so the array has length 0 and "" is returned.
	 */
	private String getFirstGroup(String group) {
		String s = "";
		if (TextUtils.isEmpty(group)) {
			s = "";
		} else {
			String[] allgroups = group.split(",");
			if (allgroups != null && allgroups.length > 0) {
				s = allgroups[0];
			}
		}
		return s;
	}

	/**
	 * Returns null for an empty signature, and update() reads that as empty, so the old text
	 * stays. Otherwise the result comes from StringUtil.getComplexPicStr2, which is given the sign
	 * view's text size.
	 */
	private SpannableString showSign(String s, float size) {
		SpannableString sp = null;
		if (!TextUtils.isEmpty(s)) {
			sp = new SpannableString(s);
			sp = StringUtil.getComplexPicStr2(getContext(), s, size);
		}
		return sp;
	}

	/**
	 * Every navigation from this header passes the shown profile's id under the "userId" key.
	 */
	private void startAct(Class<?> cls) {
		Intent it = new Intent(getContext(), cls);
		it.putExtra("userId", mUserId);
		getContext().startActivity(it);
	}

	/**
	 * Only the positive button starts an UnFollowTask. The negative button just dismisses, and
	 * mFollowed is left unchanged.
	 */
	private void showFollowDialog() {
		new AlertDialog.Builder(getContext())
				.setMessage("确定取消关注？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mUnFollowTask = new UnFollowTask();
								mUnFollowTask.execute();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	private void showFriendDialog() {
		FriendGroupDialog dialog = FriendGroupDialog.getInstance(getContext());
		// The dialog gets the user's name and the current groups. Its callback stores the chosen
		// groups in mGroup and shows the first one on the button.
		dialog.setData(mUserName, mGroup);
		dialog.setOnRequestListener(new FriendGroupDialog.OnRequestListener() {
			@Override
			public void getGroupName(String name) {
				mGroup = name;
				mTvFriend.setText(getFirstGroup(mGroup));
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar opens the info screen for both own and other users' profiles.
		case R.id.imageview_homepage_info_icon:
			startAct(XuanMyInfoActivity.class);
			break;
		case R.id.imageview_homepage_bg:
			// Only the viewer's own background can be tapped to change it.
			if (!mIsOtherUser) {
				startAct(OperateChooseActivity.class);
			}
			break;
		case R.id.textview_homepage_friend:
			// Without the login flag, this opens the login screen and the friend action is
			// dropped.
			if (!SharedPreferencesUtil.readBoolean("loginFlag", false)) {
				startAct(LoginActivityNew2.class);
			} else {
				// 已添加好友，点击进行修改分组的弹出框
				if (isFriend) {
					showFriendDialog();
				} else {
					// 加好友
					mAddFriendTask = new AddFriendTask();
					mAddFriendTask.execute();
				}
			}
			break;
		case R.id.textview_homepage_follow:
			// Follow needs the same login check before any request is sent.
			if (!SharedPreferencesUtil.readBoolean("loginFlag", false)) {
				startAct(LoginActivityNew2.class);
			} else {
				if (mFollowed) {
					showFollowDialog();
				} else {
					// 去关注
					mFollowedTask = new FollowedTask();
					mFollowedTask.execute();
				}
			}
			break;
		case R.id.textview_user_follow:
			// 我关注的
			startAct(AttentionMyAttentionActivity.class);
			break;
		case R.id.textview_follow_user:
			// 关注我的
			startAct(AttentionAttendMeActivity.class);
			break;
		case R.id.textview_user_message:
			startAct(NewMessageActivity.class);
			break;
		}
	}

	/**
	 * 添加好友
	 * 
	 */
	class AddFriendTask extends AsyncTask<String, Void, ReturnMessage> {

		/**
		 * Sends mUserId as "targetUserId". Any exception is printed and leaves the result null,
		 * which onPostExecute reports as a failure.
		 */
		@Override
		protected ReturnMessage doInBackground(String... params) {
			ReturnMessage result = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				String url = "http://api.example/cloudapi/mbfront/makeFriend.xhtm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("targetUserId",
						mUserId));
				result = (ReturnMessage) qm.doHttpRequest(url, nameValueParams,
						new ReturnMessageParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only the code "200" counts as success. The button then shows an
				// awaiting-verification label and is disabled so the same request can't be sent
				// again.
				if (result.getCode().equals("200")) {
					mTvFriend.setText(getContext().getString(R.string.await_verification));
					mTvFriend.setEnabled(false);
					ToastUtil.showToast(getContext().getString(R.string.send_request_successed));
				} else {
					ToastUtil.showToast(getContext().getString(R.string.send_request_failed));
				}
			} else {
				ToastUtil.showToast(getContext().getString(R.string.send_request_failed));
			}
		}
	}

	/**
	 * 关注用户
	 * 
	 */
	class FollowedTask extends AsyncTask<String, Void, NewMsg> {

		/**
		 * Sends mUserId as "targetuid" with an empty "remark". An exception gives a null result,
		 * and onPostExecute reports that as a failure.
		 */
		@Override
		protected NewMsg doInBackground(String... params) {
			NewMsg result = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				String url = "http://api.example/cloudapi/mbfront/createfollow.xhtm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("targetuid", mUserId));
				nameValueParams.add(new BasicNameValuePair("remark", ""));
				result = (NewMsg) qm.doHttpRequest(url, nameValueParams,
						new NewMsgParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NewMsg result) {
			super.onPostExecute(result);
			if (result != null) {
				// The reply counts as success only when its content is exactly "true". Then the
				// button turns into the red cancel state.
				if (result.getContent().equals("true")) {
					// 更新state
					mFollowed = true;
					setFollowState(mFollowed);
				} else {
					ToastUtil.showToast(getContext().getString(R.string.follow_failed));
				}
			} else {
				ToastUtil.showToast(getContext().getString(R.string.follow_failed));
			}
		}
	}

	/**
	 * 取消关注
	 * 
	 */
	class UnFollowTask extends AsyncTask<String, Void, NewMsg> {

		/**
		 * Sends the same "targetuid" parameter as a follow request, with no remark.
		 */
		@Override
		protected NewMsg doInBackground(String... params) {
			NewMsg result = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			try {
				String url = "http://api.example/cloudapi/mbfront/deletefollow.xhtm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("targetuid", mUserId));
				result = (NewMsg) qm.doHttpRequest(url, nameValueParams,
						new NewMsgParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NewMsg result) {
			super.onPostExecute(result);
			if (result != null) {
				// On success, the button turns green. The shared attention processor is then
				// pointed at the logged-in user's id, its data is loaded, and this profile's id is
				// deleted from it, in that order.
				if (result.getContent().equals("true")) {
					// 更新state
					mFollowed = false;
					setFollowState(mFollowed);
					// the user's posts leave the follow feed
					MyAttentionProcessor processor = MyAttentionProcessor.getInstance(getContext());
					processor.setHostId(SharedPreferencesUtil.readString("userId", ""));
					processor.initBaseData();
					processor.deleteData(mUserId);
				} else {
					ToastUtil.showToast(getContext().getString(R.string.unfollow_failed));
				}
			} else {
				ToastUtil.showToast(getContext().getString(R.string.unfollow_failed));
			}
		}
	}
}
