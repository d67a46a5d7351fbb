/*
 * Shows a locally stored snapshot image with a selectable attitude icon and caption, then shares a
 * rendered bitmap of that composition. onCreate loads the image with Picasso, fills a one-row
 * horizontal grid with the ten icon resources and sizes the grid so every icon has its own column.
 * Tapping a cell marks it selected in the adapter and swaps the caption and icon, using the same
 * index into two parallel arrays. The share button runs a background task that renders the content
 * layout to a bitmap and saves it, then opens the share popup with the news title and summary.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.module.news.adapter.HorizontalGridAdapter;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 快照页面
 */
public class ScreenshotActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private RelativeLayout mBackButton;
	private TextView mTitle;
	private ImageButton mShareButton;
	// 快照截图内容
	private RelativeLayout mScreenshotContent;
	// 快照视图
	private ImageView mScreenshot;
	// 快照态度文字
	private TextView mAttitudeTextView;
	// 快照态度图标
	private ImageView mScreenshotAttitudeIcon;
	// 快照列表
	private GridView mScreenshotList;
	// 快照页adapter
	private HorizontalGridAdapter mScreenshotAdapter;
	/**
	 * Holds the icon resource IDs for the adapter, copied once in onCreate from
	 * SCREENSHOT_ATTITUDE_ICON so grid position i matches array index i.
	 */
	private ArrayList<Integer> mAttitudeIconList = new ArrayList<Integer>();
	// 快照态度文字数组
	private final static int[] SCREENSHOT_ATTITUDE_TEXT = new int[] { 
			R.string.screenshot_attitude_amaze,
			R.string.screenshot_attitude_youknow,
			R.string.screenshot_attitude_anger, 
			R.string.screenshot_attitude_ups,
			R.string.screenshot_attitude_booklow,
			
			R.string.screenshot_attitude_terrible,
			R.string.screenshot_attitude_nopic,
			R.string.screenshot_attitude_truth,
			R.string.screenshot_attitude_nolove,
			R.string.screenshot_attitude_like};
	// 快照表情数组
	private final static int[] SCREENSHOT_ATTITUDE_ICON = new int[] {
			R.drawable.screenshot_attitude_archimedes_1,
			R.drawable.screenshot_attitude_archimedes_2,
			R.drawable.screenshot_attitude_archimedes_3,
			R.drawable.screenshot_attitude_archimedes_4,
			R.drawable.screenshot_attitude_archimedes_5,
			
			R.drawable.screenshot_attitude_archimedes_6,
			R.drawable.screenshot_attitude_archimedes_7,
			R.drawable.screenshot_attitude_archimedes_8,
			R.drawable.screenshot_attitude_archimedes_9,
			R.drawable.screenshot_attitude_archimedes_10
			
			};

	/**
	 * The default instance is replaced in onCreate by the "newsInfo" intent extra, whose title and
	 * summary feed the share popup.
	 */
	private NewsInfo mNewsInfo = new NewsInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenshot_view);

		mContext = this;

		// getSerializableExtra returns null when the caller did not put a "newsInfo" extra, and
		// that null replaces the default instance.
		mNewsInfo = (NewsInfo) getIntent().getSerializableExtra("newsInfo");

		mBackButton = (RelativeLayout) findViewById(R.id.left_top_button);
		mBackButton.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.screenshot_title);

		mShareButton = (ImageButton) findViewById(R.id.right_top_button);
		mShareButton.setImageResource(R.drawable.news_list_share_icon);
		mShareButton.setOnClickListener(this);

		mAttitudeTextView = (TextView) findViewById(R.id.attitude_text);
		// 初始化文字
		mAttitudeTextView.setText(R.string.screenshot_attitude_amaze);

		mScreenshotAttitudeIcon = (ImageView) findViewById(R.id.attitude_icon);
		mScreenshotContent = (RelativeLayout) findViewById(R.id.attitude_screent_view);
		
		mScreenshot = (ImageView) findViewById(R.id.news_screenshot);
		// skipMemoryCache makes Picasso read the file again rather than serve a cached bitmap, so
		// a snapshot rewritten at the same path shows its new content.
		Picasso.with(this).load(new File(SysConstants.LOCALPATH + "/attitude.jpg")).skipMemoryCache().into(mScreenshot);

		// Both attitude arrays hold ten entries, so this list and the grid also get ten items.
		for (int i = 0; i < SCREENSHOT_ATTITUDE_ICON.length; i++) {
			mAttitudeIconList.add(SCREENSHOT_ATTITUDE_ICON[i]);
		}

		mScreenshotList = (GridView) findViewById(R.id.horizontal_grid);

		mScreenshotAdapter = new HorizontalGridAdapter(mContext);
		mScreenshotAdapter.setDataSet(mAttitudeIconList);
		mScreenshotList.setAdapter(mScreenshotAdapter);
		mScreenshotList.setOnItemClickListener(this);

		// The grid width is the icon count times attitude_width and its height is one
		// attitude_width; for example, with 10 icons and a 60px dimension the grid is 600px by
		// 60px.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				SCREENSHOT_ATTITUDE_ICON.length
						* getResources().getDimensionPixelSize(
								R.dimen.attitude_width),
				getResources().getDimensionPixelSize(R.dimen.attitude_width));
		mScreenshotList.setLayoutParams(layoutParams);
		mScreenshotList.setColumnWidth(getResources().getDimensionPixelSize(
				R.dimen.attitude_width));
		// One column per icon keeps every icon on a single row, matching the width set above.
		mScreenshotList.setNumColumns(SCREENSHOT_ATTITUDE_ICON.length);
		mScreenshotAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break;
		case R.id.right_top_button:
			shareAttitudeNewsBitmap();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes both parallel arrays, so it stays within 0 to 9 only while the grid
		// and both arrays keep the same ten entries.
		mScreenshotAdapter.setSelectedIndex(position);
		mScreenshotAdapter.notifyDataSetChanged();

		// 设置文字
		mAttitudeTextView.setText(SCREENSHOT_ATTITUDE_TEXT[position]);

		// 设置图标
		mScreenshotAttitudeIcon
				.setBackgroundResource(SCREENSHOT_ATTITUDE_ICON[position]);

	}

	private void shareAttitudeNewsBitmap() {
		// Each tap creates a new task, because an AsyncTask instance can be executed only once.
		new WriteSDCardTask().execute();
	}

	class WriteSDCardTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// Renders the whole content layout, meaning the snapshot image, caption and attitude
			// icon together, into one bitmap and writes it out through BitmapUtil.
			Bitmap bitmap = BitmapUtil.convertViewTo565Bitmap(mScreenshotContent);
			BitmapUtil.saveBitmap(bitmap);

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			dismissProgress();
			// The share popup opens only when a bitmap was produced; otherwise the progress
			// indicator is dismissed and nothing else happens.
			if (result != null) {
				mNewsInfo.getTypeId();
				
				String appName = mContext.getResources().getString(R.string.cloudread_app_name);
				// Builds a share title such as "AppName: headline" from the app name resource and
				// the news title.
				String title = appName + ": " + mNewsInfo.getTitle();
				MoreOptionsPop pop = new MoreOptionsPop(mContext);

				// Passes the news summary and the saved image path under LOCALPATH to the share
				// popup.
				pop.show(false, String.valueOf(330), "", "", title, "",
						mNewsInfo.getSummary(), SysConstants.LOCALPATH
								+ "attitude.jpg");

			}

		}
	}

}
