/*
 * Shows a swipeable introduction built from the images in mImages, one page each. GuideAdapter
 * decodes each page's drawable into a new ImageView as the pager asks for it. Selecting a page
 * moves the red dot and, on the last page, swaps the dot row for a start button that opens
 * SlidingActivity and closes the guide. Pressing Back asks for confirmation before ending the
 * process.
 */
package com.lorsanex.cloudread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsanex.cloudread.util.SharedPreferencesUtil;

public class GuideActivity extends BaseActivity {
	private GuideAdapter mGuideAdapter;
	private ViewPager mViewPager;
	private View[] dots;
	private int currentIndex;
	private Button btnStart;
	private LinearLayout layoutDots;
	/**
	 * Page order for the pager; this length drives the page count, the number of dots and the
	 * last-page check.
	 */
	private static final int[] mImages = {
		R.drawable.guide1,
		R.drawable.guide2
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_guide);
		// Stores false under this preference key every time the guide is created.
		SharedPreferencesUtil.saveBoolean("xinhuanewsv2.7.0", false);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_guide);
		btnStart = (Button) findViewById(R.id.button_guide_go);
		layoutDots = (LinearLayout) findViewById(R.id.layout_guide_dots);

		mGuideAdapter = new GuideAdapter(this, mImages);
		mViewPager.setAdapter(mGuideAdapter);
		// With only one page there is nothing to swipe to, so the start button shows at once and
		// the dot row is hidden instead of built.
		if (mImages.length == 1) {
			btnStart.setVisibility(View.VISIBLE);
			layoutDots.setVisibility(View.GONE);
		} else {
			initDots();
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				setCurDot(position);
				// With the two images here, position 1 is the last page, so swiping to it shows
				// the button and hides the dots.
				if (position == mImages.length - 1) {
					btnStart.setVisibility(View.VISIBLE);
					layoutDots.setVisibility(View.GONE);
				} else {
					btnStart.setVisibility(View.GONE);
					layoutDots.setVisibility(View.VISIBLE);
				}

			}

		});

		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
	            intent.setClass(GuideActivity.this, SlidingActivity.class);
	            startActivity(intent);
	            // Finishing means Back from the next screen does not return to the guide.
	            GuideActivity.this.finish();
			}
		});
				 
	}

	private void initDots() {
		// Builds one gray dot per image, all sharing one LayoutParams with 6-pixel side margins,
		// and tags each with its index before marking dot 0 as current.
		dots = new View[mImages.length];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(6, 0, 6, 0);
		for (int i = 0; i < mImages.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.guide_dot_gray);
			iv.setLayoutParams(params);
			layoutDots.addView(iv);
			dots[i] = iv;
			dots[i].setTag(i);
		}
		currentIndex = 0;
		setCurDot(currentIndex);
	}

	private void setCurDot(int position) {
		// Positions outside the dots array are ignored; otherwise every dot is reset to gray
		// before the selected one turns red, so exactly one stays red.
		if (position < 0 || position > dots.length - 1) {
			return;
		}
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundResource(R.drawable.guide_dot_gray);
		}
		dots[position].setBackgroundResource(R.drawable.guide_dot_red);

		currentIndex = position;
	}
	 
	/**
     * 重写父类KeyDown方法让安卓退出的时候给出提示
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirm dialog and is consumed; this method returns false for every other key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("提示");
            dialog.setMessage(this.getResources().getString(R.string.dialog_system_exit));
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	GuideActivity.this.finish();
                    // Finishing alone would only close this screen; the exit call then ends the
                    // whole process.
                    System.exit(0);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                }
            });
            dialog.create().show();
            return true;
        }
        return false;
    }
	
	/**
	 * Uses the View-based PagerAdapter callbacks, with each page's ImageView serving as its own
	 * key object.
	 */
	class GuideAdapter extends PagerAdapter {
		private int[] images;
		private LinearLayout.LayoutParams mParams;
		private BitmapFactory.Options opt;
		
		public GuideAdapter(Context context, int[] images) {
			this.images = images;
			mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			opt = new BitmapFactory.Options();
		}

		/**
		 * Holds only the most recently decoded bitmap; each instantiateItem call replaces it.
		 */
		private Bitmap bm = null;
		/**
		 * Removes the page view that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			// The count comes from mImages; the images field only decides between that length and
			// 0.
			return images != null ? mImages.length : 0;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// Decodes from the outer mImages array by position, not from the images field.
			bm = BitmapFactory.decodeResource(getResources(), mImages[position], opt);
			Drawable bd = new BitmapDrawable(getResources(), bm);
			ImageView iv = new ImageView(GuideActivity.this);
			iv.setLayoutParams(mParams);
			iv.setBackgroundDrawable(bd);
			((ViewPager) view).addView(iv, 0);
			// Returning the view itself lets isViewFromObject match pages by identity.
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no pager state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}
		
	}
	
}
