/*
 * Provides a pager with two fixed tabs, "my follows" and "follows me", each a FollowListFragment
 * told by its "followType" argument which list to show. fragments and titles are filled in the
 * same order, so a position picks a matching page and title.
 */
package com.lorsanex.cloudread.module.follow.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.follow.FollowListFragment;

import java.util.ArrayList;
import java.util.List;

public class ManageFollowPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The fragments are built once in the constructor; titles matches this list index for index.
	 */
	final ArrayList<FollowListFragment> fragments = new ArrayList<FollowListFragment>();
	private List<String> titles = new ArrayList<String>();

	public ManageFollowPagerAdapter(Context context,
			FragmentManager fragmentManager) {
		super(fragmentManager);

		FollowListFragment myFollowFragment = new FollowListFragment(); // 我的关注
		Bundle myFollowBundle = new Bundle();
		myFollowBundle.putInt("followType", FollowListFragment.FOLLOW_TYPE_WO_GUANZHU);
		// Arguments must be set before the fragment is attached, so they are set right after
		// construction.
		myFollowFragment.setArguments(myFollowBundle);
		fragments.add(myFollowFragment);
		titles.add(context.getString(R.string.my_follow));

		
		FollowListFragment followMeFragment = new FollowListFragment(); // 关注我的
		Bundle followMeBundle = new Bundle();
		followMeBundle.putInt("followType", FollowListFragment.FOLLOW_TYPE_GUANZHU_WO);
		followMeFragment.setArguments(followMeBundle);
		fragments.add(followMeFragment);
		titles.add(context.getString(R.string.follow_me));
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for the
		// position yet.
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.titles.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
