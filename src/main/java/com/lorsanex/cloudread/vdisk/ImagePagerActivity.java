/*
 * Reads an array of image URLs from the launching intent, closes at once when it is missing or
 * empty, and otherwise gives the array to a ViewPager whose adapter builds one ImageView per page
 * and loads it with Picasso. The page listener and the first showPosition call keep the title's
 * counter in step with the visible page.
 */
package com.lorsanex.cloudread.vdisk;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsanex.cloudread.R;
import com.squareup.picasso.Picasso;

/**
 * Pages through the disk's images. The extra "com.universalimageloader.images" holds their
 * view.do URLs, the tapped image first; the title shows the page number.
 */
public class ImagePagerActivity extends ParentActivity {
	private static final String IMAGES = "com.universalimageloader.images";

	private String[] mImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImages = getIntent().getStringArrayExtra(IMAGES);
		// With no URLs there is nothing to page through, and returning right after finish keeps
		// the rest of onCreate from using a null or empty array.
		if (mImages == null || mImages.length == 0) {
			finish();
			return;
		}
		setView(R.layout.vdisk_image_pager);
		baseView.changTransferBGNormal();
		ViewPager pager = (ViewPager) findViewById(R.id.vdisk_image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		// The listener only reports later page changes, so the first page's title is set here.
		showPosition(0);
	}

	private void showPosition(int position) {
		// position counts from 0, so the second of five images (position 1) shows 2/5.
		setTitleBar((position + 1) + "/" + mImages.length);
	}

	@Override
	protected void handleTitleEvent(View v, int leftOrRight) {
		// Only a title event with leftOrRight 0 closes the pager; any other value does nothing.
		if (leftOrRight == 0) {
			finish();
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is made for each page and returned as that page's key, which
			// isViewFromObject matches by identity.
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The caller joins createTime unencoded, so its space is escaped here.
			Picasso.with(ImagePagerActivity.this).load(mImages[position].replace(" ", "%20"))
					.placeholder(R.drawable.big_news_default_img)
					.error(R.drawable.big_news_default_img).fit().centerInside()
					.into(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Cancelling the pending load before removal stops a late download from drawing into a
			// view the pager has already dropped.
			Picasso.with(ImagePagerActivity.this).cancelRequest((ImageView) object);
			container.removeView((View) object);
		}
	}
}
