/*
 * Hosts the follow-management screen: a title bar with only a back button, and a sliding tab strip
 * bound to a ViewPager whose pages come from ManageFollowPagerAdapter. The back button finishes
 * the activity.
 */
package com.lorsanex.cloudread.module.follow;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.follow.adapter.ManageFollowPagerAdapter;
import com.lorsanex.cloudread.view.BaseSlidingTabLayout;

public class ManageFollowActivity extends BaseActivity implements View.OnClickListener{

	private BaseSlidingTabLayout mSlidingTabLayout;
	ViewPager pager;
	ManageFollowPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_follow);
		
		View backView = findViewById(R.id.left_top_button);
		View followButton = findViewById(R.id.right_top_button);
		// The right-hand header button is hidden, because this screen uses only the left one, to
		// go back.
		followButton.setVisibility(View.GONE);
		
		TextView headerText = (TextView)findViewById(R.id.top_title);
		headerText.setText(R.string.manage_follow);
		 
		backView.setOnClickListener(this);
		
		mSlidingTabLayout = (BaseSlidingTabLayout) findViewById(R.id.sliding_tabs);

		mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);

		// Selected tab text and the indicator share one color, while unselected tabs use a fixed
		// grey.
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.debate_indicator));
		mSlidingTabLayout.setSelectedTextColor(getResources().getColor(R.color.debate_indicator));
		mSlidingTabLayout.setDefaultTextColor(Color.parseColor("#bbbbbb"));
		pager = (ViewPager) findViewById(R.id.follow_pager);

		
		// The pager gets its adapter before setViewPager, so the tab strip is linked to a pager
		// that already has its pages.
		adapter = new ManageFollowPagerAdapter(ManageFollowActivity.this, getSupportFragmentManager());
		pager.setAdapter(adapter);
		mSlidingTabLayout.setViewPager(pager);
		
		
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any other id falls to the
		// empty default.
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break;

		default:
			break;
		}
		
	}
}
