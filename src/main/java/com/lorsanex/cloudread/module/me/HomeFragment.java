/*
 * Builds the home screen from a pull-to-refresh scroll view holding header, middle and bottom
 * panels, and keeps those panels in step with the login state that UserUtil reports. onCreateView
 * inflates and binds the layout once, then hands back the same cached root on later calls.
 * onResume and a completed pull both call refresh, which starts three independent requests whose
 * callbacks fill the header and bottom panels. The pullToRefresh flag carries a pull from
 * onRefresh to the user-info callback, so the avatar pulse follows a pull-started refresh rather
 * than a resume.
 */
package com.lorsanex.cloudread.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.VidskMessage;
import com.lorsanex.cloudread.module.interactive.PublishAnimateView;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.UserUtil;
import com.lorsanex.cloudread.view.ProgressWheel;
import com.lorsanex.cloudread.view.PullScrollView;

public class HomeFragment extends Fragment implements View.OnClickListener,
		PullScrollView.OnRefreshListener, PullScrollView.OnPullListener {

	protected static final String TAG = "HomeFragment";
	private HomeHeaderView mHeaderView;
	private HomeMidView midView;
	private HomeBottomView mBottomView;
	private PullScrollView mPullScrollView;
	private ProgressBar mProgressBar;
	private ProgressWheel mProgressWheel;
	private ImageView mIcon;
	private View view; 
	/**
	 * Set only by onRefresh and cleared by either user-info callback; while it is true, a
	 * successful user-info result also starts the avatar pulse.
	 */
	private boolean pullToRefresh = false;
	private PublishAnimateView mPublishView;
	private TextView mTextLaunch;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view outlives the fragment's view, so a second call must detach it from its old
		// parent first, because a view can have only one parent and adding it to the new container
		// would otherwise throw.
		if (view != null) {
		    ViewGroup parent = (ViewGroup) view.getParent();
		    if (parent != null) {
		        parent.removeView(view);
		    }
		}
		else
		{
		// Lookups and listener setup run only on first inflation; a reused root keeps its bound
		// listeners and current panel state.
		view = inflater.inflate(R.layout.fragment_home, container, false);
		mPullScrollView = (PullScrollView) view
				.findViewById(R.id.pullScrollView);
		mHeaderView = (HomeHeaderView) view.findViewById(R.id.home_header_view);
		midView = (HomeMidView) view.findViewById(R.id.home_mid_view);
		mBottomView = (HomeBottomView) view
				.findViewById(R.id.home_bottom_view);
		mPublishView=(PublishAnimateView)view.findViewById(R.id.av_publish);
		ImageView headImg = (ImageView) view
				.findViewById(R.id.iv_home_background);
		// These three widgets sit inside the header's own inflated layout, so they are found
		// through mHeaderView rather than the root.
		mProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.home_loading_bar);
		mProgressWheel = (ProgressWheel) mHeaderView
				.findViewById(R.id.linear);
		mIcon = (ImageView) mHeaderView.findViewById(R.id.iv_icon);
		mTextLaunch=(TextView)midView.findViewById(R.id.tv_launch);
		mTextLaunch.setOnClickListener(this);
		mPullScrollView.setOnRefreshListener(this);
		mPullScrollView.setOnPullListener(this);
		mPullScrollView.setHeader(headImg);
		
		mPublishView.setAnimateListener(new PublishAnimateView.AnimateViewListener() {
			
			@Override
			public void onAnimateOutFinished() {
				// Hides the overlay only if it is still showing, then applies the slide-in and
				// fade-out animations to the pending activity transition.
				if(mPublishView.isShown()){
					mPublishView.setVisibility(View.GONE);
					getActivity().overridePendingTransition(R.anim.operate_slide_in,
							R.anim.fade_out);
				}	
			}
			
			@Override
			public void onAnimateInFinished() {
			}
		});


		// Fills the header from the locally saved id and names; the counts and other server fields
		// arrive later, when onResume runs refresh.
		if (UserUtil.isLogged()) {
			String id = UserUtil.getUserId();
			String name = UserUtil.getUserName();
			String nick = UserUtil.getNickName();
			UserInfo info = new UserInfo();
			info.setUserId(id);
			info.setUserName(name);
			info.setNickName(nick);
			mHeaderView.update(info);
			mBottomView.showFollowMenu();
		} else {
			mHeaderView.logout();
			mBottomView.logout();
		}
		}
		return view;
	}

	/**
	 * 刷新用户信息
	 */
	private void refresh() {
		// The three requests are not ordered, and each callback touches its own part of the
		// screen; on failure, null is passed to the same update methods.
		String userid = UserUtil.getUserId();
		new UserInfoTask(userid, new RequestCallback<UserInfo>() {

			@Override
			public void onTaskSucceed(int taskType, UserInfo result) {
				// The spinner is hidden on both success and error, so a finished request never
				// leaves it running.
				mProgressBar.setVisibility(View.INVISIBLE);
				mHeaderView.update(result);
				mBottomView.updatePoints(result);
				if (pullToRefresh) {
					startScaleAnim(mIcon);
				}
				pullToRefresh = false;

				// The null check covers only saving the icon; update and updatePoints above still
				// receive the result even when it is null.
				if (result != null)
					UserUtil.saveUserIcon(result.getOperPic());
			}

			@Override
			public void onTaskErr(Exception ex) {
				mProgressBar.setVisibility(View.INVISIBLE);
				pullToRefresh = false;
				ex.printStackTrace();
			}
		}).execute();
		
		new SimpRecentTask(userid,
				new RequestCallback<SimpRecent>() {

					@Override
					public void onTaskSucceed(int taskType, SimpRecent result) {
						mBottomView.updateFollowMark(result);
					}

					@Override
					public void onTaskErr(Exception ex) {
						mBottomView.updateFollowMark(null);
					}
				}).execute();
		new VdiskSizeTask(new RequestCallback<VidskMessage>() {
			@Override
			public void onTaskSucceed(int taskType, VidskMessage result) {
				mBottomView.updateVdisk(result);
			}

			@Override
			public void onTaskErr(Exception ex) {
				mBottomView.updateVdisk(null);
			}
		}).execute();
	}

	/**
	 * 收到刷新命令时
	 */
	@Override
	public void onRefresh() {
		// When logged out, no request is sent and the spinner stays hidden.
		if (UserUtil.isLogged()) {
			mProgressBar.setVisibility(View.VISIBLE);
			pullToRefresh = true;
			refresh();
		}
	}

	/**
	 * 拉动时
	 */
	@Override
	public void onPull(float persent) {
		// 已经登陆才可下拉
		if (UserUtil.isLogged()) {
			// While dragging, the spinner and any running avatar pulse are cancelled, and the
			// wheel tracks the pull fraction in persent.
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.INVISIBLE);
			}

			if (mIcon.getAnimation() != null) {
				mIcon.clearAnimation();
			}
			mProgressWheel.setProgress(persent);
		}
	}

	@Override
	public void actionUp() {
		// Called on release and resets the wheel whether or not the user is logged in.
		mProgressWheel.setProgress(0.f);
	}

	/**
	 * 头像动画
	 */
	private void startScaleAnim(final View view) {
		// Chains four 400 ms scale steps about the view's centre (pivot 0.5 of its own size):
		// shrink to 0.75, grow back, shrink, then grow back. Each step starts from the previous
		// step's onAnimationEnd, so the pulse lasts about 4 × 400 = 1600 ms.
		final long durationMillis = 400;
		final float scal = 0.75f;
		final ScaleAnimation scalAnim1 = new ScaleAnimation(1.0f, scal, 1.0f,
				scal, ScaleAnimation.RELATIVE_TO_SELF, .5f,
				ScaleAnimation.RELATIVE_TO_SELF, .5f);
		scalAnim1.setDuration(durationMillis);
		final ScaleAnimation scalAnim2 = new ScaleAnimation(scal, 1.0f, scal,
				1.0f, ScaleAnimation.RELATIVE_TO_SELF, .5f,
				ScaleAnimation.RELATIVE_TO_SELF, .5f);
		scalAnim2.setDuration(durationMillis);
		final ScaleAnimation scalAnim3 = new ScaleAnimation(1.0f, scal, 1.0f,
				scal, ScaleAnimation.RELATIVE_TO_SELF, .5f,
				ScaleAnimation.RELATIVE_TO_SELF, .5f);
		scalAnim3.setDuration(durationMillis);
		final ScaleAnimation scalAnim4 = new ScaleAnimation(scal, 1.0f, scal,
				1.0f, ScaleAnimation.RELATIVE_TO_SELF, .5f,
				ScaleAnimation.RELATIVE_TO_SELF, .5f);
		scalAnim4.setDuration(durationMillis);

		scalAnim1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.startAnimation(scalAnim2);
			}
		});

		scalAnim2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.startAnimation(scalAnim3);
			}
		});

		scalAnim3.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.startAnimation(scalAnim4);
			}
		});

		scalAnim4.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the last step leaves the icon at its normal scale with no animation
				// attached, which onPull checks through getAnimation.
				view.clearAnimation();
			}
		});

		view.startAnimation(scalAnim1);
	}

	@Override
	public void onResume() {
		if (UserUtil.isLogged()) {
			// Passing null switches the header to its logged-in layout without touching its texts,
			// and refresh then supplies the data.
			mHeaderView.update(null);
			mBottomView.showFollowMenu();
			refresh();
		} else {
			mHeaderView.logout();
			mBottomView.logout();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_launch:
			if(UserUtil.isLogged()){
				// isShown is true only while the overlay and all its ancestors are visible, so the
				// taps alternate between animating it in and animating it out; the out-listener
				// then sets it to GONE.
				if(mPublishView.isShown()){
					mPublishView.animateOut(0);
				}else{
					mPublishView.setVisibility(View.VISIBLE);
					mPublishView.animateIn();
				}
			}else{
				Intent intent = new Intent(getActivity(), LoginActivityNew2.class);
				startActivity(intent);
			}	
			break;
		default:
			break;
		}

	}

}
