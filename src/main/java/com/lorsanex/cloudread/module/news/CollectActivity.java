/*
 * Hosts a two-page ViewPager: CollectNewsFragment at index 0 and CollectFollowFragment at index 1,
 * switched by tapping the two labels or by swiping. Each page change recolours the labels and
 * slides an underline image between two positions. resize computes those positions whenever the
 * window gains focus. The top-right button toggles edit mode on the fragment that currentIndex
 * points to. The pager adapter keeps the fragment fields pointing at the instances actually shown.
 */
package com.lorsanex.cloudread.module.news;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.fragment.CollectFollowFragment;
import com.lorsanex.cloudread.module.news.fragment.CollectNewsFragment;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;

public class CollectActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String DOUBLE_PAGE_SIZE = "20";
    public static final String PAGE_SIZE = "10";
    public static final String OPERMOD_CONFIRM = "1";
    public static final String OPERMOD_REFUSE = "2";
    public static final int REFRESH = 1;
    public static final int LOAD_MORE = 2;
    public static final int WAIT = 0;
    public static final String MESSAGE_TYPE_FRIEND = "80";

    private RelativeLayout mBtnBack;

    private ViewPager mViewPager;

    private CollectFollowFragment mCollectFollowFragment;
    private CollectNewsFragment mCollectNewsFragment;

    private MessagePageAdapter mPageAdapter;
    /**
     * The list order fixes the page indices: 0 is the news fragment and 1 the follow fragment.
     * onClick, onPageSelected, changeSelection and the adapter all assume this order.
     */
    private ArrayList<Fragment> mPageList;
    private Button mEditButton;

    private TextView mTxtCollectFollow;
    private TextView mTxtCollectNews;

    private Boolean mIsLoading = false;
    private int mPageNum = 1;
    private int mMode = WAIT;
    private ImageView mLine;

    /**
     * offset is the underline's left inset in pixels and position_one is half the screen width;
     * resize sets both, and onPageSelected uses position_one for the second stop.
     */
    private int offset;
    /**
     * Index of the page shown before the current change; onPageSelected reads it to pick the
     * animation direction and only then overwrites it.
     */
    private int currentIndex = 0;
    private int position_one;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_layout);

        // initView must run before initListener, because initListener attaches listeners to the
        // views that initView looks up.
        initView();
        initListener();
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 对于下划横线的图片，进行其重绘，使其对齐
        if (hasFocus) {
            // Runs on every focus gain, not only the first, so the underline is sized again
            // whenever the window regains focus.
            resize();
        }
    }

    protected void initView() {
        mBtnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_message);

        mEditButton = (Button) findViewById(R.id.right_button);
        mEditButton.setText(R.string.edit_collect);
        mEditButton.setVisibility(View.VISIBLE);

        mTxtCollectFollow = (TextView) findViewById(R.id.collect_follow);
        mTxtCollectNews = (TextView) findViewById(R.id.collect_news);
        mLine = (ImageView) findViewById(R.id.pic_index);

        mPageList = new ArrayList<Fragment>();
        mCollectNewsFragment = CollectNewsFragment.getInstance();
        mCollectFollowFragment = CollectFollowFragment.getInstance();
        mPageList.add(mCollectNewsFragment);
        mPageList.add(mCollectFollowFragment);

        mPageAdapter = new MessagePageAdapter(getSupportFragmentManager(), mPageList);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(0);

        TextView mText = (TextView) findViewById(R.id.top_title);
        mText.setText(R.string.collect_title);
        // Colours the labels for page 0 so they match the starting page, which currentIndex also
        // starts at.
        changeSelection(0);
    }

    protected void initData() {
    }

    // 重绘下划横线的图片，使其对齐
    private void resize() {
        // Example on a 1080-pixel screen: position_one is 540, and the underline is 540 - 96 = 444
        // pixels wide with a 48-pixel left margin, which leaves 48 pixels on each side under the
        // left half.
        int screenW = DisplayUtil.getScreenWidth(this);
        offset = 48;
        position_one = screenW / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLine.getLayoutParams();
        params.width = position_one-offset * 2;
        params.setMargins(offset, 0, 0, 0);
        mLine.setLayoutParams(params);
    }

    protected void initListener() {
        mBtnBack.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mTxtCollectFollow.setOnClickListener(this);
        mTxtCollectNews.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.collect_news:
            mViewPager.setCurrentItem(0);
            break;
        case R.id.collect_follow:
            mViewPager.setCurrentItem(1);
            break;
        case R.id.left_top_button:
            // Returns RESULT_OK to the caller before closing.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, R.anim.slide_right_out);
            break;
        case R.id.right_button:
            // Edit mode toggles only on the fragment for the current page; the other page keeps
            // its own state.
            if (0 == currentIndex) {
                mCollectNewsFragment.setIsEdit(!mCollectNewsFragment.getIsEdit());
            } else {
                mCollectFollowFragment.setIsEdit(!mCollectFollowFragment.getIsEdit());
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void showToast(String message) {
        // Overrides the base toast so it always uses the long duration.
        ToastUtil.showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // Moves the underline's x between 48 and position_one + 48 (588 on a 1080-pixel screen) in
        // the direction of the page change. The old index is compared before currentIndex is
        // overwritten below.
        ObjectAnimator animator = null;
        switch (index) {
        case 0:
            if (currentIndex == 1) {
                animator = ObjectAnimator.ofFloat(mLine, "x", position_one+48, 48);
            }
            break;
        case 1:
            if (currentIndex == 0) {
                animator = ObjectAnimator.ofFloat(mLine, "x", 48, position_one+48);
            }
            break;

        default:
            break;
        }
        changeSelection(index);
        currentIndex = index;
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Gives the selected label a fixed colour and resets the other to R.color.debater_normal; any
     * index other than 0 or 1 changes nothing.
     */
    protected void changeSelection(int aimIndex) {
        switch (aimIndex) {
        case 0:
            mTxtCollectNews.setTextColor(Color.parseColor("#4781d7"));
            mTxtCollectFollow.setTextColor(getResources().getColor(R.color.debater_normal));
            break;
        case 1:
            mTxtCollectNews.setTextColor(getResources().getColor(R.color.debater_normal));
            mTxtCollectFollow.setTextColor(Color.parseColor("#4781d7"));
            break;

        default:
            break;
        }
    }

    /**
     * Serves fragments from the shared list in list order; getCount returns 0 if the list is null.
     */
    class MessagePageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> pageList;

        public MessagePageAdapter(FragmentManager pageManager, ArrayList<Fragment> pageList) {
            super(pageManager);
            this.pageList = pageList;
        }

        @Override
        public Fragment getItem(int index) {
            return pageList.get(index);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            // super.instantiateItem can return a fragment that the FragmentManager already holds
            // instead of calling getItem. The activity's fields are therefore re-pointed at the
            // instance really on screen, which the edit button relies on. Index 0 maps to the news
            // fragment and any other index to the follow fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, index);
            if (index == 0) {
                mCollectNewsFragment = (CollectNewsFragment) fragment;
            } else {
                mCollectFollowFragment = (CollectFollowFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageList != null ? pageList.size() : 0;
        }

    }
}
