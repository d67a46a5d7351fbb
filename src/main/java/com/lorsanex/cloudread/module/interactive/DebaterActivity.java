/*
 * Shows one debater's activity as two swipeable tabs, motions and opinions, each a fragment
 * created for the same user id. onCreate reads the user from the Intent and sets up the toolbar
 * and sliding tab strip. It then builds the fragments and the pager adapter and attaches the tab
 * strip to the pager last. The up button closes the screen.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.view.BaseSlidingTabLayout;

import java.util.ArrayList;

public class DebaterActivity extends BaseActivity {
    protected static final String TAG = DebaterActivity.class.getSimpleName();
    private String userId;
    private String userName;
    private ArrayList<Fragment> fragmentsList;
    private BaseSlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debater);
        // initView must run before loadData, which uses the action bar and the pager and tab strip
        // found there.
        initData();
        initView();
        loadData();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_inter);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_debater);
        mSlidingTabLayout = (BaseSlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.debate_indicator));
        mSlidingTabLayout.setSelectedTextColor(getResources().getColor(R.color.debate_indicator));
        mSlidingTabLayout.setDefaultTextColor(Color.parseColor("#aaaaaa"));

    }

    private void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        // When no user id is passed, the user name is used in its place, so both fragments still
        // get a key as long as a name was supplied.
        if (TextUtils.isEmpty(userId)) {
            userId = userName;
        }
        
        
    }

    private void loadData() {
        // The toolbar title is the user name, which is null if that extra was not passed.
        getSupportActionBar().setTitle(userName);
        fragmentsList = new ArrayList<Fragment>();
        Fragment motionFragment = MotionFragment.newInstance(userId);
        Fragment opinionFragment = OpinionFragment.newInstance(userId);
        // Order matters: index 0 is the motion tab and index 1 the opinion tab, matching the order
        // of the title array in DebaterPagerAdapter.
        fragmentsList.add(motionFragment);
        fragmentsList.add(opinionFragment);
        mViewPager.setAdapter(new DebaterPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mViewPager.setCurrentItem(0);
        // Attached after the adapter is set, so the tab strip is bound to a pager that already
        // holds both fragments.
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    class DebaterPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles are looked up by position and there are exactly two, so the fragment list must
         * hold no more than two entries.
         */
        private String[] title = { getResources().getString(R.string.debate_motion),
                getResources().getString(R.string.debate_opinion) };
        private ArrayList<Fragment> fragmentsList;

        public DebaterPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built fragment instances rather than creating new ones per position.
            return fragmentsList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            // A null fragment list gives an empty pager instead of an exception.
            return fragmentsList != null ? fragmentsList.size() : 0;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

   
}
