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

/**
 * Two fixed pages, followType 50 then 60. Titles share the same index as their fragments.
 */
public class ManageFollowPagerAdapter extends FragmentPagerAdapter {
	/**
	 * All fragments are created up front. FragmentPagerAdapter calls getItem only when no fragment
	 * is attached yet for a position.
	 */
	final ArrayList<FollowListFragment> fragments = new ArrayList<FollowListFragment>();
	private List<String> titles = new ArrayList<String>();

	public ManageFollowPagerAdapter(Context context,
			FragmentManager fragmentManager) {
		super(fragmentManager);

		FollowListFragment followListFragment = new FollowListFragment(); // 我的关注
		Bundle bundle2 = new Bundle();
		bundle2.putInt("followType", 50);
		followListFragment.setArguments(bundle2);
		fragments.add(followListFragment);
		titles.add(context.getString(R.string.my_follow));

		
		FollowListFragment followListFragment2 = new FollowListFragment(); // 关注我的
		Bundle bundle3 = new Bundle();
		bundle3.putInt("followType", 60);
		followListFragment2.setArguments(bundle3);
		fragments.add(followListFragment2);
		titles.add(context.getString(R.string.follow_me));
	}

	@Override
	public Fragment getItem(int position) {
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
