/*
 * Runs a two-item-per-page news home-screen widget backed by a cached news list. Each broadcast
 * enters onReceive, which reloads the list from the local database when it is empty. It then
 * handles the action: an item tap opens a screen chosen by news type, next or previous changes the
 * page, and refresh or a system update fetches the feed through RequestJob, whose onSuccess saves
 * and shows the new list. setData fills the RemoteViews for the current page and starts an
 * imageTask for each thumbnail not found in memory or on disk; imageTask saves the image to the
 * cache folder and calls notifyImageLoaded. The list, page index, bitmap cache, per-slot tasks and
 * last request are static so they are shared between broadcasts. The page index is also saved
 * under "PageIndex2".
 */
package com.lorsanex.cloudread.action;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.parser.FirstNewsMessage;
import com.lorsanex.cloudread.module.news.parser.FirstNewsParser;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.LogUtils;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles the widget's broadcasts and also listens for the feed request; rv and mContext are set
 * again at the start of each onReceive.
 */
public class NewsWidgetProvider2 extends AppWidgetProvider implements
		RequestListener {
	/**
	 * Custom actions put into the pending intents built by updateAppWidget and matched again in
	 * onReceive.
	 */
	private static final String CLICK_NEWS_ITEM_ACTION2 = "com.lorsanex.action.widget.newsclick2";
	private static final String CLICK_NEWS_NEXT_ACTION2 = "com.lorsanex.action.widget.newsnext2";
	private static final String CLICK_NEWS_PRE_ACTION2 = "com.lorsanex.action.widget.newspre2";
	private static final String CLICK_NEWS_REFRESH_ACTION2 = "com.lorsanex.action.widget.newsrefresh2";
	private RemoteViews rv;
	/**
	 * Zero-based page on screen; setData saves it, and getNewsList reads it back when it loads the
	 * list from the database.
	 */
	private static int PageIndex = 0;
	/**
	 * Page p shows list indexes p*NumWidgetItem and p*NumWidgetItem+1.
	 */
	private static ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
	/**
	 * Thumbnails keyed by absolute list position (NumWidgetItem * page + slot), held softly so the
	 * runtime may reclaim them.
	 */
	private static HashMap<Integer, SoftReference<Bitmap>> map = new HashMap<Integer, SoftReference<Bitmap>>();
	/**
	 * One download task per slot; only the first NumWidgetItem entries are used.
	 */
	private static imageTask[] imageTasks = new imageTask[4];
	/**
	 * Index i in each of these id arrays refers to the same slot, so every array needs
	 * NumWidgetItem entries.
	 */
	private int[] WidgetNewsItems = { R.id.WidgetNews1, R.id.WidgetNews2 };
	private int[] WidgetNewsImages = { R.id.WidgetNewsImage1,
			R.id.WidgetNewsImage2 };
	private int[] WidgetNewsTitles = { R.id.WidgetNewsTitle1,
			R.id.WidgetNewsTitle2 };
	private int[] WidgetNewsAbatracts = { R.id.WidgetNewsAbstract1,
			R.id.WidgetNewsAbstract2 };

	/**
	 * Items per page; the paging math and the indicator total both use it.
	 */
	private int NumWidgetItem = 2;
	private String tag = "widget";
	private String identifier = "/wyxh/";
	private Context mContext;
	/**
	 * Channel used both to read the cached items and to tag and store fetched ones.
	 */
	private String ChannelID = "1024";
	/**
	 * Set in onStartRequest so a later refresh can cancel a request that is still running.
	 */
	private static RequestJob mJob;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class sends standard widget broadcasts such as APPWIDGET_UPDATE to onUpdate
		// before the custom handling below.
		super.onReceive(context, intent);
		if (rv == null) {
			rv = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout2);
		}
		mContext = context;
		// The returned path is not used; the call only creates the cache folder if it is missing.
		getCacheRootPath();
		// Loads from the database only when the list is empty, so the actions below have data
		// after the process restarts.
		getNewsList();
		String action = intent.getAction();
		if (action.equals(CLICK_NEWS_ITEM_ACTION2)) {
			startWidgetNews(intent);
			setData(PageIndex);
		}
		if (action.equals(CLICK_NEWS_NEXT_ACTION2)) {
			// Paging only happens when there is more than one page. With 5 items there are
			// ceil(5/2)=3 pages, so Next on page 2 wraps to 0.
			if (list.size() > NumWidgetItem) {
				if (PageIndex == (int) Math.ceil(list.size()
						/ (double) NumWidgetItem) - 1) {
					PageIndex = 0;
				} else {
					++PageIndex;
				}
				setData(PageIndex);
			}

		}
		if (action.equals(CLICK_NEWS_PRE_ACTION2)) {
			if (list.size() > NumWidgetItem) {
				// Previous on page 0 wraps to the last page; with 5 items that is page 2.
				if (PageIndex < 1) {
					PageIndex = (int) Math.ceil(list.size()
							/ (double) NumWidgetItem) - 1;
				} else {
					--PageIndex;
				}
				setData(PageIndex);
			}
		}
		// Refresh and update both fetch the feed again; the screen changes only when onSuccess
		// runs.
		if (action.equals(CLICK_NEWS_REFRESH_ACTION2)) {
			refreshNewsList();
		}
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			refreshNewsList();
		}
	}

	private void slog(String msg) {
		LogUtils.i(msg);
	}

	/**
	 * Ignores null and IOException, so it can run in a finally block after the streams were
	 * already closed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Uses the external cache when storage is mounted and the internal cache otherwise, falling
	 * back to the files folder if the folder cannot be made. The path always ends with a separator
	 * so a file name can be appended.
	 */
	private String getCacheRootPath() {
		String dir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = mContext.getExternalCacheDir().getAbsolutePath();
		} else {
			dir = mContext.getCacheDir().getAbsolutePath();
		}
		File f = new File(dir);
		if (!f.exists() && !f.mkdirs()) {
			// 没有则使用app下得文件夹
			dir = new StringBuilder()
					.append(mContext.getFilesDir().toString()).append("/")
					.toString();

		}
		return dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	/**
	 * The cache file name is the URL-encoded image URL, the same name imageTask saves under, so a
	 * downloaded image is found again by its URL.
	 */
	private boolean hasFile(NewsInfo info) {
		File f = new File(getCacheRootPath()
				+ URLEncoder.encode(info.getTitleImg()));
		return f.exists();
	}

	private Uri getUri(NewsInfo info) {
		return Uri.parse(getCacheRootPath()
				+ URLEncoder.encode(info.getTitleImg()));
	}

	/**
	 * Tries the memory cache first, then decodes the disk file into the cache; null from both
	 * makes setData start a download. For example, page 1 slot 0 is position 2.
	 */
	private Bitmap getBitmap(int pageIndex, int itemIndex, NewsInfo info) {
		Bitmap bitmap = null;
		int position = NumWidgetItem * pageIndex + itemIndex;
		if (map.get(position) != null) {
			bitmap = map.get(position).get();
		}
		if (bitmap == null) {
			if (hasFile(info)) {
				String uri = getUri(info).toString();
				bitmap = putBitmap(pageIndex, itemIndex, uri);
			}
		}
		return bitmap;
	}

	/**
	 * Reads at most 20 rows for the channel and restores the saved page. When the list is already
	 * filled, or there is no context, it returns the list unchanged.
	 */
	private ArrayList<NewsInfo> getNewsList() {
		if (mContext != null) {
			if (list == null || list.size() == 0) {
				PageIndex = SharedPreferencesUtil.readInt("PageIndex2", 0);
				NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
				ArrayList<NewsInfo> mlist = new ArrayList<NewsInfo>();
				try {
					newsInfoHelper.open();
					mlist = newsInfoHelper.getNewsListInfo("0", null, ChannelID,
							20);
					// A null result becomes an empty list so list never turns null here.
					if (mlist == null) {
						mlist = new ArrayList<NewsInfo>();
					}
					list = mlist;
				} catch (Exception e) {
					slog(e.getMessage());
				} finally {
					newsInfoHelper.close();
				}
			}
		}
		return list;
	}

	/**
	 * NewsPosition is the slot set in updateAppWidget; the page offset is added, so page 2 slot 1
	 * gives index 5. An index past the list end is ignored.
	 */
	private void startWidgetNews(Intent intent) {
		int NewsPosition = intent.getIntExtra("NewsPosition", -1);
		if (NewsPosition > -1) {
			int index = NewsPosition + PageIndex * NumWidgetItem;
			if (index < list.size()) {
				NewsInfo info = list.get(index);
				onItemClick(info);
			}
		}
	}

	/**
	 * Picks the target by type id, and unmatched types do nothing. FLAG_ACTIVITY_NEW_TASK is
	 * needed because a receiver context has no activity task.
	 */
	private void onItemClick(NewsInfo newsInfo) {
		String newsType = newsInfo.getTypeId();
		if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(newsType)) {
			Intent intent = new Intent();
			intent.setClass(mContext, NewsContentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("newsInfo", newsInfo);
			mContext.startActivity(intent);
		} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(newsType)) {
			Intent intent = new Intent();
			intent.setClass(mContext, PictureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", newsInfo.getTitle());
			intent.putExtra("commentFlag", newsInfo.getCommentFlag());
			intent.putExtra("comment", newsInfo.getCommAmount());
			intent.putExtra("fileUuid", newsInfo.getFileUuid());
			intent.putExtra("messageType", String.valueOf(230));
			intent.putExtra("weixinUrl", newsInfo.getWeixinUrl());
			intent.putExtra("from", true);
			intent.putExtra("fromtag", true);
			String url = newsInfo.getUrl();
			// Relative picture URLs get the feed host prefixed; anything containing "http:" or
			// "https:" is passed as is.
			if (url.indexOf("http:") == -1 && url.indexOf("https:") == -1) {
				url = "http://content.example/feed" + url;
			}
			intent.putExtra("picturesurl", url);
			mContext.startActivity(intent);
		} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(newsType)) {
			// Video items go to the media player instead of an activity.
			PlayMedia.getInstance().playMediaVideo(mContext, false,
					newsInfo.getVideoUrl(), newsInfo.getTitle());
		} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(newsType)) {
			Intent intent = new Intent();
			intent.setClass(mContext, TopicListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("topicid", newsInfo.getTopicId());
			intent.putExtra("from", true);
			mContext.startActivity(intent);
		} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(newsType)
				|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(newsType)) {
			// Web link types open the share URL, not the item URL.
			Intent intent = new Intent(mContext, LinkTextActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", newsInfo.getTitle());
			intent.putExtra("url", newsInfo.getShareUrl());
			intent.putExtra("isFrom", 14);
			intent.putExtra("newsId", String.valueOf(newsInfo.getNewsId()));
			mContext.startActivity(intent);
		}
	}

	/**
	 * Saves the page, writes an indicator such as "2/3" for page 1 of 5 items, fills each slot,
	 * hides slots past the list end, then pushes to every widget.
	 */
	private void setData(int pageIndex) {
		PageIndex = pageIndex;
		SharedPreferencesUtil.saveInt("PageIndex2", PageIndex);
		rv.setTextViewText(R.id.WidgetNewsIndicator, String.valueOf(PageIndex
				+ 1)
				+ "/"
				+ (int) Math.ceil(list.size() / (double) NumWidgetItem));
		for (int i = 0; i < NumWidgetItem; ++i) {
			int index = PageIndex * NumWidgetItem + i;
			if (index < list.size()) {
				NewsInfo info = list.get(index);
				rv.setViewVisibility(WidgetNewsItems[i], View.VISIBLE);
				rv.setTextViewText(WidgetNewsTitles[i], info.getTitle());
				rv.setTextViewText(WidgetNewsAbatracts[i], info.getSummary());
				// A cached bitmap is drawn at once; otherwise the default image shows until
				// notifyImageLoaded replaces it.
				Bitmap bitmap = getBitmap(PageIndex, i, info);
				if (bitmap != null) {
					rv.setImageViewBitmap(WidgetNewsImages[i], bitmap);
				} else {
					rv.setImageViewResource(WidgetNewsImages[i],
							R.drawable.cloudread_img_defalut);
					// A running task for this slot is cancelled first, so the slot follows the
					// most recently shown page.
					imageTask iTask = imageTasks[i];
					if (iTask != null) {
						AsyncTask.Status status = iTask.getStatus();
						if (status == AsyncTask.Status.RUNNING) {
							iTask.cancel(true);
						}
					}
					iTask = new imageTask();
					imageTasks[i] = iTask;
					// Page and slot are passed as strings because the task takes String
					// parameters; doInBackground parses them back.
					iTask.execute(
							new String[] { info.getTitleImg(),
									String.valueOf(PageIndex), String.valueOf(i) });
				}
			} else {
				// INVISIBLE keeps the empty slot's layout space.
				rv.setViewVisibility(WidgetNewsItems[i], View.INVISIBLE);
			}
		}
		updateAll();
	}

	/**
	 * Pushes rv to every instance of this provider. An exception from one update stops the loop at
	 * that id and is swallowed.
	 */
	private void updateAll() {
		if (rv != null) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
			int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(mContext,
					NewsWidgetProvider2.class));
			try {
				for (int id : widgetIds) {
					updateAppWidget(mContext, appWidgetManager, id);
				}
			} catch (Exception e) {
			}
		}
	}

	private void refreshNewsList() {
		doLoadFirstNews();
	}

	/**
	 * Only binds click intents per id; the content comes from the refresh that onReceive starts
	 * for the same update broadcast.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * 点击事件的实现
	 * 
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetId
	 */
	public void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		if (rv == null) {
			rv = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout2);
		}
		// Request code i keeps one PendingIntent per slot. With one shared code the two intents
		// would match and FLAG_UPDATE_CURRENT would give both the last NewsPosition.
		for (int i = 0; i < NumWidgetItem; ++i) {
			Intent intentClick = new Intent(CLICK_NEWS_ITEM_ACTION2);
			intentClick.putExtra("NewsPosition", i);
			PendingIntent pendingIntentClick = PendingIntent.getBroadcast(
					context, i, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(WidgetNewsItems[i], pendingIntentClick);
		}

		// Next, previous and refresh all use request code 0 but differ by action, so they stay
		// separate PendingIntents.
		Intent intentClickN = new Intent(CLICK_NEWS_NEXT_ACTION2);
		PendingIntent pendingIntentN = PendingIntent.getBroadcast(context, 0,
				intentClickN, 0);// 主要是每次点击之后，position+1
		rv.setOnClickPendingIntent(R.id.WidgetNextNews, pendingIntentN);

		Intent intentClickP = new Intent(CLICK_NEWS_PRE_ACTION2);
		PendingIntent pendingIntentP = PendingIntent.getBroadcast(context, 0,
				intentClickP, 0);
		rv.setOnClickPendingIntent(R.id.WidgetPreNews, pendingIntentP);

		Intent intentClickR = new Intent(CLICK_NEWS_REFRESH_ACTION2);
		PendingIntent pendingIntentR = PendingIntent.getBroadcast(context, 0,
				intentClickR, 0);
		rv.setOnClickPendingIntent(R.id.WidgetRefresh, pendingIntentR);
		// Sends the whole rv, including text and images set earlier by setData, since it is the
		// same object.
		appWidgetManager.updateAppWidget(appWidgetId, rv);

	}

	/**
	 * Cancels an earlier request that is still running. Without a network connection it shows a
	 * toast and keeps the current list.
	 */
	private void doLoadFirstNews() {
		if (mJob != null && mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
			mJob.cancelRequest();
		}
		if (!NetStateConect.hasNetWorkConection(mContext)) {
			showToast(R.string.net_error);
		} else {
			String url;
			url = "http://content.example/feed" + identifier
					+ "index_vThirdBanner.html";
			RequestJob job = new RequestJob(url, null,
					new FirstNewsParser(), 2);
			job.setRequestListener(this);
			job.doRequest();
		}
	}

	/**
	 * Runs after a download finishes and always decodes the file into the cache. It redraws only
	 * if the download's page is still shown and its position is still in the list; otherwise the
	 * bitmap waits in the cache for a later setData.
	 */
	private void notifyImageLoaded(int pageIndex, int itemIndex, String uri) {
		Bitmap bitmap = putBitmap(pageIndex, itemIndex, uri);
		int position = pageIndex * NewsWidgetProvider2.this.NumWidgetItem + itemIndex;
		if (rv != null && PageIndex == pageIndex && position < list.size()) {
			NewsInfo info = list.get(position);
			if (hasFile(info)) {
				rv.setImageViewBitmap(WidgetNewsImages[itemIndex], bitmap);
				updateAll();
			}
		}
	}

	/**
	 * Two-pass decode: the first pass reads only the size, the second decodes downscaled toward
	 * 50x50. Only a successful decode is cached.
	 */
	private Bitmap putBitmap(int pageIndex, int itemIndex, String uri) {
		int position = NumWidgetItem * pageIndex + itemIndex;
		Bitmap bitmap = null;
		if (new File(uri).exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uri, options);
			options.inSampleSize = calculateInSampleSize(options, 50, 50);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(uri, options);
			if (bitmap != null) {
				SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);
				map.put(position, ref);
			}
		}
		return bitmap;
	}

	/**
	 * Scales by the shorter side. A 200x100 image uses height: round(100/50)=2. For 30x120 it uses
	 * width: round(30/50)=1. Images within 50x50 keep 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Downloads one thumbnail into the cache folder and returns its path. It returns null on any
	 * failure or non-200 reply. The fields keep page and slot for onPostExecute.
	 */
	class imageTask extends AsyncTask<String, android.R.integer, String> {
		private int pageIndex = 0;
		private int itemIndex = 0;

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			pageIndex = Integer.parseInt(params[1]);
			itemIndex = Integer.parseInt(params[2]);
			String uri = null;
			HttpURLConnection mImageConnection = null;
			try {
				URL mUrl = new URL(url);
				mImageConnection = (HttpURLConnection) mUrl.openConnection();
				mImageConnection.setConnectTimeout(10000);
				mImageConnection.connect();
				InputStream uStream = null;
				FileOutputStream out = null;
				// Saves only if the position still exists in the list when the reply arrives.
				if (mImageConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					int position = pageIndex * NumWidgetItem + itemIndex;
					if (position < list.size()) {
						try {
							// The file name comes from the downloaded image URL, so it matches the
							// item the download was started for.
							uri = Uri.parse(getCacheRootPath() + URLEncoder.encode(url)).toString();
							uStream = mImageConnection.getInputStream();
							out = new FileOutputStream(uri);
							BufferedInputStream inStream = new BufferedInputStream(
									uStream);
							BufferedOutputStream outputStream = new BufferedOutputStream(
									out);
							byte[] buf = new byte[1];
							while (inStream.read(buf) != -1) {
								outputStream.write(buf);
							}
							outputStream.flush();

							inStream.close();
							outputStream.close();
							uStream.close();
							slog("Save_"
									+ (pageIndex * NumWidgetItem + itemIndex));
						} catch (Exception e) {
							// A failed copy returns null so onPostExecute redraws nothing.
							uri = null;
							slog(0 + e.getMessage());
						} finally {
							closeQuietly(out);
							closeQuietly(uStream);
						}
					}
				}
			} catch (MalformedURLException e) {
				uri = null;
				slog(1 + e.getMessage());

			} catch (IOException e) {
				uri = null;
				slog(2 + e.getMessage());

			} finally {
				// The connection is released on every path.
				if (mImageConnection != null) {
					mImageConnection.disconnect();
				}
			}
			return uri;
		}

		@Override
		protected void onPostExecute(String result) {
			// Null means no file was saved, so nothing is redrawn.
			if (result != null) {
				notifyImageLoaded(pageIndex, itemIndex, result);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onStartRequest(RequestJob job) {
		mJob = job;
	}

	/**
	 * Replaces the shared list with the parsed items, tags each with the channel, stores them and
	 * shows page 0. A null message or list leaves everything unchanged.
	 */
	@Override
	public void onSuccess(RequestJob job) {
		FirstNewsMessage mFirstNewsMessage = (FirstNewsMessage) job.getBaseType();
		if (mFirstNewsMessage != null && mFirstNewsMessage.getmNewsInfos() != null) {
			list = mFirstNewsMessage.getmNewsInfos();
			for (NewsInfo info : list) {
				info.setGroupId(ChannelID);
				info.setChannelId(ChannelID);
			}
			NewsInfoHelper newsInfoHelper = new NewsInfoHelper(mContext);
			newsInfoHelper.open();
			try {
				newsInfoHelper.insertAllNewsInfos(list, ChannelID);
			} catch (Exception e) {
				slog(e.getMessage() + "_getError");
			} finally {
				newsInfoHelper.close();
			}
			// Cached bitmaps are keyed by position, which now points to different items, so all of
			// them are dropped.
			map.clear();
			setData(0);

		}
	}

	/**
	 * A failed fetch leaves the current list and screen as they were.
	 */
	@Override
	public void onFail(RequestJob job) {

	}

	protected void showToast(String toast) {
		ToastUtil.showToast(toast, Toast.LENGTH_LONG);
	}

	/**
	 * Resolves the string with mContext, which onReceive sets before any action can reach here.
	 */
	protected void showToast(int msgRId) {
		showToast(mContext.getString(msgRId));
	}
}
