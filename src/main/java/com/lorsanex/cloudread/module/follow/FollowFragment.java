/*
 * Hosts a two-tab pager, with recommended follows first and personal follows second, under a
 * header tab strip and a sliding underline image. Tab taps and swipes both go through the
 * ViewPager, whose onPageSelected recolours the tab labels and animates the underline using the
 * offsets computed in initWidth. The inflated view and the fragment list are cached across
 * onCreateView calls, and a fresh pager adapter is bound to the current child FragmentManager each
 * time. The login flag in SharedPreferences decides whether the more button opens login or
 * MoreFollowActivity. When that flag is false on resume, or after the login result, the pager
 * returns to the first tab.
 */
package com.lorsanex.cloudread.module.follow;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FollowFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Request code used by the popup's login launch and checked in onActivityResult; the more
	 * button uses 0 instead, so its result skips that check.
	 */
	private static final int FOLLOW_REQUEST_CODE = 1;
	private Context mContext;
	private View view;
	private TextView mTvTitle;
	private View mBtLeft;
	private Button mBtMore;

	private ViewPager mViewPager; // 关注页卡的viewpager组件
	private FollowPagerAdapter mPagerAdapter;
	private ArrayList<Fragment> fragmentsList;

	private TextView mTabRecommend; // 关注页卡一
	private TextView mTabPersonal; // 关注页卡二
	private ImageView mTitleIndex; // 关注滚动条图片

	/**
	 * Left margin of the underline inside its tab, set to 48 raw pixels in initWidth and not
	 * scaled by screen density.
	 */
	private int offset; // 图片移动的偏移量
	/**
	 * The tab that onPageSelected last handled, used to pick the start point of the animation.
	 */
	private int currIndex = 0; // 当前页卡编号
	/**
	 * Width of one tab, which is half the screen; tab 1's underline sits this far to the right of
	 * tab 0's.
	 */
	private int position_one;

	private PopupWindow mPopLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuse path: a View can have only one parent, so the cached view is removed from its old
		// container before it is returned again.
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// 页卡适配器需绑定当前的子FragmentManager
			int item = currIndex;
			// currIndex is reset before setCurrentItem, so restoring tab 1 runs onPageSelected(1)
			// with currIndex 0, which slides the underline over from tab 0 and recolours both
			// labels.
			currIndex = 0;
			// onDestroyView cleared the adapter, so a new one is built against the child manager
			// of the current attach.
			mPagerAdapter = new FollowPagerAdapter(getChildFragmentManager(), fragmentsList);
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setCurrentItem(item);
		} else {
			view = inflater.inflate(R.layout.fragment_follow, null);
			// 页头的动态页面组件
			mTvTitle = (TextView) view.findViewById(R.id.head_layout_text);
			mBtLeft = view.findViewById(R.id.head_layout_showLeft);
			mBtMore = (Button) view.findViewById(R.id.head_layout_xuan);

			mTabRecommend = (TextView) view.findViewById(R.id.textview_recommended_follow);
			mTabPersonal = (TextView) view.findViewById(R.id.textview_my_follow);
			mTitleIndex = (ImageView) view.findViewById(R.id.imageview_follow_index);
			mViewPager = (ViewPager) view.findViewById(R.id.viewpager_follow);

			view.setOnClickListener(this);
			mBtLeft.setOnClickListener(this);
			mBtMore.setOnClickListener(this);
			// 关注滑动页卡左右滑动的监听器
			mViewPager.setOnPageChangeListener(this);
			// 关注页卡标头的监听器
			mTabRecommend.setOnClickListener(new MyOnClickListener(0));
			mTabPersonal.setOnClickListener(new MyOnClickListener(1));

			mBtLeft.setVisibility(View.INVISIBLE);

			// Must run after mTitleIndex is found, because it resizes that view.
			initWidth();

			// 页头字体颜色
			mTvTitle.setText(R.string.left_menu_attention);
			mTabRecommend.setTextColor(getResources().getColor(R.color.head_bg_color));
			mBtMore.setText(R.string.morefollow);

			fragmentsList = new ArrayList<Fragment>();

			Fragment recommendFragment = RecommendFollowFragment.newInstance();
			Fragment personalFragment = PersonalFollowFragment.newInstance();

			fragmentsList.add(recommendFragment);
			fragmentsList.add(personalFragment);

			mPagerAdapter = new FollowPagerAdapter(getChildFragmentManager(), fragmentsList);
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setCurrentItem(0);
		}
		return view;
	}

	private void initWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example on a screen 1080 pixels wide: position_one is 540, and the underline is 540 - 96
		// = 444 pixels wide with a 48-pixel left margin, centred in the first tab.
		offset = 48;
		position_one = (int) (screenW / 2.0);// 移动一页的偏移量
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleIndex.getLayoutParams();
		params.width = position_one - offset * 2;
		params.setMargins(offset, 0, 0, 0);
		mTitleIndex.setLayoutParams(params);
	}

	public void showLoginDialog() {
		// The popup is built only once and kept, so later calls just show it again.
		if (mPopLogin == null) {
			View popupView = LayoutInflater.from(mContext).inflate(R.layout.cloudread_channels_pop, null);
			mPopLogin = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mPopLogin.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent_background));
			mPopLogin.setFocusable(true);
			mPopLogin.setOutsideTouchable(true);
			TextView tvMessage = (TextView) popupView.findViewById(R.id.textview_channels_capion);
			Button btLogin = (Button) popupView.findViewById(R.id.button_channels_pop_login);
			Button btCancel = (Button) popupView.findViewById(R.id.button_channels_pop_cancel);

			tvMessage.setText("登录后查看我的关注");
			btLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivityNew2.class);
					// Launched from the fragment, so the result comes back to this fragment's
					// onActivityResult under FOLLOW_REQUEST_CODE.
					startActivityForResult(intent, FOLLOW_REQUEST_CODE);
					if (mPopLogin.isShowing()) {
						mPopLogin.dismiss();
					}
				}
			});
			btCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPopLogin.isShowing()) {
						mPopLogin.dismiss();
					}
					// Cancelling the login also returns the pager to the first tab.
					mViewPager.setCurrentItem(0);
				}
			});
		}
		mPopLogin.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void logoutFollow() {
		// Moves only when another tab is showing, which avoids a redundant setCurrentItem call.
		if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
			mViewPager.setCurrentItem(0);
		}
	}

	class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// The tap only changes the page; the colours and the underline are updated in
			// onPageSelected.
			mViewPager.setCurrentItem(index);
		}
	}

	class FollowPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragmentsList;

		public FollowPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
			super(fm);
			this.fragmentsList = fragmentsList;

		}

		/**
		 * Pages are the fragments built once in onCreateView; FragmentPagerAdapter calls getItem
		 * only when the child manager has no fragment for that position yet.
		 */
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentsList != null ? fragmentsList.size() : 0;
		}

	}

	/** 页卡切换监听 */
	@Override
	public void onPageSelected(int position) {
		ObjectAnimator animator = null;
		switch (position) {
		case 0:
			// Moving from tab 1 to tab 0 animates x from position_one + offset back to offset (for
			// example 588 to 48 on a 1080-pixel screen) and greys the other label.
			if (currIndex == 1) {
				animator = ObjectAnimator.ofFloat(mTitleIndex, "x", new float[] { position_one + offset, offset });
				mTabPersonal.setTextColor(getResources().getColor(R.color.debater_normal));
			}
			mTabRecommend.setTextColor(getResources().getColor(R.color.head_bg_color));
			break;
		case 1:
			if (currIndex == 0) {
				animator = ObjectAnimator.ofFloat(mTitleIndex, "x", new float[] { offset, position_one + offset });
				mTabRecommend.setTextColor(getResources().getColor(R.color.debater_normal));
			}
			mTabPersonal.setTextColor(getResources().getColor(R.color.head_bg_color));
			break;
		}
		// Recorded so that the next page switch knows which side the underline starts from.
		currIndex = position;
		animator.setDuration(300);
		animator.start();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == FOLLOW_REQUEST_CODE) {
			// After the login screen closes, the stored flag, not the result code, decides whether
			// the pager stays on the current tab.
			boolean loginFlag = SharedPreferencesUtil.readBoolean("loginFlag", false);
			if (!loginFlag) {
				mViewPager.setCurrentItem(0);
			}
		}
	}

	@Override
	public void onResume() {
		// When the user is logged out on return, any open login popup is closed and the pager goes
		// back to the first tab before super.onResume runs.
		boolean loginFlag = SharedPreferencesUtil.readBoolean("loginFlag", false);
		if (!loginFlag) {
			if (mPopLogin != null && mPopLogin.isShowing()) {
				mPopLogin.dismiss();
			}
			logoutFollow();
		}
		super.onResume();
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mViewPager != null) {
			// The view is kept for reuse, so the adapter is dropped here and rebuilt in the next
			// onCreateView.
			mViewPager.setAdapter(null);
		}
	}

	@Override
    public void onDetach() {
		super.onDetach();

		try {
			// Clears the support Fragment's private mChildFragmentManager field by reflection
			// after detach; if that field name does not exist in the bundled support library,
			// detaching throws a RuntimeException.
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_layout_xuan:// 跳转到更多页面
			// 判断用户是否登录
			boolean loginFlag = SharedPreferencesUtil.readBoolean("loginFlag", false);
			if (!loginFlag) {
				Intent intent = new Intent(mContext, LoginActivityNew2.class);
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent(mContext, MoreFollowActivity.class);
				startActivityForResult(intent, 0);
			}

			break;
		}

	}
	
	
}
