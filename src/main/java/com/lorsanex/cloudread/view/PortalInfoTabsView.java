/*
 * Shows a row of equal-width text tabs with a rectangle under the selected one, and reports taps
 * through OnTabsViewListener. update builds one weighted TextView per title, sizes the rectangle
 * to the screen width divided by the tab count, and places it by left margin under the selected
 * tab. A tap recolours the old and new tabs and slides the rectangle with a translate animation
 * measured from mDefaultTabIndex, where the margin last put it. changeIndex instead moves the
 * margin directly and makes the new position the reference. Any index passed in must name an
 * existing tab, because the text views are fetched with getChildAt and cast.
 */
package com.lorsanex.cloudread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 首页资讯Tab栏目
 *
 */
public class PortalInfoTabsView extends FrameLayout {
	static final String TAG = "PortalInfoTabsView";

	public interface OnTabsViewListener {
		public void onTabChange(int index);
	}

	private OnTabsViewListener onTabsViewListener;

	private List<String> mTabItems = new ArrayList<String>();// 顶部Tab
	private LinearLayout mTabsLayout; // 顶部Tab
	private ImageView mTabRect;// Tab下面的矩形	
	private int mRectMarginLeft; //底部矩形的marginLeft
	/**
	 * Selected tab; it is -1 until update runs.
	 */
	private int mCurrentTabIndex = -1;
	/**
	 * Tab under which the rectangle's left margin currently places it; slide offsets are measured
	 * from this tab.
	 */
	private int mDefaultTabIndex; // 第一个位置，默认是0
	private int mRectWidth;
	private int mNormalColor = DEFAULT_INDICATOR_COLOR;
	private int mSelectColor = DEFAULT_SELECTED_INDICATOR_COLOR; //选中Tab的字体颜色
	private static final int DEFAULT_INDICATOR_COLOR = 0xFF999999;
	private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF5790E5;

	public PortalInfoTabsView(Context context) {
		super(context);
		init();
	}

	public PortalInfoTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PortalInfoTabsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.portal_info_tabs, this);
		mTabsLayout = (LinearLayout) findViewById(R.id.linearLayout_portal_info_tabs);
		mTabRect = (ImageView) findViewById(R.id.imageview_rect);
	}

	/**
	 * 更新tab
	 * @param tabItems
	 * @param selectTab 选中项
	 */
	public void update(List<String> tabItems, int selectTab) {
		// 空初始化，如果不然会报NullPointer
		if (tabItems == null) {
			// Null is treated as an empty list, which removes all tabs.
			tabItems = new ArrayList<String>();
		}
		if (tabItems.isEmpty()) {
			mTabsLayout.removeAllViews();
			this.mTabItems = tabItems;
		} else {
			if (tabItems.size() != mTabItems.size()) {
				mTabsLayout.removeAllViews();
				initRectWidth(tabItems.size());
				int i = 0;
				for (String item : tabItems) {
					updateTabView(item, i);
					i++;
				}
				updateRectMargin(selectTab);
			}

			((TextView) mTabsLayout.getChildAt(selectTab)).setTextColor(mSelectColor);
		}

		// selectTab becomes both the current tab and the reference for later slides; with a
		// non-empty list it must lie between 0 and size-1, or the cast fetch above fails.
		mDefaultTabIndex = selectTab;
		mCurrentTabIndex = selectTab;
	}
	
	private void updateTabView(String tab, final int index) {
		TextView tv = new TextView(getContext());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Weight 1 on every tab splits the row equally, which matches a rectangle width of screen
		// width divided by the tab count.
		params.weight = 1f;
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(mNormalColor);//默认为未选中颜色
		tv.setTextSize(18);
		tv.setText(tab);
		mTabsLayout.addView(tv);

		// Tab栏目点击事件
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the selection moves, so mCurrentTabIndex still holds
				// the old tab during the callback; scrollRect also needs the old value, so the
				// assignment comes last.
				if(index != mCurrentTabIndex){
					if (onTabsViewListener != null) {
						onTabsViewListener.onTabChange(index);
					}
					
					changeSelcetion(mCurrentTabIndex, index);
					scrollRect(mCurrentTabIndex, index);
					mCurrentTabIndex = index;
				}
			}
		});
	}
	
	private void initRectWidth(int groupCount) {		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// For example, a 1080 px wide screen with 4 tabs gives a 270 px rectangle; the cast below
		// requires the rectangle's parent in the layout to be a LinearLayout.
		mRectWidth = screenWidth / groupCount;	
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTabRect.getLayoutParams();		   
		params.width = mRectWidth;
		params.setMargins(0, 0, 0, 0);
        mTabRect.setLayoutParams(params);
	}
	
	private void scrollRect(int currentIndex, int desIndex) {
		// With default tab 1, a width of 270 and a move from tab 1 to tab 3, the rectangle slides
		// from 0 to 540 px past its margin position; fill-after keeps it there until
		// updateRectMargin clears the animation.
		int fromXDelta = (currentIndex - mDefaultTabIndex) * mRectWidth;
		int toXDelta = (desIndex - mDefaultTabIndex) * mRectWidth;
		
		Animation anim = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		anim.setDuration(200);
		anim.setInterpolator(new LinearInterpolator());
		anim.setFillAfter(true);
		mTabRect.startAnimation(anim);
	}
	
	public void changeIndex(int position) {
		if(position != mCurrentTabIndex){
			changeSelcetion(mCurrentTabIndex, position);
			mDefaultTabIndex = position;
			mCurrentTabIndex = position;
			updateRectMargin(position);
		}
	}
	
	private void updateRectMargin(int position) {
		// The filled-after translation is cleared because from here on the margin alone positions
		// the rectangle.
		mTabRect.clearAnimation();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mTabRect.getLayoutParams());

        params.gravity = Gravity.BOTTOM;
		// For example, position 2 with a 270 px width gives 540 plus mRectMarginLeft.
		params.leftMargin = mRectMarginLeft + mRectWidth * position;		
        mTabRect.setLayoutParams(params);
	}
	
	public void changeSelcetion(int fromIndex, int toIndex) {
		((TextView) mTabsLayout.getChildAt(fromIndex)).setTextColor(mNormalColor);
		((TextView) mTabsLayout.getChildAt(toIndex)).setTextColor(mSelectColor);
	}

	/**
	 * 设置tab点击
	 * @param onTabsViewListener
	 */
	public void setOnTabsViewListener(OnTabsViewListener onTabsViewListener) {
		this.onTabsViewListener = onTabsViewListener;
	}

	public int getNormalColor() {
		return mNormalColor;
	}

	/**
	 * A new colour applies to tabs built afterwards and to later recolouring; existing tab texts
	 * keep their current colour.
	 */
	public void setNormalColor(int normalColor) {
		this.mNormalColor = normalColor;
	}

	public int getSelectColor() {
		return mSelectColor;
	}

	public void setmSelectColor(int mSelectColor) {
		this.mSelectColor = mSelectColor;
	}

}
