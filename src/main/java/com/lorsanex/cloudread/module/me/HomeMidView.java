/*
 * Middle panel of shortcut entries for posting, uploading a picture, the collection, private
 * letters and notifications. Each entry opens its screen only when UserUtil reports a login and
 * opens the login screen otherwise. Two marks sit beside the private-letter and notification
 * entries; this class hides them on logout or when their entry is tapped. HomeFragment also looks
 * up tv_launch inside this view and handles that tap itself.
 */
package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.avatar.OperateChooseActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.news.CollectActivity;
import com.lorsanex.cloudread.module.onlinemessage.NewMessageActivity;
import com.lorsanex.cloudread.module.privateLetter.dialog.PLetterLettersListActivity;
import com.lorsanex.cloudread.module.weibo.dialog.SendWeiboActivity;
import com.lorsanex.cloudread.util.UserUtil;

public class HomeMidView extends LinearLayout implements View.OnClickListener {

	private TextView mblog;
	private TextView mUploadPic;
	private TextView mCollection;
	private TextView mSixin;
	private TextView messages;
	private ImageView mSixinMark;
	private ImageView messageMark;

	public HomeMidView(Context context) {
		super(context);
		init();
	}

	public HomeMidView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomeMidView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * All three constructors call this method, which inflates home_mid_layout directly into this
	 * LinearLayout so that the findViewById lookups below resolve against it.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_mid_layout, this);
		mblog = (TextView) findViewById(R.id.tv_send_mblog);
		mUploadPic = (TextView) findViewById(R.id.tv_upload_pic);
		mCollection = (TextView) findViewById(R.id.tv_collection);
		mSixin = (TextView) findViewById(R.id.tv_sixin);
		messages = (TextView) findViewById(R.id.tv_messages);
		mSixinMark = (ImageView) findViewById(R.id.iv_sixin_mark);
		messageMark = (ImageView) findViewById(R.id.iv_messages_mark);

		mblog.setOnClickListener(this);
		mUploadPic.setOnClickListener(this);
		mCollection.setOnClickListener(this);
		mSixin.setOnClickListener(this);
		messages.setOnClickListener(this);
	}

	public void update(UserInfo info) {

	}

	/**
	 * Hides both marks; the entries themselves stay clickable and redirect to the login screen
	 * while logged out.
	 */
	public void logout() {
		updateSixinMark(false);
		updateMessageMark(false);
	}

	private void updateSixinMark(boolean flag) {
		if (flag)
			mSixinMark.setVisibility(View.VISIBLE);
		else
			mSixinMark.setVisibility(View.INVISIBLE);
	}

	private void updateMessageMark(boolean flag) {
		if (flag)
			messageMark.setVisibility(View.VISIBLE);
		else
			messageMark.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any ids not listed here, including tv_launch, fall through and are ignored,
		// which leaves that tap to HomeFragment's own listener.
		switch (v.getId()) {
		case R.id.tv_send_mblog:
			// 发微博
			clickMblog();
			break;
		case R.id.tv_upload_pic:
			// 上传图片
			clickUploadPic();
			break;
		case R.id.tv_collection:
			// 我的收藏
			clickCollection();
			break;
		case R.id.tv_sixin:
			// 私信
			clickSixin();
			break;
		case R.id.tv_messages:
			// 通知
			clickMessage();
			break;
		}
	}

	private void clickMessage() {
		if (UserUtil.isLogged()) {
			// Passes the current user id as the "userId" extra and clears the notification mark
			// after the screen is started.
			Intent intent = new Intent(getContext(), NewMessageActivity.class);
			String userId = UserUtil.getUserId();
			intent.putExtra("userId", userId);
			getContext().startActivity(intent);
			updateMessageMark(false);
		} else {
			login();
		}
	}

	private void clickUploadPic() {
		if (UserUtil.isLogged()) {
			Intent intent = new Intent(getContext(),
					OperateChooseActivity.class);
			// The "fromAblum" extra is always set to true for this entry.
			intent.putExtra("fromAblum", true);
			getContext().startActivity(intent);
		} else {
			login();
		}
	}

	private void clickMblog() {
		if (UserUtil.isLogged()) {
			getContext().startActivity(
					new Intent(getContext(), SendWeiboActivity.class));
		} else {
			login();
		}
	}

	private void clickSixin() {
		if (UserUtil.isLogged()) {
			// The private-letter mark is cleared before the list opens, so it is already hidden
			// when the user comes back.
			updateSixinMark(false);
			getContext().startActivity(
					new Intent(getContext(), PLetterLettersListActivity.class));
		} else {
			login();
		}
	}

	private void clickCollection() {
		if (UserUtil.isLogged()) {
			getContext()
					.startActivity(
							new Intent().setClass(getContext(),
									CollectActivity.class));
		} else {
			login();
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		// This has the same behaviour as HomeHeaderView.login, opening the login activity from
		// this view's context.
		Intent intent = new Intent(this.getContext(), LoginActivityNew2.class);
		getContext().startActivity(intent);
	}

}
