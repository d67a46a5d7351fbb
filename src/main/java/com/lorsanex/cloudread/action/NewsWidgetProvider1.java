/*
 * A one-item-per-page home-screen news widget for a single channel. onReceive loads the list from
 * the local database when the in-memory list is empty, then handles the actions. An item tap opens
 * a screen chosen by the item's type. Next and previous move through pages and wrap around at
 * either end. Refresh or a system update request fetches the feed through RequestJob, and
 * onSuccess stores the result and redraws from page 0. setData fills the shared RemoteViews from a
 * soft-reference bitmap cache or a cached file, or else starts an imageTask download whose result
 * notifyImageLoaded applies only if that page is still shown.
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
 * Android may create a new provider object for each broadcast. The news list, page index, bitmap
 * cache, image tasks and feed request are static so they outlast one broadcast. rv and mContext
 * are set again as needed.
 */
public class NewsWidgetProvider1 extends AppWidgetProvider implements
		RequestListener {
	/**
	 * Built lazily in onReceive or updateAppWidget from widget_layout1, so a fresh provider object
	 * gets its own views.
	 */
	private RemoteViews rv;
	/**
	 * Zero-based page number. setData saves it under "PageIndex1", and getNewsList restores it
	 * when the list has to be reloaded.
	 */
	private static int PageIndex = 0;
	private static ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
	/**
	 * Keyed by absolute list index (NumWidgetItem * page + slot), so onSuccess must clear it when
	 * the list is replaced. Soft references let the collector drop bitmaps under memory pressure.
	 */
	private static HashMap<Integer, SoftReference<Bitmap>> map = new HashMap<Integer, SoftReference<Bitmap>>();
	/**
	 * One download slot per visible item. Only indexes below NumWidgetItem are ever used.
	 */
	private static imageTask[] imageTasks = new imageTask[4];

	private static final String CLICK_NEWS_ITEM_ACTION1 = "com.lorsanex.action.widget.newsclick1";
	private static final String CLICK_NEWS_NEXT_ACTION1 = "com.lorsanex.action.widget.newsnext1";
	private static final String CLICK_NEWS_PRE_ACTION1 = "com.lorsanex.action.widget.newspre1";
	private static final String CLICK_NEWS_REFRESH_ACTION1 = "com.lorsanex.action.widget.newsrefresh1";

	private Context mContext;
	/**
	 * These view-id arrays are indexed by slot in loops bounded by NumWidgetItem, so each must
	 * have at least NumWidgetItem entries.
	 */
	private int[] WidgetNewsItems = { R.id.WidgetNews1 };
	private int[] WidgetNewsImages = { R.id.WidgetNewsImage1 };
	private int[] WidgetNewsTitles = { R.id.WidgetNewsTitle1 };
	private int[] WidgetNewsAbatracts = { R.id.WidgetNewsAbstract1 };
	private int NumWidgetItem = 1;

	private static RequestJob mJob;
	private String tag = "widget";

	/**
	 * Path segment inserted into the feed URL built in doLoadFirstNews.
	 */
	private String identifier = "/wyxh/";
	/**
	 * Used both as the database query key in getNewsList and as the group and channel id stamped
	 * on fetched items, which lets stored items be found again later.
	 */
	private String ChannelID = "1024";

	/**
	 * super.onReceive dispatches the update action to onUpdate, which attaches the click intents.
	 * The update branch below then also starts a network fetch.
	 */
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (rv == null) {
			rv = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout1);
		}

		mContext = context;
		// Called only for its side effect of creating the cache directory if it is absent; the
		// returned path is discarded.
		getCacheRootPath();
		// Must follow the assignment of mContext, because getNewsList skips the database when
		// mContext is null.
		getNewsList();
		String action = intent.getAction();
		if (action.equals(CLICK_NEWS_ITEM_ACTION1)) {
			startWidgetNews(intent);
			// Redraws the current page after launching the item's screen.
			setData(PageIndex);
		}
		// Paging only happens when there is more than one page. Example: with 5 items and 1 item
		// per page, the last page is ceil(5/1)-1 = 4, so "next" from page 4 wraps to 0.
		if (action.equals(CLICK_NEWS_NEXT_ACTION1)
				&& list.size() > NumWidgetItem) {
			if (PageIndex == (int) Math.ceil((double) list.size()
					/ NumWidgetItem) - 1)
				PageIndex = 0;
			else
				PageIndex++;
			setData(PageIndex);
		}
		if (action.equals(CLICK_NEWS_PRE_ACTION1)
				&& list.size() > NumWidgetItem) {
			// With the same 5 items, "previous" from page 0 wraps to page 4.
			if (PageIndex < 1)
				PageIndex = (int) Math.ceil((double) list.size() / NumWidgetItem) - 1;
			else
				PageIndex--;
			setData(PageIndex);
		}
		if (action.equals(CLICK_NEWS_REFRESH_ACTION1)) {
			refreshNewsList();
		}
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
		{
			refreshNewsList();
		}
	}

	private void slog(String s) {
		LogUtils.i(s);
	}

	/**
	 * Accepts null and ignores close errors, so the finally block in imageTask can call it on
	 * streams that are already closed or were never opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Prefers the external cache directory when storage is mounted, otherwise the internal one. If
	 * the directory is missing and cannot be created, it falls back to the files directory. The
	 * result always ends with a separator so a file name can be appended.
	 */
	private String getCacheRootPath() {
		String root = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			root = mContext.getExternalCacheDir().getAbsolutePath();
		} else {
			root = mContext.getCacheDir().getAbsolutePath();
		}
		File rootPath = new File(root);
		if (!rootPath.exists()) {
			if (!rootPath.mkdirs())
				root = mContext.getFilesDir().toString() + "/";
		}
		return root.endsWith(File.separator) ? root : root + File.separator;
	}

	/**
	 * The cache file name is the URL-encoded image URL, so the whole URL becomes a single name
	 * inside the cache directory. getUri and imageTask use the same naming.
	 */
	private boolean hasFile(NewsInfo item) {
		File uriFile = new File(getCacheRootPath()
				+ URLEncoder.encode(item.getTitleImg()));
		return uriFile.exists();
	}

	/**
	 * The string has no scheme, so toString returns the plain file path that putBitmap and
	 * imageTask use.
	 */
	private Uri getUri(NewsInfo item) {
		return Uri.parse(getCacheRootPath()
				+ URLEncoder.encode(item.getTitleImg()));
	}

	/**
	 * Checks the soft cache first, then decodes the cached file, which also refills the cache. A
	 * null result means setData must start a download. Example: page 3, slot 0 gives key 3.
	 */
	private Bitmap getBitmap(int pageIndex, int itemIndex, NewsInfo item) {
		int idx = NumWidgetItem * pageIndex + itemIndex;
		Bitmap bitmap = null;
		if (map.get(idx) != null)
			bitmap = map.get(idx).get();

		if (bitmap == null) {
			if (hasFile(item)) {
				bitmap = putBitmap(pageIndex, itemIndex, getUri(item)
						.toString());
			}
		}

		return bitmap;
	}

	/**
	 * Reads the database only when the in-memory list is empty, so a list fetched by onSuccess
	 * takes precedence. On an exception the list is left unchanged and the message is logged.
	 */
	private ArrayList<NewsInfo> getNewsList()
	{

		if (mContext != null && (list == null || list.size() == 0)) {
					
			PageIndex=SharedPreferencesUtil.readInt("PageIndex1", 0);
			NewsInfoHelper mHelper = new NewsInfoHelper(mContext);
			ArrayList<NewsInfo> mlist = new ArrayList<NewsInfo>();
			try {
				mHelper.open();
				mlist = mHelper.getNewsListInfo("0", null, ChannelID, 20);
				if (mlist == null)
					mlist = new ArrayList<NewsInfo>();
				list=mlist;
			} catch (Exception e)
			{
				slog(e.getMessage());
			} finally {
				mHelper.close();
			}
		}
		return list;
	}

	/**
	 * NewsPosition is the slot within the page, set in updateAppWidget, and is converted to an
	 * absolute index here. A missing extra (-1) or an index past the end of the list is ignored.
	 */
	private void startWidgetNews(Intent intent) {
		int idx = intent.getIntExtra("NewsPosition", -1);
		if (idx > -1) {
			idx += PageIndex * NumWidgetItem;
			if (idx < list.size()) {
				NewsInfo item = list.get(idx);
				onItemClick(item);
			}
		}
	}

	/**
	 * Picks the target by type id, and types it does not recognise do nothing.
	 * FLAG_ACTIVITY_NEW_TASK is set because the activities are started from a receiver context
	 * rather than an Activity.
	 */
	private void onItemClick(NewsInfo information) {
		String style = information.getTypeId();
		if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(style)) {
			// 稿件
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, NewsContentActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("newsInfo", information);
			mContext.startActivity(mIntent);
		} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(style)) {
			// 图集
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, PictureActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("title", information.getTitle());
			mIntent.putExtra("commentFlag", information.getCommentFlag());
			mIntent.putExtra("comment", information.getCommAmount());
			mIntent.putExtra("fileUuid", information.getFileUuid());
			mIntent.putExtra("messageType",
					String.valueOf(230));
			mIntent.putExtra("weixinUrl", information.getWeixinUrl());
			mIntent.putExtra("from", true);
			mIntent.putExtra("fromtag", true);

			// URLs without "http:" or "https:" are treated as relative and prefixed with the server base.
			String picturesurl = information.getUrl().indexOf("http:") != -1
					|| information.getUrl().indexOf("https:") != -1 ? information
					.getUrl()
					: "http://widget-server.example/cloudnews"
							+ information.getUrl();
			mIntent.putExtra("picturesurl", picturesurl);
			mContext.startActivity(mIntent);
		} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(style)) {
			// 视频
			PlayMedia.getInstance().playMediaVideo(mContext, false,
					information.getVideoUrl(), information.getTitle());
		} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(style)) {
			// 专题
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, TopicListActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("topicid", information.getTopicId());
			mIntent.putExtra("from", true);
			mContext.startActivity(mIntent);
		} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(style)
				|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(style)) {
			// 文字链接
			Intent intent = new Intent(mContext, LinkTextActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", information.getTitle());
			intent.putExtra("url", information.getShareUrl());
			intent.putExtra("isFrom", 14);
			intent.putExtra("newsId", String.valueOf(information.getNewsId()));
			mContext.startActivity(intent);
		}
	}

	/**
	 * Saves the page and writes the "page/total" indicator; for example, page index 2 with 5 items
	 * gives "3/5". An empty list shows "1/0" and hides the slot.
	 */
	private void setData(int pageIndex) {
		PageIndex = pageIndex;
		SharedPreferencesUtil.saveInt("PageIndex1", PageIndex);
		rv.setTextViewText(
				R.id.WidgetNewsIndicator,
				String.valueOf(PageIndex + 1)
						+ "/"
						+ String.valueOf((int) Math.ceil((double) list.size()
								/ NumWidgetItem)));
		for (int i = 0; i < NumWidgetItem; i++) {
			int idx = PageIndex * NumWidgetItem + i;
			if (idx < list.size()) {
				NewsInfo item = list.get(idx);
				rv.setViewVisibility(WidgetNewsItems[i], View.VISIBLE);
				rv.setTextViewText(WidgetNewsTitles[i], item.getTitle());
				rv.setTextViewText(WidgetNewsAbatracts[i], item.getSummary());

				Bitmap bitmap = getBitmap(PageIndex, i, item);
				if (bitmap != null) {
					rv.setImageViewBitmap(WidgetNewsImages[i], bitmap);
				} else {
					rv.setImageViewResource(WidgetNewsImages[i],
							R.drawable.cloudread_img_defalut);
					// Cancels a download still running for this slot. A cancelled AsyncTask skips
					// onPostExecute, so its stale result is never applied.
					imageTask t = imageTasks[i];
					if (t != null) {
						AsyncTask.Status status = t.getStatus();
						if (status == AsyncTask.Status.RUNNING) {
							t.cancel(true);
						}
					}
					t = new imageTask();
					imageTasks[i] = t;
					// Page and slot travel as strings and are parsed back in doInBackground.
					t.execute(
							item.getTitleImg(),
							String.valueOf(PageIndex),
							String.valueOf(i));
				}
			} else {
				rv.setViewVisibility(WidgetNewsItems[i], View.INVISIBLE);
			}
		}
		updateAll();
	}

	/**
	 * Reapplies the views to every placed instance of this provider through updateAppWidget, which
	 * also re-attaches the click intents. Failures while doing so are swallowed.
	 */
	private void updateAll() {
		if (rv != null) {
			AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
			ComponentName componentName = new ComponentName(mContext,
					NewsWidgetProvider1.class);
			try {
				for (int id : manager.getAppWidgetIds(componentName)) {
					updateAppWidget(mContext, manager, id);
				}
			} catch (Exception e) {

			}
		}
	}

	private void refreshNewsList() {
		doLoadFirstNews();
	}

	/**
	 * Attaches click intents and pushes the current views for each id the system passes in.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// 批量更新所有小部件
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	// 小部件更新函数
	// 小部件的事件设置
	public void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		if (rv == null) {
			rv = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout1);
		}

		for (int i = 0; i < NumWidgetItem; i++) {
			Intent intentClick = new Intent(CLICK_NEWS_ITEM_ACTION1);
			intentClick.putExtra("NewsPosition", i);
			// Using the slot as the request code keeps each slot's PendingIntent distinct, and
			// FLAG_UPDATE_CURRENT replaces the NewsPosition extra. Next, previous and refresh
			// share request code 0 but differ by action, so they remain separate.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i,
					intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(WidgetNewsItems[i], pendingIntent);
		}

		Intent intentClickN = new Intent(CLICK_NEWS_NEXT_ACTION1);
		PendingIntent pendingIntentN = PendingIntent.getBroadcast(context, 0,
				intentClickN, 0);
		rv.setOnClickPendingIntent(R.id.WidgetNextNews, pendingIntentN);

		Intent intentClickP = new Intent(CLICK_NEWS_PRE_ACTION1);
		PendingIntent pendingIntentP = PendingIntent.getBroadcast(context, 0,
				intentClickP, 0);
		rv.setOnClickPendingIntent(R.id.WidgetPreNews, pendingIntentP);

		Intent intentClickR = new Intent(CLICK_NEWS_REFRESH_ACTION1);
		PendingIntent pendingIntentR = PendingIntent.getBroadcast(context, 0,
				intentClickR, 0);
		rv.setOnClickPendingIntent(R.id.WidgetRefresh, pendingIntentR);

		// 调用appWidgetManager更新用用小部件的RemoteViews
		appWidgetManager.updateAppWidget(appWidgetId, rv);

	}

	/**
	 * Cancels a request that is still running; mJob is set in onStartRequest. Without a network
	 * connection it shows a toast and keeps the current list. Results arrive through onSuccess or
	 * onFail.
	 */
	private void doLoadFirstNews() {
		if (mJob != null
				&& mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
			mJob.cancelRequest();
		}
		if (!NetStateConect.hasNetWorkConection(mContext)) {

			showToast(R.string.net_error);
			return;
		}
		String requestURL = "http://widget-server.example/cloudnews" + identifier
				+ "index_vThirdBanner.html";

		RequestJob job = new RequestJob(requestURL, null,
				new FirstNewsParser(), 2);
		job.setRequestListener(this);
		job.doRequest();
	}

	/**
	 * Always decodes the file into the cache. It updates the view only if the same page is still
	 * shown and the index is in range, and hasFile checks that the item now at that index has a
	 * cached image, because the list may have been replaced during the download.
	 */
	private void notifyImageLoaded(int pageIndex, int itemIndex,
			String fileString) {
		Bitmap bitmap = putBitmap(pageIndex, itemIndex, fileString);
		if (rv != null) {
			if (PageIndex == pageIndex
					&& NumWidgetItem * pageIndex + itemIndex < list.size()) {
				NewsInfo item = list.get(NumWidgetItem * pageIndex + itemIndex);
				if (hasFile(item)) {
					rv.setImageViewBitmap(WidgetNewsImages[itemIndex], bitmap);
					updateAll();
				}
			}

		}

	}

	/**
	 * Uses two-pass decoding: the first pass reads only the image bounds, and the second decodes
	 * at a sample size aimed at about 50x50. It returns null, and caches nothing, if the file is
	 * missing or cannot be decoded.
	 */
	private Bitmap putBitmap(int pageIndex, int itemIndex, String fileString) {
		Bitmap bitmap = null;
		int idx = NumWidgetItem * pageIndex + itemIndex;
		File file = new File(fileString);
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileString, options);
			int sampleSize = calculateInSampleSize(options, 50, 50);
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(fileString, options);
			if (bitmap != null) {
				SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
						bitmap);
				map.put(idx, softReference);
			}
		}
		return bitmap;
	}

	/**
	 * Example: a 400x200 (width x height) image with a 50x50 target gives heightRatio 4 and
	 * widthRatio 8. Since width > height, the result is 4, the smaller ratio, so neither side
	 * falls much below the target. An image of 40x30 gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 图片原始宽高度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// 计算宽高比
		final int heightRatio = Math.round((float) height / (float) reqHeight);
		final int widthRatio = Math.round((float) width / (float) reqWidth);
		if (height > reqHeight || width > reqWidth) {
			if (width > height)
				inSampleSize = heightRatio;
			else
				inSampleSize = widthRatio;
		} else
			inSampleSize = 1;

		return inSampleSize;
	}

	@Override
	public void onStartRequest(RequestJob requestJob) {
		// Kept in a static field so the next refresh, possibly on another provider object, can
		// cancel this job.
		mJob = requestJob;

	}

	@Override
	public void onSuccess(RequestJob requestJob) {

		// Only a non-empty result replaces the list, so an empty feed keeps the old items.
		FirstNewsMessage baseType = (FirstNewsMessage) requestJob.getBaseType();

		if (baseType != null && baseType.getmNewsInfos() != null
				&& !baseType.getmNewsInfos().isEmpty()) {
			list = baseType.getmNewsInfos();
			for (NewsInfo item : list) {
				item.setGroupId(ChannelID);
				item.setChannelId(ChannelID);
			}

			NewsInfoHelper mHelper = new NewsInfoHelper(mContext);
			mHelper.open();
			try {
				mHelper.insertAllNewsInfos(list,ChannelID);

			} catch (Exception e) {
				slog(e.getMessage() + "_getError");
			} finally {
				mHelper.close();
			}
			// Cached bitmaps are keyed by index, and those indexes now point to different items.
			map.clear();
			setData(0);
		}

	}

	/**
	 * Failure leaves the current list and views unchanged.
	 */
	@Override
	public void onFail(RequestJob requestJob) {

	}

	protected void showToast(String toastMessage) {
		ToastUtil.showToast(toastMessage, Toast.LENGTH_LONG);
	}

	protected void showToast(int resid) {
		showToast(mContext.getString(resid));
	}

	/**
	 * Downloads one item's image into the cache file and returns its path, or null on failure or
	 * when the list has changed.
	 */
	class imageTask extends AsyncTask<String, android.R.integer, String> {
		private int pageIndex = 0;
		private int itemIndex = 0;

		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			// The indexes are stored in fields so onPostExecute can pass them to
			// notifyImageLoaded.
			pageIndex = Integer.parseInt(params[1]);
			itemIndex = Integer.parseInt(params[2]);
			String fileName = "";
			HttpURLConnection conn = null;
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			try {
				URL url = new URL(uri);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					try {
						// Saves the file only if the item at that index still has the same image
						// URL. Otherwise the list changed during the request and null is returned.
						if (pageIndex * NumWidgetItem + itemIndex < list.size()
								&& uri.equals(list.get(pageIndex * NumWidgetItem + itemIndex).getTitleImg())) {
							fileName = getUri(
									list.get(pageIndex * NumWidgetItem + itemIndex))
									.toString();

							InputStream inputStream = conn.getInputStream();
							FileOutputStream fileOutputStream = new FileOutputStream(
									fileName);
							in = new BufferedInputStream(
									inputStream);
							out = new BufferedOutputStream(
									fileOutputStream);
							int len = -1;
							byte[] bytes = new byte[1];
							while ((len = in.read(bytes)) != -1) {
								out.write(bytes);
							}
							out.flush();
							in.close();
							out.close();
							inputStream.close();
							slog("Save_"
									+ (pageIndex * NumWidgetItem + itemIndex));
							return fileName;
						}
					} catch (Exception e) {
						slog(0 + e.getMessage());
					}
				}
			} catch (MalformedURLException e) {
				slog(1 + e.getMessage());
			} catch (IOException e) {
				slog(2 + e.getMessage());
			} finally {
				// Closes the streams again in case an exception skipped the closes above;
				// closeQuietly tolerates null and repeated closes.
				closeQuietly(in);
				closeQuietly(out);
				if (conn != null)
					conn.disconnect();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the main thread. A null result means the download failed or was stale, so
			// nothing is updated.
			if (result != null)
				notifyImageLoaded(pageIndex, itemIndex, result);
			super.onPostExecute(result);
		}
	}
}
