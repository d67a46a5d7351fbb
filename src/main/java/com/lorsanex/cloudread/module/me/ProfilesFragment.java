/*
 * Builds the "me" tab and shows one of two layouts depending on the stored login flag: a login
 * prompt, or the profile layout. When logged in, getUserInfoFromNet starts two requests for the
 * stored user id, and their callbacks fill the profile views and the three recent-avatar slots.
 * Every clickable view is routed through the single onClick switch. The top-right button opens and
 * closes the AnimateView panel. onActivityResult reloads the data after a login or after the info
 * editor returns.
 */
package com.lorsanex.cloudread.module.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.lottery.LotteryActivity;
import com.lorsanex.cloudread.module.Friend.dialog.FriendFriendsListActivity;
import com.lorsanex.cloudread.module.Message.dialog.FriendMessageActivity;
import com.lorsanex.cloudread.module.follow.dialog.FollowNewActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.me.myInfo.XuanMyInfoActivity;
import com.lorsanex.cloudread.module.onlinemessage.NewMessageActivity;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.List;

public class ProfilesFragment extends Fragment implements View.OnClickListener{

	/**
	 * Shown when the stored login flag is true or after a successful login; its rows are the click
	 * targets handled in onClick.
	 */
	private View mNomalLayout;
	/**
	 * Panel toggled by the top-right button; its visibility is the state that onOperatorPlusClick
	 * branches on.
	 */
	private AnimateView mAnimateView;
	/**
	 * Top-right button; it gets its click listener only after user info loads, and its icon
	 * switches between plus and x.
	 */
	private ImageButton mOperatorBT;
	/**
	 * Shown instead of mNomalLayout when not logged in; only one of the two is visible at a time.
	 */
	private View mLoginLayout;
	private ImageView mLoginBtn;
	private ImageView mUserAvatarIV;
	private TextView mUserNameTV;
	private TextView mUserMemoTV;
	private TextView mPointsTV;
	/**
	 * Three slots for recent avatars, filled in reverse order by fillRecentView.
	 */
	private ImageView mRecentIV1;
	private ImageView mRecentIV2;
	private ImageView mRecentIV3;
	/**
	 * Assigned first in onCreateView because both fill methods load their images through it.
	 */
	private Picasso mImageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mImageLoader = Picasso.with(getActivity());
		View layout = inflater.inflate(R.layout.activity_profiles, null);
		View titleLayout = layout.findViewById(R.id.title_layout);
		View leftButton = titleLayout.findViewById(R.id.left_top_button);
		// INVISIBLE rather than GONE, so the hidden button still takes up its space in the title
		// bar.
		leftButton.setVisibility(View.INVISIBLE);
		TextView title = (TextView) layout.findViewById(R.id.top_title);
		title.setText("我");

		mAnimateView = (AnimateView) layout.findViewById(R.id.profiles_animateview);
		mLoginLayout = layout.findViewById(R.id.profiles_login_layout);
		mNomalLayout = layout.findViewById(R.id.profiles_nomal_layout);
		
		mNomalLayout.findViewById(R.id.profiles_userinfo_layout).setOnClickListener(this);
		mNomalLayout.findViewById(R.id.profiles_homepage_layout).setOnClickListener(this);
		mNomalLayout.findViewById(R.id.profiles_friends_layout).setOnClickListener(this);
		mNomalLayout.findViewById(R.id.profiles_notice_layout).setOnClickListener(this);
		mNomalLayout.findViewById(R.id.profiles_message_layout).setOnClickListener(this);
		mNomalLayout.findViewById(R.id.profiles_attention_layout).setOnClickListener(this);
		mNomalLayout.findViewById(R.id.profiles_points_layout).setOnClickListener(this);
		mPointsTV = (TextView) mNomalLayout.findViewById(R.id.profiles_points_tv);
		mRecentIV1 = (ImageView)mNomalLayout.findViewById(R.id.profiles_recent_iv_1);
		mRecentIV2 = (ImageView)mNomalLayout.findViewById(R.id.profiles_recent_iv_2);
		mRecentIV3 = (ImageView)mNomalLayout.findViewById(R.id.profiles_recent_iv_3);

		mOperatorBT = (ImageButton) layout.findViewById(R.id.right_top_button);
		
		mUserAvatarIV = (ImageView) layout.findViewById(R.id.profiles_avatar);
		mUserNameTV = (TextView) layout.findViewById(R.id.profiles_name);
		mUserMemoTV = (TextView) layout.findViewById(R.id.profiles_memo);
		
		// When the panel finishes leaving, it is hidden and the animation that setFillAfter kept
		// on the button is cleared, so the plus icon is drawn without the leftover transform.
		mAnimateView.setAnimateListener(new AnimateView.AnimateViewListener() {
			
			@Override
			public void onAnimateOutFinished() {
				// Acts only while the panel is still visible; once it is GONE, a further finish
				// callback does nothing.
				if(mAnimateView.getVisibility()==View.VISIBLE){
					mAnimateView.setVisibility(View.GONE);
					mOperatorBT.clearAnimation();
					
					mOperatorBT.setImageResource(R.drawable.operator_plus);
				}
			}
			
			@Override
			public void onAnimateInFinished() {
			}
		});

		// All views must be looked up before this point, because the callbacks started by
		// getUserInfoFromNet write into them.
		boolean logined = SharedPreferencesUtil.readBoolean("loginFlag", false);
		if(logined){
			mLoginLayout.setVisibility(View.GONE);
			mNomalLayout.setVisibility(View.VISIBLE);
			getUserInfoFromNet();
		}else{
			mLoginLayout.setVisibility(View.VISIBLE);
			mNomalLayout.setVisibility(View.GONE);
			genLoginView();
		}
		
		return layout;
	}
	
	/**
	 * Starts two independent requests for the same user id, one for profile info and one for
	 * recent avatars; they may finish in either order, and each callback fills only its own views.
	 */
	private void getUserInfoFromNet() {
		// Falls back to an empty string when no id is stored, and that value is still sent as
		// targetUserId.
		String userID = SharedPreferencesUtil.readString("userId", "");
		UserInfoTask task = new UserInfoTask(userID, new RequestCallback<UserInfo>() {

			@Override
			public void onTaskSucceed(int code, UserInfo userInfo) {
				mOperatorBT.setImageResource(R.drawable.operator_plus);
				// The operator button only becomes clickable here, so the panel cannot be opened
				// until profile info has loaded at least once.
				mOperatorBT.setOnClickListener(ProfilesFragment.this);
				fillUserInfoView(userInfo);
			}

			@Override
			public void onTaskErr(Exception error) {
				// On failure only the memo line changes; name, avatar and points keep whatever
				// they showed before.
				mUserMemoTV.setText("加载个人信息失败，请检查网络");
			}
		});
		task.execute();
		
		SimpRecentTask simpTask = new SimpRecentTask(userID, new RequestCallback<SimpRecent>() {

			@Override
			public void onTaskSucceed(int errCode, SimpRecent simpRecent) {
				fillRecentView(simpRecent);
			}

			@Override
			public void onTaskErr(Exception e) {
				
			}
		});
		simpTask.execute();
	}
	
	/**
	 * A null user leaves all views unchanged. An empty avatar URL skips the load, so the image
	 * view keeps its current picture; a failed load shows the default icon.
	 */
	private void fillUserInfoView(UserInfo user){
		if (user != null) {
			String avatar = user.getOperPic();
			if (!TextUtils.isEmpty(avatar)) {
				mImageLoader
						.load(avatar)
						.placeholder(R.drawable.user_icon_default)
						.error(R.drawable.user_icon_default)
						.fit()
						.transform(
								new RoundTransformation(Color
										.parseColor("#00A3A3A3"), 3, true))
						.into(mUserAvatarIV);
			}
			mUserNameTV.setText(user.getUserName());
			// The signature is passed to StringUtil together with the memo's text size, and the
			// returned value becomes the memo text.
			mUserMemoTV.setText(StringUtil.getComplexPicStr2(getActivity(), user.getSignature(), mUserMemoTV.getTextSize()));
			
			// userPoints is a String, so setText shows it as text; an int passed here would be
			// taken as a resource id.
			mPointsTV.setText(user.getUserPoints());
		}
	}
	
	/**
	 * Only the first three avatars are used, in reverse slot order: with avatars [a, b], a goes to
	 * mRecentIV3 and b to mRecentIV2, while mRecentIV1 keeps its image. An empty entry leaves its
	 * slot untouched.
	 */
	private void fillRecentView(SimpRecent response){
		List<String> avatars = response.mAvatars;
		for (int i = 0; i < avatars.size(); i++) {
			String avatar = avatars.get(i);
			switch (i) {
			case 0:
				if (!TextUtils.isEmpty(avatar)) {
					mImageLoader
							.load(avatar)
							.centerInside()
							.resize(200, 200)
							.transform(
									new RoundTransformation(Color
											.parseColor("#00A3A3A3"), 3,
											true)).into(mRecentIV3);
				}
				break;
			case 1:
				if (!TextUtils.isEmpty(avatar)) {
					mImageLoader
							.load(avatar)
							.centerInside()
							.resize(200, 200)
							.transform(
									new RoundTransformation(Color
											.parseColor("#00A3A3A3"), 3,
											true)).into(mRecentIV2);
				}
				break;
			case 2:
				if (!TextUtils.isEmpty(avatar)) {
					mImageLoader
							.load(avatar)
							.centerInside()
							.resize(200, 200)
							.transform(
									new RoundTransformation(Color
											.parseColor("#00A3A3A3"), 3,
											true)).into(mRecentIV1);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * One Animation object is started on all six views, so they play it together; this is also the
	 * only place the login button gets a click listener.
	 */
	private void genLoginView(){
		Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.center_scale_2);
		mLoginLayout.findViewById(R.id.profiles_blue_im).startAnimation(an);
		mLoginLayout.findViewById(R.id.profiles_homepages_im).startAnimation(an);
		mLoginLayout.findViewById(R.id.profiles_notice_im).startAnimation(an);
		mLoginLayout.findViewById(R.id.profiles_message_im).startAnimation(an);
		mLoginLayout.findViewById(R.id.profiles_friends_im).startAnimation(an);
		mLoginBtn = (ImageView) mLoginLayout.findViewById(R.id.profiles_login_btn);
		mLoginBtn.startAnimation(an);
		mLoginBtn.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 500 comes from onLoginClick. Result code 101 from that screen switches to
		// the profile layout and loads the data, because onCreateView loaded it only when the flag
		// was already set.
		if(101 == resultCode && 500 == requestCode){
			mLoginLayout.setVisibility(View.GONE);
			mNomalLayout.setVisibility(View.VISIBLE);
			getUserInfoFromNet();
		} else if(REQUEST_CODE_INFOEDIT == requestCode && Activity.RESULT_OK == resultCode){
			getUserInfoFromNet();
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves every clickable view; ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.profiles_login_btn:
			onLoginClick();
			break;
		case R.id.profiles_userinfo_layout:
			onInfoLayoutClick();
			break;
		case R.id.profiles_homepage_layout:
			onHomePageClick();
			break;
		case R.id.profiles_friends_layout:
			onFriendsClick();
			break;
		case R.id.profiles_notice_layout:
			onNoticeClick();
			break;
		case R.id.profiles_message_layout:
			onMessageClick();
			break;
		case R.id.profiles_attention_layout:
			onRecentClick();
			break;
		case R.id.profiles_points_layout:
			onPointsClick();
			break;
		case R.id.right_top_button:
			onOperatorPlusClick();
			break;
		default:
			break;
		}
	}
	
	private void onFriendsClick(){
		Intent intent = new Intent(getActivity(), FriendFriendsListActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	
	private void onHomePageClick(){
		Intent intent = new Intent(getActivity(), PortalActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	
	/**
	 * Passes the stored user id as the userId extra; unlike the other entries, this one keeps the
	 * default transition.
	 */
	private void onMessageClick(){
		Intent intent = new Intent(getActivity(), NewMessageActivity.class);
		String userId = SharedPreferencesUtil.readString("userId", "");
		intent.putExtra("userId", userId);
		startActivity(intent);
	}
	
	private void onNoticeClick(){
		Intent intent = new Intent(getActivity(), FriendMessageActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	
	private void onOperatorPlusClick() {
		// The panel's visibility is the toggle state: visible means close it, otherwise open it.
		if(mAnimateView.getVisibility()==View.VISIBLE){
			Animation ani45=AnimationUtils.loadAnimation(getActivity(), R.anim.center_rotate_2);
			ani45.setFillEnabled(true);
			// setFillAfter keeps the button in its end state until onAnimateOutFinished clears the
			// animation.
			ani45.setFillAfter(true);
			mOperatorBT.startAnimation(ani45);
			ani45.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mOperatorBT.setImageResource(R.drawable.operator_plus);
				}
			});
			// The plus icon is set both when the rotation ends and in onAnimateOutFinished,
			// whichever comes first.
			mAnimateView.animateOut(0);
		}
		else{
			Animation ani0=AnimationUtils.loadAnimation(getActivity(), R.anim.center_rotate);
			ani0.setFillEnabled(true);
			ani0.setFillAfter(true);
			mOperatorBT.startAnimation(ani0);
			// Made visible before animateIn so the panel can be seen while it animates; this also
			// flips the toggle state for the next click.
			mAnimateView.setVisibility(View.VISIBLE);
			ani0.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mOperatorBT.setImageResource(R.drawable.operator_x);
				}
			});
			mAnimateView.animateIn();
		}
	}
	
	/**
	 * Differs from the login request code 500, so onActivityResult can tell the two results apart.
	 */
	private static final int REQUEST_CODE_INFOEDIT = 1002;
	
	private void onInfoLayoutClick() {
		Intent intent = new Intent(getActivity(), XuanMyInfoActivity.class);
		intent.putExtra("userId", SharedPreferencesUtil.readString("userId", ""));
		// Started from the fragment, so the result is delivered to this fragment's
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_INFOEDIT);
		getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	
	private void onRecentClick() {
		Intent intent = new Intent(getActivity(), FollowNewActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
	
	private void onPointsClick(){
		Intent intent = new Intent(getActivity(), LotteryActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}

	private void onLoginClick() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivityNew2.class);
		// The 500 here must match the check in onActivityResult.
		startActivityForResult(intent, 500);
	}
}
