/*
 * A two-tab support/oppose switcher built from an inflated RadioGroup, with a colored underline
 * half the screen wide that sits under the checked tab. When a radio button is checked,
 * onCheckedChanged passes DebatePointFragment.SUPPORT or OPPOSE to the listener set through
 * setOnTabSelectListener, then moves and recolors the underline.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.DisplayUtil;

public class DebateTabView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup mRgTab;
    private RadioButton mRbSupport;
    private RadioButton mRbOppose;
    private Animation mLineAnim1;
    private Animation mLineAnim2;
    /**
     * Half the screen width, so the underline covers exactly one of the two tabs and its offset
     * for the second tab is the same value.
     */
    private int mLineWidth;
    private View mTabLine;

    public DebateTabView(Context context) {
        super(context);
        initView();
    }

    public DebateTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        mOnTabSelectListener = onTabSelectListener;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.debate_point_tab_view, this);
        // Measured against the whole screen, not this view; for example, a 1080-pixel-wide screen
        // gives a 540-pixel underline and a 540-pixel offset.
        mLineWidth = DisplayUtil.getScreenWidth(getContext()) / 2;
        initAnim();
        mRgTab = (RadioGroup) findViewById(R.id.rg_tab);
        mRbSupport = (RadioButton) findViewById(R.id.rb_tab_support);
        mRbOppose = (RadioButton) findViewById(R.id.rb_tab_oppose);

        mRgTab.setOnCheckedChangeListener(this);

        mTabLine = findViewById(R.id.tab_line);

        // The underline width is set in code because it depends on the screen width computed
        // above.
        ViewGroup.LayoutParams params = mTabLine.getLayoutParams();
        params.width = mLineWidth;
        mTabLine.setLayoutParams(params);
    }

    private void initAnim() {
        // Horizontal slides between the two tab positions, 200 ms each, that keep their end
        // position after finishing.
        mLineAnim1 = new TranslateAnimation(0, mLineWidth, 0, 0);
        mLineAnim1.setDuration(200);
        mLineAnim1.setFillAfter(true);

        mLineAnim2 = new TranslateAnimation(mLineWidth, 0, 0, 0);
        mLineAnim2.setDuration(200);
        mLineAnim2.setFillAfter(true);
    }


    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }

    private OnTabSelectListener mOnTabSelectListener;


    /**
     * Replaces the labels inflated from the layout with the given support and oppose titles.
     */
    public void setTabTitle(String supportTitle, String opposeTitle) {
        mRbSupport.setText(supportTitle);
        mRbOppose.setText(opposeTitle);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_tab_support:
                // The listener is optional; the underline still moves when none is set.
                if (mOnTabSelectListener != null) {
                    mOnTabSelectListener.onTabSelected(DebatePointFragment.SUPPORT);
                }
                setTabLine();
                break;

            case R.id.rb_tab_oppose:
                if (mOnTabSelectListener != null) {
                    mOnTabSelectListener.onTabSelected(DebatePointFragment.OPPOSE);
                }
                setTabLine();
                break;
        }
    }

    /**
     * Reads the group's checked id rather than the callback argument; support puts the underline
     * at offset 0 in the support color, and oppose shifts it right by one half-width in the oppose
     * color.
     */
    private void setTabLine() {
        if (mRgTab.getCheckedRadioButtonId() == R.id.rb_tab_support) {
            mTabLine.setBackgroundResource(R.color.col_support);
            mTabLine.setTranslationX(0);
        } else if (mRgTab.getCheckedRadioButtonId() == R.id.rb_tab_oppose) {
            mTabLine.setBackgroundResource(R.color.col_oppose);
            mTabLine.setTranslationX(mLineWidth);
        }
    }
}
