/*
 * Shows two pages, LotteryOnlineFragment and LotteryShakeFragment, in a ViewPager linked to a
 * sliding tab strip. An action bar item opens LuckyActivity. Leaving through either the up arrow
 * or the back key plays the same slide-right exit animation.
 */
package com.lorsanex.cloudread.common.lottery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.view.BaseSlidingTabLayout;

import java.util.ArrayList;

public class LotteryActivity extends BaseActivity {
	/**
	 * Tab titles indexed by page position; getPageTitle reads this array directly, so its order
	 * must match mFragments.
	 */
	public static final String[] PAGER_TITLES={"积分活动","摇一摇"};
	private Toolbar mToolbar;
	private BaseSlidingTabLayout mTwTab;
	private ViewPager mViewPagerLottery;
	private ArrayList<Fragment> mFragments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);
		initView();
	}
	private void initView() {
		mToolbar=(Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.lottery_act_title);
		mTwTab=(BaseSlidingTabLayout) findViewById(R.id.tw_tab);
		mTwTab.setBackgroundColor(Color.WHITE);
		mTwTab.setSelectedTextColor(getResources().getColor(R.color.color_theme));
		mTwTab.setDefaultTextColor(getResources().getColor(R.color.color_text_default));
		mTwTab.setDividerColors(getResources().getColor(R.color.color_text_default));
		mTwTab.setSelectedIndicatorColors(getResources().getColor(R.color.color_theme));
		mTwTab.setCustomTabView(R.layout.lottery_tab_item_view, R.id.tv_tab);
		mViewPagerLottery=(ViewPager) findViewById(R.id.vp_lottery);
		mFragments=new ArrayList<Fragment>();
		// The order added here sets the page order and must stay aligned with PAGER_TITLES.
		mFragments.add(LotteryOnlineFragment.newInstance());
		mFragments.add(LotteryShakeFragment.newInstance());
		mViewPagerLottery.setAdapter(new LotteryPagerAdapter(getSupportFragmentManager(), mFragments));
		mTwTab.setViewPager(mViewPagerLottery);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_lucky, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case android.R.id.home:
			finish();
			// Called after finish so that the exit animation applies to this closing transition,
			// with no enter animation for the screen underneath.
			overridePendingTransition(0, R.anim.slide_right_out);
			break;
		case R.id.action_lucky:
			// Opens LuckyActivity on top of this screen without finishing it.
			Intent intent=new Intent(this,LuckyActivity.class);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * Serves the fixed fragment list by index and reports a count of zero if the list is null.
	 */
	class LotteryPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mList;
		public LotteryPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			mList = fragments;
		}
		@Override
		public Fragment getItem(int position) {
			return mList.get(position);
		}
		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// Throws ArrayIndexOutOfBoundsException for a position past the titles array, so
			// adding a fragment needs a matching title.
			return PAGER_TITLES[position];
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Comes after super.onBackPressed so that the slide-right exit matches the up arrow path.
		overridePendingTransition(0, R.anim.slide_right_out);
	}
}
