/*
 * Runs the news home screen: a pager of per-section pages tied to a sliding tab strip, plus a
 * radio bar for audio playback. The section list is read from two local databases, regular
 * sections first and then custom ones, into newSections, which feeds both the pager adapter and
 * the tab adapter. On return from the shuffle screen, or on resume when a preference flag is set,
 * checkConflict reloads that list and, if it differs, rebuilds pager and tabs and may upload the
 * choice through two request jobs whose results arrive in onSuccess and onFail. Page callbacks
 * keep the tab indicator and selection in step with the pager, and getInstance hands out one
 * shared instance that onDestroy clears.
 */
package com.lorsanex.cloudread.module.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.db.NewsCustomSectionHelper;
import com.lorsanex.cloudread.db.NewsSectionHelper;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.SearchNewsActivity;
import com.lorsanex.cloudread.module.news.ShuffleActivity;
import com.lorsanex.cloudread.module.news.adapter.HomePagerFragmentAdapter;
import com.lorsanex.cloudread.module.news.adapter.ScrollingTabsAdapter;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.view.OperatePopupWindow;
import com.lorsanex.cloudread.module.news.view.RadioBar;
import com.lorsanex.cloudread.module.news.view.SlidingTabLayout;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsFragment extends BaseFragment implements View.OnClickListener, RequestListener,
        com.lorsanex.cloudread.module.news.view.SlidingTabLayout.TabColorizer, ViewPager.OnPageChangeListener {
    private static final String TAG = "NewsFragment";
    private Context mContext;
    private ImageView mTopBackView;
    private TextView mTopTitleView;
    private Button mBtXuan;
    private ViewPager mPager;
    private HomePagerFragmentAdapter listViewPagerAdapter;
    public static final int NEWS_SIZE = 3;
    private int mTabIndex = 0;
    private RadioBar radioBar;
    private RelativeLayout mCurrentSectionLayout;
    private TextView mCurrentSectionName;
    private RelativeLayout mNewSectionNotice;
    /**
     * Current ordered section list, regular sections followed by custom ones; the pager adapter,
     * the tab adapter and the page callbacks all index into it by position.
     */
    private ArrayList<Section> newSections = new ArrayList<Section>();
    /**
     * Request code for the shuffle screen; like RequestCodeOperation it makes onActivityResult
     * reload the sections.
     */
    public static int RequestCodeShuffle = 0;
    private int RequestCodeOperation = 2033;

    private RelativeLayout mTitleView;
    private View mView;
    /**
     * Last state from onPageScrollStateChanged; onPageSelected only jumps the tab strip when this
     * is idle.
     */
    private int mScrollState;
    private SlidingTabLayout mSlidingTabLayout;
    private ScrollingTabsAdapter mScrollingTabsAdapter;
    private View showLeft;
    private ImageButton showRight;
    /**
     * Request ids that let onSuccess and onFail tell the regular-section upload from the
     * custom-channel upload.
     */
    private static final int REQUEST_SUBSCRIBE = 0;
    private static final int REQUEST_SUBSCRIBE_CUSTOM = 1;
    public static NewsFragment newsFragment = null;
    private int mChangeTabPos = 0;
    private OperatePopupWindow mPop;

    /**
     * Creates the instance lazily and returns the same one until onDestroy clears the static
     * field.
     */
    public static NewsFragment getInstance() {
        if (newsFragment == null) {
            newsFragment = new NewsFragment();
        }
        return newsFragment;

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs for either request code whatever resultCode is; data is not read.
        if (requestCode == RequestCodeShuffle || requestCode == RequestCodeOperation) {
            checkConflict();
        }
    }

    /**
     * Passes false so a detected change is uploaded when the user is logged in.
     */
    private void checkConflict() {
        checkConflict(false);
    }

    /**
     * Rebuilds the list the same way getSections does and compares ids position by position; for
     * example old ids [3,5] and new [5,3] have equal size but differ at index 0, so they count as
     * a change, while an identical list returns without touching the UI.
     */
    private void checkConflict(boolean afterlogin) {
        NewsSectionHelper helper = new NewsSectionHelper(this.getActivity());
        helper.open();
        ArrayList<Section> sections = helper.getSectionsListInfo(1);
        helper.close();

        NewsCustomSectionHelper helperc = new NewsCustomSectionHelper(this.getActivity());
        helperc.open();
        // Custom sections are appended after regular ones, matching the order newSections was
        // built in, so the index-wise comparison lines up.
        sections.addAll(helperc.getSectionsListInfo());
        helperc.close();

        boolean isChange = false;
        if (sections.size() == newSections.size()) {
            for (int i = 0; i < sections.size(); i++) {
                if (sections.get(i).getId() != newSections.get(i).getId()) {
                    isChange = true;
                    break;
                }
            }
        } else {
            isChange = true;
        }

        if (isChange) {
            onSectionsChanged(sections, afterlogin);
        } else {
            return;
        }
    }

    /**
     * Drops one trailing comma from each list, so "3,7," becomes "3,7"; an empty string is sent as
     * empty.
     */
    private void commitOnline(String ids, String idsc) {
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (idsc.endsWith(",")) {
            idsc = idsc.substring(0, idsc.length() - 1);
        }
        String url = "http://api.example/cloudapi/mbfront/createOrder.xhtm";
        List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
        // Regular sections go out as ids with fixed type and appFrom values; custom sections go
        // out as names in a second request.
        nameValueParams.add(new BasicNameValuePair("cs", ids));
        nameValueParams.add(new BasicNameValuePair("type", "0"));
        nameValueParams.add(new BasicNameValuePair("appFrom", "1"));
        RequestJob job = new RequestJob(url, nameValueParams, new ReturnMessageParser(),
                2);
        job.setRequestId(REQUEST_SUBSCRIBE);
        // Both jobs report back to this fragment; the request id set just before decides which
        // branch handles the result.
        job.setRequestListener(this);
        job.doRequest();

        String urlc = "http://api.example/cloudapi/mbfront/updateFeedChannels.xhtm";
        List<NameValuePair> nameValueParamsc = new ArrayList<NameValuePair>();
        nameValueParamsc.add(new BasicNameValuePair("cns", idsc));
        RequestJob jobc = new RequestJob(urlc, nameValueParamsc, new ReturnMessageParser(),
                2);
        jobc.setRequestId(REQUEST_SUBSCRIBE_CUSTOM);
        jobc.setRequestListener(this);
        jobc.doRequest();

    }

    private void onSectionsChanged(ArrayList<Section> sections, boolean afterlogin) {
        newSections = sections;
        int currentitem = mPager.getCurrentItem();
        // Old page views are removed before the adapter is set again so the pager rebuilds its
        // pages from the new list.
        mPager.removeAllViews();
        listViewPagerAdapter.setSections(newSections);
        mPager.setAdapter(listViewPagerAdapter);
        StringBuilder sb = new StringBuilder();
        StringBuilder sbc = new StringBuilder();
        // Custom sections contribute their name and regular ones their id; for regular ids 3 and 7
        // and a custom section named Tech, sb becomes "3,7," and sbc "Tech,".
        for (int i = 0; i < newSections.size(); i++) {
            if (newSections.get(i).isCustom()) {
                sbc.append(newSections.get(i).getName() + ",");
            } else {
                sb.append(newSections.get(i).getId() + ",");
            }
        }
        // Uploads only when the stored login flag is true and the call did not come from the
        // afterlogin path, which onResume uses to reload without sending anything.
        if (SharedPreferencesUtil.getSharedPreferences().getBoolean("loginFlag", false) && !afterlogin) {
            commitOnline(sb.toString(), sbc.toString());
        }
        // A fresh tab adapter replaces the old one and the strip is bound back to the pager at tab
        // 0.
        mScrollingTabsAdapter = new ScrollingTabsAdapter(getActivity(), newSections);
        mSlidingTabLayout.setAdapter(mScrollingTabsAdapter, 0);
        mSlidingTabLayout.setViewPager(mPager, 0);

        // Marks only the first tab selected, since the pager was reset to its first page.
        for (int i = 0, count = newSections.size(); i < count; i++) {
            mSlidingTabLayout.setSelect(i, (i == 0));
        }
        // Moves the indicator to page 0 with no offset and scrolls the strip back to its start.
        mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(0, 0);
        mSlidingTabLayout.scrollToTab(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the cached view makes the next onCreateView inflate a new layout.
        mView = null;
        // Clears the shared instance only if it is this one, so a newer instance stays reachable.
        if (newsFragment == this) {
            newsFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused; it is first removed from its old parent because a view can
        // have only one parent.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            return mView;
        }
        // Sections must be loaded before the pager and tab adapters are created from newSections.
        getSections();
        mView = inflater.inflate(R.layout.view_pager, null);
        mTitleView = (RelativeLayout) mView.findViewById(R.id.head_layout);
        mTitleView.setOnClickListener(this);
        showLeft = mView.findViewById(R.id.head_layout_showLeft);
        showRight = (ImageButton) mView.findViewById(R.id.head_layout_showRight);
        mTopTitleView = (TextView) mView.findViewById(R.id.head_layout_text);
        mTopTitleView.setText(getString(R.string.news_title_text));
        showRight.setOnClickListener(this);
        mNewSectionNotice = (RelativeLayout) mView.findViewById(R.id.new_section_view);
        mCurrentSectionLayout = (RelativeLayout) mView.findViewById(R.id.current_section);
        mCurrentSectionName = (TextView) mView.findViewById(R.id.current_section_name);
        mCurrentSectionName.setText("首页");
        mCurrentSectionLayout.setVisibility(View.GONE);
        mPager = (ViewPager) mView.findViewById(R.id.vp_list);
        listViewPagerAdapter = new HomePagerFragmentAdapter(getChildFragmentManager());
        listViewPagerAdapter.setSections(newSections);
        mPager.setAdapter(listViewPagerAdapter);
        mPager.addOnPageChangeListener(this);
        mSlidingTabLayout = (SlidingTabLayout) mView.findViewById(R.id.scrollabletabview);
        // The SDK string is parsed to an int; from API level 9 the overscroll effect is turned off
        // on the pager and the tab strip.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
            mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mSlidingTabLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        initScrollableTabs(mPager);
        radioBar = (RadioBar) mView.findViewById(R.id.radioBar);

        return mView;
    }

    /**
     * Any exception is swallowed: if the first query fails newSections keeps its previous list,
     * and if the custom query fails it holds the regular sections only.
     */
    private void getSections() {
        try {
            NewsSectionHelper helper = new NewsSectionHelper(this.getActivity());
            helper.open();
            newSections = helper.getSectionsListInfo(1);
            helper.close();
            NewsCustomSectionHelper helperc = new NewsCustomSectionHelper(this.getActivity());
            helperc.open();
            newSections.addAll(helperc.getSectionsListInfo());
            helperc.close();
        } catch (Exception e) {
        }
    }

    private void initScrollableTabs(ViewPager viewPager) {
        mScrollingTabsAdapter = new ScrollingTabsAdapter(getActivity(), newSections);
        // Binds the strip to the pager at mTabIndex, which starts at 0.
        mSlidingTabLayout.setAdapter(mScrollingTabsAdapter, mTabIndex);
        mSlidingTabLayout.setViewPager(viewPager, mTabIndex);

        // With no sections no tab is marked selected.
        if (newSections.size() > 0) {
            for (int i = 0, count = newSections.size(); i < count; i++) {
                mSlidingTabLayout.setSelect(i, (i == 0));
            }
        }

        // The strip asks this fragment for colors: one indicator color for every position and
        // transparent dividers.
        mSlidingTabLayout.setCustomTabColorizer(this);
    }

    public ViewPager getViewPage() {
        return mPager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // showLeft is assigned in onCreateView, so it exists here; its click opens the news search
        // screen with a slide transition.
        showLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchNewsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        // When the pager is not being dragged or settling, the indicator is set straight to the
        // new position with no offset.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, 0.0f);
            mSlidingTabLayout.scrollToTab(position, 0);
        }
        // The tab matching the pager's current item is selected and every other tab is cleared.
        if (mSlidingTabLayout != null) {
            for (int i = 0, count = newSections.size(); i < count; i++) {
                if (mPager.getCurrentItem() == i) {
                    mSlidingTabLayout.setSelect(position, true);
                } else {
                    mSlidingTabLayout.setSelect(i, false);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Positions outside the tab strip's children are ignored, which covers an empty strip and
        // a pager whose page count differs from the tab count.
        int tabStripChildCount = mSlidingTabLayout.getTabStrip().getChildCount();
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
            return;
        }
        mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, positionOffset);
        View selectedTitle = mSlidingTabLayout.getTabStrip().getChildAt(position);
        // The strip scrolls in proportion to the swipe; with positionOffset 0.5 and a tab 200 px
        // wide, extraOffset is 100 px.
        int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
        mSlidingTabLayout.scrollToTab(position, extraOffset);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    @Override
    public void onStop() {
        // Playback stops and the bar hides whenever the fragment stops; radioBar is set in
        // onCreateView, so the view must have been created first.
        stopRadio();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The header button and a view with id more_tab both open the shuffle screen with the
            // same request code, so both lead back to checkConflict.
            case R.id.head_layout_showRight:
                startActivityForResult(new Intent(getActivity(), ShuffleActivity.class),
                        RequestCodeShuffle);
                break;
            case R.id.more_tab:
                Intent i = new Intent();
                i.setClass(getActivity(), ShuffleActivity.class);
                startActivityForResult(i, RequestCodeShuffle);
                break;
            default:
                break;
        }

    }

    /**
     * Without a network connection only an error toast is shown; otherwise the bar becomes visible
     * and plays the list starting at index.
     */
    public void playRadio(List<NewsInfo> newsInfos, int index) {
        if (NetStateConect.hasNetWorkConection(getActivity())) {
            radioBar.setVisibility(View.VISIBLE);
            radioBar.play(newsInfos, index);
        } else {
            ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
        }
    }

    public void stopRadio() {
        radioBar.close();
        radioBar.setVisibility(View.GONE);
    }

    @Override
    public void onStartRequest(RequestJob job) {
    }

    @Override
    public void onSuccess(RequestJob job) {
        // Only the regular-section upload gives feedback; a result code of "0" shows the success
        // toast, any other code or a null message shows the failure toast.
        switch (job.getRequestId()) {
            case REQUEST_SUBSCRIBE:
                ReturnMessage returnMessage = (ReturnMessage) job.getBaseType();
                try {
                    if (returnMessage != null && "0".equals(returnMessage.getCode())) {
                        ToastUtil.showToast("同步新闻栏目成功", Toast.LENGTH_LONG);
                    } else {
                        ToastUtil.showToast("同步新闻栏目失败", Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    return;
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onFail(RequestJob job) {
        // A failed regular-section upload shows the failure toast; a failed custom-channel upload
        // is ignored.
        switch (job.getRequestId()) {
            case REQUEST_SUBSCRIBE:
                try {
                    ToastUtil.showToast("同步新闻栏目失败", Toast.LENGTH_LONG);

                } catch (Exception e) {
                    return;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // When the flag is set the sections are reloaded with afterlogin true, so the list is
        // refreshed without being uploaded.
        if (SharedPreferencesUtil.readBoolean("retrieveNewsSections", false)) {
            checkConflict(true);
        }
        // The flag is cleared on every resume, so a set flag triggers at most one reload.
        SharedPreferencesUtil.saveBoolean("retrieveNewsSections", false);
        super.onResume();
    }

    @Override
    public int getIndicatorColor(int position) {
        return getResources().getColor(R.color.head_bg_color);
    }

    @Override
    public int getDividerColor(int position) {
        return Color.TRANSPARENT;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the private child fragment manager so a fresh one is created on the next attach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
