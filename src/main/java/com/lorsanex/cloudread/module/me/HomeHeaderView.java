/*
 * Header panel with two states, logged-in and logged-out, that also routes taps to other screens.
 * update shows the social counters and signature, sets the button to its sign-in text, and copies
 * fields only from a non-null info. logout hides those parts and restores the default texts, icon
 * and message mark. The icon, message and login-button taps check UserUtil.isLogged at tap time
 * and fall back to the login screen; the setting entry and the three social entries open their
 * screens directly.
 */
package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.Friend.dialog.AttentionAttendMeActivity;
import com.lorsanex.cloudread.module.Friend.dialog.AttentionMyAttentionActivity;
import com.lorsanex.cloudread.module.Friend.dialog.FriendFriendsListActivity;
import com.lorsanex.cloudread.module.Message.dialog.FriendMessageActivity;
import com.lorsanex.cloudread.module.footprint.SignLocationActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.me.myInfo.XuanMyInfoActivity;
import com.lorsanex.cloudread.module.setting.SettingsActivity;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.UserUtil;

public class HomeHeaderView extends LinearLayout implements View.OnClickListener {

	private TextView message;
	/**
	 * Unread-message dot, made visible only through update with a true isHasMsg and hidden again
	 * by logout or a tap on the messages entry.
	 */
	private ImageView messageMark;
	private TextView mSetting;
	private ImageView mIcon;
	private TextView mUserName;
	private TextView mSignature;
	private TextView myFollowed;
	private TextView mFriends;
	private TextView mFollowMe;
	private Button mBtnLogin;
	/**
	 * Container for the three social counters; it is visible only in the logged-in state.
	 */
	private View mSocialView;

	public HomeHeaderView(Context context) {
		super(context);
		init();
	}

	public HomeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomeHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * All three constructors call this method, which inflates home_header_layout into this view
	 * itself so that findViewById reaches the header's children. HomeFragment also finds iv_icon,
	 * home_loading_bar and linear through this view.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_header_layout, this);
		mIcon = (ImageView) findViewById(R.id.iv_icon);
		message = (TextView) findViewById(R.id.tv_message);
		mSetting = (TextView) findViewById(R.id.tv_setting);
		mUserName = (TextView) findViewById(R.id.tv_name);
		mSignature = (TextView) findViewById(R.id.tv_signature);
		myFollowed = (TextView) findViewById(R.id.tv_my_followed);
		mFriends = (TextView) findViewById(R.id.tv_friends);
		mFollowMe = (TextView) findViewById(R.id.tv_follow_me);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		messageMark = (ImageView) findViewById(R.id.iv_message_mark);
		mSocialView = findViewById(R.id.layout_home_social);

		mBtnLogin.setOnClickListener(this);
		message.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mIcon.setOnClickListener(this);
		findViewById(R.id.layout_my_followed).setOnClickListener(this);
		findViewById(R.id.layout_friends).setOnClickListener(this);
		findViewById(R.id.layout_follow_me).setOnClickListener(this);
	}

	public void update(UserInfo info) {
		// The button margin, button text and visibility changes run even when info is null, which
		// lets HomeFragment switch states before any data exists.
		LayoutParams params = (LayoutParams) mBtnLogin.getLayoutParams();
		int top = getContext().getResources().getDimensionPixelSize(
				R.dimen.home_sign_button_margin);
		params.topMargin = top;
		mBtnLogin.setLayoutParams(params);
		mBtnLogin.setText(getContext().getString(R.string.home_sign_in));
		mSocialView.setVisibility(View.VISIBLE);
		mSignature.setVisibility(View.VISIBLE);
		if (info != null) {
			myFollowed.setText(info.getUserfollowCount());
			mFriends.setText(info.getFriendCount());
			mFollowMe.setText(info.getFollowUserCount());
			updateMessage(info.isHasMsg());

			String userName = info.getUserName();
			// An empty name or signature keeps the text already shown instead of blanking the
			// field.
			if (!TextUtils.isEmpty(userName)) {
				mUserName.setText(userName);
			}

			String signature = info.getSignature();
			if (!TextUtils.isEmpty(signature)) {
				float size = mSignature.getTextSize();
				mSignature.setText(showSign(signature, size));
			}

			updateIcon(info.getOperPic());
		}
	}

	public void logout() {
		mSocialView.setVisibility(View.GONE);
		mSignature.setVisibility(View.GONE);
		mBtnLogin.setText(getContext().getString(R.string.home_login));
		mUserName.setText(getContext().getString(R.string.home_welcome));
		mSignature.setText("");
		mIcon.setImageResource(R.drawable.user_icon_default);
		updateMessage(false);
		LayoutParams params = (LayoutParams) mBtnLogin.getLayoutParams();
		int top = getContext().getResources().getDimensionPixelSize(
				R.dimen.home_login_button_margin);
		params.topMargin = top;
		mBtnLogin.setLayoutParams(params);
	}

	private void updateIcon(String url) {
		// An empty url leaves the current image; otherwise Picasso shows the default icon while
		// loading and on error, then fits the rounded result to the ImageView's size.
		if (!TextUtils.isEmpty(url)) {
			
			RoundTransformation round=new RoundTransformation(Color.parseColor("#00A3A3A3"), 2,true);
			Picasso.with(getContext()).load(url)
					.placeholder(R.drawable.user_icon_default).error(R.drawable.user_icon_default)
					.transform(round).fit().into(mIcon);
		}
	}

	private void updateMessage(boolean flag) {
		if (flag)
			messageMark.setVisibility(View.VISIBLE);
		else
			messageMark.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示个性签名
	 */
	private SpannableString showSign(String sign, float size) {
		SpannableString ss = null;
		// Returns null for an empty signature; otherwise the text comes from
		// StringUtil.getComplexPicStr2, which is given the TextView's text size.
		if (!TextUtils.isEmpty(sign)) {
			ss = new SpannableString(sign);
			ss = StringUtil.getComplexPicStr2(getContext(), sign, size);
		}
		return ss;
	}

	/**
	 * The same button means sign-in when logged in and login otherwise, matching the text that
	 * update and logout set on it.
	 */
	private void clickLoginButton() {
		if (UserUtil.isLogged()) {
			getContext().startActivity(
					new Intent(getContext(), SignLocationActivity.class));
		} else {
			login();
		}
	}

	private void clickUserIcon() {
		if (UserUtil.isLogged()) {
			String userId = UserUtil.getUserId();
			Intent intent = new Intent(getContext(), XuanMyInfoActivity.class);
			intent.putExtra("userId", userId);
			getContext().startActivity(intent);
		} else {
			login();
		}
	}

	private void clickMessage() {
		if (UserUtil.isLogged()) {
			Intent intent = new Intent(getContext(), FriendMessageActivity.class);
			getContext().startActivity(intent);
			// The unread dot is cleared as soon as the message screen is opened and reappears only
			// if a later update reports isHasMsg.
			updateMessage(false);
		} else {
			login();
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		Intent intent = new Intent(this.getContext(), LoginActivityNew2.class);
		getContext().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each tap opens a new activity from this view's context; clicks from any ids not listed
		// here are ignored.
		switch (v.getId()) {
		case R.id.btn_login:
			clickLoginButton();
			break;
		case R.id.tv_message:
			// 消息
			clickMessage();
			break;
		case R.id.iv_icon:
			// 显示我的个人信息
			clickUserIcon();
			break;
		case R.id.tv_setting:
			// 设置
			getContext().startActivity(
					new Intent(getContext(), SettingsActivity.class));
			break;
		case R.id.layout_my_followed:
			// 我关注的用户
			getContext()
					.startActivity(
							new Intent(getContext(),
									AttentionMyAttentionActivity.class));
			break;
		case R.id.layout_friends:
			// 好友
			getContext().startActivity(
					new Intent(getContext(), FriendFriendsListActivity.class));
			break;
		case R.id.layout_follow_me:
			// 关注我的用户
			getContext().startActivity(
					new Intent(getContext(), AttentionAttendMeActivity.class));
			break;
		}
	}
}
