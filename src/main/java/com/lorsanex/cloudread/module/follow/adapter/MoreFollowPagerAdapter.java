/*
 * Builds a fixed set of five follow-list pages for a view pager and pairs each page with a
 * localized tab title. Each page is a FollowListFragment whose arguments carry a "followType"
 * value. The constructor fills two parallel lists in the same order, and getItem, getCount and
 * getPageTitle index into them, so position n maps to the n-th fragment and the n-th title.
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

public class MoreFollowPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds the page fragments; index i here must match index i in titles, since the constructor
     * appends to both lists together.
     */
    final ArrayList<FollowListFragment> fragments = new ArrayList<FollowListFragment>();
	private List<String> titles = new ArrayList<String>();

    public MoreFollowPagerAdapter(Context cx,FragmentManager fm) {
        super(fm);
        // Each page gets its own new fragment and Bundle, and the pages differ only in the
        // followType constant stored under "followType".
        FollowListFragment individual=new FollowListFragment();
		Bundle indBundle=new Bundle();
		indBundle.putInt("followType",FollowListFragment.FOLLOW_TYPE_INDI);
		individual.setArguments(indBundle);
		fragments.add(individual);
		titles.add(cx.getString(R.string.individual));

		FollowListFragment sike=new FollowListFragment();
		Bundle sikBundle=new Bundle();
		sikBundle.putInt("followType",FollowListFragment.FOLLOW_TYPE_SIKE);
		sike.setArguments(sikBundle);

		fragments.add(sike);
		titles.add(cx.getString(R.string.sike));

		FollowListFragment media=new FollowListFragment();
		Bundle medBundle=new Bundle();
		medBundle.putInt("followType",FollowListFragment.FOLLOW_TYPE_Med);
		media.setArguments(medBundle);
		fragments.add(media);
		titles.add(cx.getString(R.string.media));

		FollowListFragment incorporated=new FollowListFragment();
		Bundle incBundle=new Bundle();
		incBundle.putInt("followType",FollowListFragment.FOLLOW_TYPE_INC);
		incorporated.setArguments(incBundle);
		fragments.add(incorporated);
		titles.add(cx.getString(R.string.incorporated));

		FollowListFragment organization=new FollowListFragment();
		Bundle orgBundle=new Bundle();
		orgBundle.putInt("followType",FollowListFragment.FOLLOW_TYPE_ORG);
		organization.setArguments(orgBundle);
		fragments.add(organization);
		titles.add(cx.getString(R.string.organization));
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance built in the constructor rather than a new one, so the pager shows
        // fragments carrying the arguments set there.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
