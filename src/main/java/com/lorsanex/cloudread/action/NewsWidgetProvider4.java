/*
 * Renders a paged news list into a home-screen widget and handles its click broadcasts. Each
 * broadcast goes through onReceive, which first loads the list from the local database if the
 * shared static list is empty, then pages, opens an item, or starts a network refresh. A
 * successful refresh replaces the list, stores it in the database and redraws page 0. Drawing
 * fills four slots and starts an imageTask for each slot whose picture is in neither the
 * soft-reference cache nor the cache directory. Finished downloads are decoded at reduced size,
 * cached by list position and pushed to every widget instance if the page is unchanged.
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
 * Home-screen widget that shows the news list four items per page, with next, previous and refresh
 * buttons. The list, page index, bitmap cache, image tasks and feed request are static so they
 * survive between broadcasts, because Android creates a new receiver instance for each broadcast
 * and the instance fields start empty each time.
 */
public class NewsWidgetProvider4 extends AppWidgetProvider implements
		RequestListener {
	/**
	 * Each action names one click broadcast; updateAppWidget builds PendingIntents with them and
	 * onReceive compares the incoming action against them.
	 */
	private static final String CLICK_NEWS_ITEM_ACTION4 = "com.lorsanex.action.widget.newsclick4";
	private static final String CLICK_NEWS_NEXT_ACTION4 = "com.lorsanex.action.widget.newsnext4";
	private static final String CLICK_NEWS_PRE_ACTION4 = "com.lorsanex.action.widget.newspre4";
	private static final String CLICK_NEWS_REFRESH_ACTION4 = "com.lorsanex.action.widget.newsrefresh4";
	/**
	 * Index i of this array and the three below refers to the same on-screen row, so all four must
	 * hold NumWidgetItem entries in the same order.
	 */
	private int[] WidgetNewsItems = { R.id.WidgetNews1, R.id.WidgetNews2,
			R.id.WidgetNews3, R.id.WidgetNews4 };
	private int[] WidgetNewsImages = { R.id.WidgetNewsImage1,
			R.id.WidgetNewsImage2, R.id.WidgetNewsImage3, R.id.WidgetNewsImage4};
	private int[] WidgetNewsTitles = { R.id.WidgetNewsTitle1,
			R.id.WidgetNewsTitle2, R.id.WidgetNewsTitle3, R.id.WidgetNewsTitle4};
	private int[] WidgetNewsAbatracts = { R.id.WidgetNewsAbstract1,
			R.id.WidgetNewsAbstract2, R.id.WidgetNewsAbstract3,R.id.WidgetNewsAbstract4 };
	/**
	 * Zero-based page now shown; restored from preferences key PageIndex4 when the list is
	 * reloaded and written back by setData.
	 */
	private static int PageIndex = 0;
	private RemoteViews rv;
	private static ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
	/**
	 * Keyed by list position (page times four plus slot), so entries stay valid only while the
	 * list is unchanged, which is why onSuccess clears it. Soft references let the system reclaim
	 * bitmaps, after which getBitmap decodes the cached file again.
	 */
	private static HashMap<Integer, SoftReference<Bitmap>> map = new HashMap<Integer, SoftReference<Bitmap>>();
	private int NumWidgetItem = 4;
	private Context mContext;
	private static RequestJob mJob;
	private String tag = "widget";
	/**
	 * One download task per slot; setData cancels a slot's running task before starting a new one
	 * there.
	 */
	private static imageTask[] imageTasks = new imageTask[4];
	private String identifier = "/wyxh/";
	private String ChannelID = "1024";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class turns ACTION_APPWIDGET_UPDATE into an onUpdate call, which attaches the
		// click intents before the refresh further down.
		super.onReceive(context, intent);
		if (rv == null)
			rv = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout4);

		// mContext must be set before the two calls below, since both read it.
		mContext = context;

		// The returned path is not used here; the call creates the cache directory if it is
		// missing.
		getCacheRootPath();
		getNewsList();
		String action = intent.getAction();
		if (action.equals(CLICK_NEWS_ITEM_ACTION4)) {
			startWidgetNews(intent);
			setData(PageIndex);
		}
		// Paging only happens when the items do not fit on one page.
		if (action.equals(CLICK_NEWS_NEXT_ACTION4)
				&& list.size() > NumWidgetItem) {
			// Wraps from the last page to the first: 10 items give ceil(10/4)=3 pages, so from
			// index 2 the next page is 0.
			if (PageIndex == (int) Math.ceil((double) list.size()
					/ (double) NumWidgetItem) - 1)
				PageIndex = 0;
			else
				PageIndex++;
			setData(PageIndex);
		}
		if (action.equals(CLICK_NEWS_PRE_ACTION4)
				&& list.size() > NumWidgetItem) {
			// Going back from page 0 wraps to the last page, index 2 for 10 items.
			if (PageIndex < 1)
				PageIndex = (int) Math.ceil((double) list.size()
						/ (double) NumWidgetItem) - 1;
			else
				PageIndex--;
			setData(PageIndex);
		}
		if (action.equals(CLICK_NEWS_REFRESH_ACTION4)) {
			refreshNewsList();
		}
		// A periodic update also re-fetches the feed, after super.onReceive has already attached
		// the click handlers.
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			refreshNewsList();
		}
	}

	private void slog(String logString) {
		LogUtils.i(logString);
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Uses the external cache directory when external storage is mounted, otherwise the internal
	 * cache; if the chosen directory is missing and cannot be created, it falls back to the files
	 * directory with a trailing slash.
	 */
	private String getCacheRootPath() {
		String rootPath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			rootPath = mContext.getExternalCacheDir().getAbsolutePath();
		} else {
			rootPath = mContext.getCacheDir().getAbsolutePath();
		}
		File root = new File(rootPath);
		if (!root.exists()) {
			if (!root.mkdirs()) {
				rootPath = mContext.getFilesDir().toString() + "/";
			}
		}
		return rootPath;
	}

	private boolean hasFile(NewsInfo info) {
		// The file name is the URL-encoded image URL, the same name imageTask writes to, so this
		// tells whether that image was already downloaded.
		File file = new File(getCacheRootPath(), URLEncoder.encode(info.getTitleImg()));
		return file.exists();
	}
	
	private Uri getUri(NewsInfo info){
		return Uri.parse(new File(getCacheRootPath(), URLEncoder.encode(info.getTitleImg())).getAbsolutePath());
	}
	
	private Bitmap getBitmap(int pageIndex,int itemIndex,NewsInfo info){
		// The cache key is the item's list position, e.g. page 2, slot 1 gives 9.
		int i = pageIndex*NumWidgetItem + itemIndex;
		Bitmap bitmap = null;
		if (map.get(i)!=null) {
			bitmap = map.get(i).get();
		}
		// A missing or reclaimed reference falls back to decoding the downloaded file, which also
		// refills the cache; null means the image still has to be fetched.
		if (bitmap==null && hasFile(info)) {
			bitmap = putBitmap(pageIndex, itemIndex, getUri(info).toString());
		}
		return bitmap;
	}
	
	private ArrayList<NewsInfo> getNewsList() {
		if (mContext != null)
			if (list == null || list.size() == 0) {
				PageIndex = SharedPreferencesUtil.readInt("PageIndex4", 0);
				NewsInfoHelper infohelper = new NewsInfoHelper(mContext);
				ArrayList<NewsInfo> alist = new ArrayList<NewsInfo>();
				try {
					infohelper.open();
					alist = infohelper.getNewsListInfo("0", null, ChannelID, 20);
					// A null result becomes an empty list so callers can use size() safely; on an
					// exception the previous list is kept.
					if (null == alist) {
						alist = new ArrayList<NewsInfo>();
					}
					list = alist;
				} catch (Exception e) {
					slog(e.getMessage());
				} finally {
					infohelper.close();
				}
			}
		return list;
	}

	private void startWidgetNews(Intent intent) {
		// The extra holds the slot index 0 to 3 set in updateAppWidget, and -1 means it is absent.
		// Adding the page offset gives the list position, e.g. slot 2 on page 1 is item 6.
		int position = intent.getIntExtra("NewsPosition", -1);
		if (position > -1) {
			position += PageIndex * NumWidgetItem;
			if (position < list.size()) {
				NewsInfo info = list.get(position);
				onItemClick(info);
			}
		}
	}

	private void onItemClick(NewsInfo info) {
		// Picks the screen by the item's type id; a type not matched below does nothing.
		String newsType = info.getTypeId();

		if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(newsType)) {
			Intent intent = new Intent();
			intent.setClass(mContext, NewsContentActivity.class);
			// A receiver's context is not an activity, so each activity started here needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("newsInfo", info);
			mContext.startActivity(intent);

		} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(newsType)) {
			Intent intent = new Intent();
			intent.setClass(mContext, PictureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", info.getTitle());
			intent.putExtra("commentFlag", info.getCommentFlag());
			intent.putExtra("comment", info.getCommAmount());
			intent.putExtra("fileUuid", info.getFileUuid());
			intent.putExtra("messageType", String.valueOf(230));
			intent.putExtra("weixinUrl", info.getWeixinUrl());
			intent.putExtra("from", true);
			intent.putExtra("fromtag", true);
			// A URL containing http: or https: is passed unchanged; any other is treated as
			// relative and prefixed with the feed host.
			intent.putExtra(
					"picturesurl",
					info.getUrl().indexOf("http:") != -1
							|| info.getUrl().indexOf("https:") != -1 ? info.getUrl()
							: "http://feed.example/cloudnews" + info.getUrl());
			mContext.startActivity(intent);
		} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(newsType)) {
			PlayMedia.getInstance().playMediaVideo(mContext, false,
					info.getVideoUrl(), info.getTitle());
		} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(newsType)) {
			Intent intent = new Intent();
			intent.setClass(mContext, TopicListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("topicid", info.getTopicId());
			intent.putExtra("from", true);
			mContext.startActivity(intent);
		} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(newsType)
				|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(newsType)) {
			Intent intent = new Intent(mContext, LinkTextActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", info.getTitle());
			intent.putExtra("url", info.getShareUrl());
			intent.putExtra("isFrom", 14);
			intent.putExtra("newsId", String.valueOf(info.getNewsId()));
			mContext.startActivity(intent);
		}
	}

	private void setData(int pageIndex) {
		PageIndex = pageIndex;
		SharedPreferencesUtil.saveInt("PageIndex4", PageIndex);
		// Shows the one-based page over the page count, e.g. 2/3 for page index 1 of 10 items.
		rv.setTextViewText(R.id.WidgetNewsIndicator, (PageIndex + 1) + "/"
				+ ((int) Math.ceil((double) list.size() / (double) NumWidgetItem)));
		for (int i = 0; i < NumWidgetItem; i++) {
			int position = pageIndex * NumWidgetItem + i;
			if (position < list.size()) {
				NewsInfo info = list.get(position);
				rv.setViewVisibility(WidgetNewsItems[i], View.VISIBLE);
				rv.setTextViewText(WidgetNewsTitles[i],
						info.getTitle());
				rv.setTextViewText(WidgetNewsAbatracts[i],
						info.getSummary());
				Bitmap bitmap =  getBitmap(PageIndex, i, info);	
				if (bitmap!=null) {
					rv.setImageViewBitmap(WidgetNewsImages[i], bitmap);
				}else {
					// Shows the default picture now and downloads in the background; the task
					// carries the page and slot so its result can be matched later.
					rv.setImageViewResource(WidgetNewsImages[i], R.drawable.cloudread_img_defalut);
					imageTask task = imageTasks[i];
					if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
						task.cancel(true);
					task = new imageTask();
					imageTasks[i] = task;
					task.execute(info.getTitleImg(), String.valueOf(PageIndex), String.valueOf(i));
				}			
			} else {
				// Slots past the end of the list, e.g. slots 2 and 3 on the last page of 10 items,
				// are hidden but keep their space.
				rv.setViewVisibility(WidgetNewsItems[i], View.INVISIBLE);
			}
		}
		updateAll();
	}
	
	private void updateAll(){
		if (null != rv) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(mContext);
			// Every placed instance of this widget gets the same views, so all of them show the
			// same page.
			int[] allWidgetIds = appWidgetManager
					.getAppWidgetIds(new ComponentName(mContext,
							NewsWidgetProvider4.class));
			// Any exception while pushing is caught and ignored, leaving the widgets as they were.
			try {
				for (int appWidgetId : allWidgetIds) {
					updateAppWidget(mContext, appWidgetManager, appWidgetId);
				}
			} catch (Exception e) {
			}
		}
	}

	private void refreshNewsList() {
		doLoadFirstNews();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		if (rv == null)
			rv = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout4);

		// Each item uses its slot as the request code with FLAG_UPDATE_CURRENT, so the four
		// PendingIntents stay distinct and keep their own NewsPosition; intents that differ only
		// in extras would otherwise match one PendingIntent.
		for (int i = 0; i < NumWidgetItem; i++) {
			// 点击新闻Item事件
			Intent intentClick = new Intent(CLICK_NEWS_ITEM_ACTION4);
			intentClick.putExtra("NewsPosition", i);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i,
					intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(WidgetNewsItems[i], pendingIntent);// 注册新闻Item事件
		}
		// The three button intents differ in action, so sharing request code 0 does not make them
		// collide.
		Intent intentClickN = new Intent(CLICK_NEWS_NEXT_ACTION4);
		PendingIntent pendingIntentN = PendingIntent.getBroadcast(context, 0,
				intentClickN, 0);
		rv.setOnClickPendingIntent(R.id.WidgetNextNews, pendingIntentN);// 注册下一页事件

		Intent intentClickP = new Intent(CLICK_NEWS_PRE_ACTION4);
		PendingIntent pendingIntentP = PendingIntent.getBroadcast(context, 0,
				intentClickP, 0);
		rv.setOnClickPendingIntent(R.id.WidgetPreNews, pendingIntentP);// 注册上一页事件

		Intent intentClickR = new Intent(CLICK_NEWS_REFRESH_ACTION4);
		PendingIntent pendingIntentR = PendingIntent.getBroadcast(context, 0,
				intentClickR, 0);
		rv.setOnClickPendingIntent(R.id.WidgetRefresh, pendingIntentR);// 注册刷新事件

		// Replaces the widget's whole view set with rv, including the text and images set by
		// setData.
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	private void doLoadFirstNews() {
		// A still-running earlier request is cancelled before a new one starts.
		if (mJob != null && mJob.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
			mJob.cancelRequest();
		}
		// Without a connection it shows a toast and keeps the current list and views.
		if (!NetStateConect.hasNetWorkConection(mContext)) {
			showToast(R.string.net_error);
			return;
		}
		String url = "http://feed.example/cloudnews" + identifier
				+ "index_vThirdBanner.html";
		// mJob is assigned in onStartRequest
		RequestJob job = new RequestJob(url, null, new FirstNewsParser(),
				2);
		job.setRequestListener(this);
		job.doRequest();
	}

	private void notifyImageLoaded(int pageindex, int itemindex, String imagePath) {	
		// The bitmap is cached even if the widget has moved on, so returning to that page can use
		// it without decoding again.
		Bitmap bitmap = putBitmap(pageindex, itemindex, imagePath);
		if (rv != null) {
			// Views change only when the widget still shows the task's page and that position
			// still exists in the list.
			if(PageIndex==pageindex && NumWidgetItem*pageindex+itemindex<list.size()){
				NewsInfo newsInfo = list.get(NumWidgetItem*pageindex+itemindex);
				if(hasFile(newsInfo))
				{
					rv.setImageViewBitmap(WidgetNewsImages[itemindex], bitmap);
					updateAll();
				}
			}
		}
	}
	
	private Bitmap putBitmap(int pageindex, int itemindex, String imagePath){
		int i = pageindex*NumWidgetItem + itemindex;
		Bitmap bitmap = null;
		File file = new File(imagePath);
		if (file.exists()) {	
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, so no pixels are allocated; the second
			// decodes at the sample size chosen for a 50-by-50 target.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inSampleSize = calculateInSampleSize(options, 50, 50);  
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			if(null != bitmap){
				SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
				// Only a successful decode is cached; a missing or undecodable file yields null.
				map.put(i, softReference);
			}			
		}
		return bitmap;
	}

	/**
	 * Scales by the shorter side: 400 wide by 200 high has width above height, so the factor is
	 * round(200/50)=4. An image at most 50 on both sides gives 1, and so does 60 by 50, since
	 * round(50/50)=1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {
	        // Calculate ratios of height and width to requested height and width
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }   
	    }
	    return inSampleSize;
	}
	
	@Override
	public void onStartRequest(RequestJob requestJob) {
		mJob = requestJob;
	}

	@Override
	public void onSuccess(RequestJob requestJob) {
		FirstNewsMessage firstNewsMessage = (FirstNewsMessage) requestJob
				.getBaseType();
		// A missing message or item list leaves the current list and views untouched.
		if (firstNewsMessage == null || firstNewsMessage.getmNewsInfos() == null) {
			return;
		}
		list = firstNewsMessage.getmNewsInfos();
		for (NewsInfo info : list) {
			// Each item is stamped with the channel id, the same id getNewsList passes when it
			// reads the list back.
			info.setGroupId(ChannelID);
			info.setChannelId(ChannelID);
		}
		NewsInfoHelper infohelper = new NewsInfoHelper(mContext);
		infohelper.open();
		try {
			infohelper.insertAllNewsInfos(list, ChannelID);// 保存数据库
		} catch (Exception e) {
			slog(e.getMessage()+"_get"+"Error");
		} finally {
			infohelper.close();
		}
		// Cache keys are positions, so bitmaps from the old list would land on the wrong items;
		// clearing sends lookups to the files, which are named by image URL.
		map.clear();
		setData(0);		
	}

	@Override
	public void onFail(RequestJob requestJob) {
	}

	protected void showToast(String msg) {
		ToastUtil.showToast(msg, Toast.LENGTH_LONG);
	}

	protected void showToast(int resId) {
		showToast(mContext.getString(resId));
	}

	/**
	 * Downloads one slot's picture into the cache directory. The parameters are image URL, page
	 * index and slot index as strings; the result is the saved file path, or null on any failure.
	 */
	class imageTask extends AsyncTask<String, android.R.integer, String> {
		private int pageIndex = 0;
		private int itemIndex = 0;

		@Override
		protected String doInBackground(String... param) {
			URL url;
			String imageURL = param[0];
			pageIndex = Integer.parseInt(param[1]);
			itemIndex = Integer.parseInt(param[2]);
			HttpURLConnection conn = null;
			try {
				url = new URL(imageURL);
				conn = (HttpURLConnection) url
						.openConnection();
				// Connecting times out after ten seconds, which ends in the IOException branch.
				conn.setConnectTimeout(10 * 1000);
				conn.connect();
				// Saves only when the server answers 200 and the position still exists in the
				// list, which a refresh may have replaced meanwhile.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
						&& pageIndex * NumWidgetItem + itemIndex < list.size()) {
					InputStream is = null;
					FileOutputStream os = null;
					try {
						// Named the way hasFile and getUri expect, so later lookups find the file
						// without another download.
						String imagePath = new File(getCacheRootPath(), URLEncoder.encode(imageURL)).getAbsolutePath();
						is = conn.getInputStream();
						os = new FileOutputStream(imagePath);
						BufferedInputStream bis = new BufferedInputStream(is);
						BufferedOutputStream bos = new BufferedOutputStream(os);
						// Copies one byte per call; the buffered streams group the underlying
						// reads and writes into larger blocks.
						byte[] buffer = new byte[1];
						while (bis.read(buffer) != -1) {
							bos.write(buffer);
						}
						bos.flush();
						bis.close();
						bos.close();
						is.close();
						slog("Save_" + (pageIndex*NumWidgetItem+itemIndex));
						return imagePath;
					} catch (Exception e) {
						slog(0 + e.getMessage());
						return null;
					} finally {
						// Closes the raw streams when an exception skipped the closes above;
						// closeQuietly ignores errors, so streams already closed are no problem.
						closeQuietly(is);
						closeQuietly(os);
					}
				}
			} catch (MalformedURLException e1) {
				slog(1 + e1.getMessage());
			} catch (IOException e2) {
				slog(2 + e2.getMessage());
			} finally {
				if (conn != null)
					conn.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is applied only when the item now at that position maps to the same file,
			// so a download that finishes after a refresh moved the items is ignored.
			if (result != null && pageIndex * NumWidgetItem + itemIndex < list.size()
					&& result.equals(getUri(list.get(pageIndex * NumWidgetItem + itemIndex)).toString())) {
				notifyImageLoaded(pageIndex, itemIndex, result);
			}
			super.onPostExecute(result);
		}
	}
}
