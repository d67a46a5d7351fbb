/*
 * Opens one downloaded offline banner: it takes the banner's id and name from the launching
 * intent, unzips its archive in the background, parses the index file's JSON into NewsInfo items
 * and lists them. Control runs from onCreate to UnZipAndParseTask, whose onPostExecute on the UI
 * thread calls getNewsList and then fillNewsList. newsInfoList is the shared state: getNewsList
 * replaces it, while fillNewsList and the item click read it. Tapping an item opens
 * OfflineNewsContentActivity with the path of that item's HTML file inside the unpacked folder.
 */
package com.lorsanex.cloudread.module.offline;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.exception.RedirectsException;
import com.lorsanex.cloudread.module.news.OfflineNewsContentActivity;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsInfoParser;
import com.lorsanex.cloudread.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 离线市刊点击书栏刊页面
 */
public class OfflineNewsListActivity extends BaseActivity {

	private RelativeLayout mBack;// 返回按钮
	private TextView mTitle;// 标题
	private ListView mListview;// listview
	private Context mContext;

	private ArrayList<NewsInfo> newsInfoList = new ArrayList<NewsInfo>();// 列表解析后的数据

	private String bannerId;// 点击的id
	private String titleName;// 点击的标题名称
	private OfflineNewsListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_newslist);
		mContext = this;
		// Expects bannerId and bannerName as string extras, as MyOfflineAdapter sends them.
		Bundle extras = getIntent().getExtras();
		bannerId = extras.getString("bannerId");
		titleName = extras.getString("bannerName");
		initView();
		setupListener();
		UnZipAndParseTask task = new UnZipAndParseTask();
		// Started after initView so the adapter already exists when onPostExecute fills it.
		task.execute(bannerId);
	}

	private void initView() {
		mBack = (RelativeLayout) findViewById(R.id.left_top_button);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(titleName);
		mListview = (ListView) findViewById(R.id.offline_download_List);
		mAdapter = new OfflineNewsListAdapter(mContext);
		mListview.setAdapter(mAdapter);
		mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	}

	/**
	 * 设置返回及listview监听事件
	 */
	private void setupListener() {
		// 返回按钮
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OfflineNewsListActivity.this.finish();
			}

		});

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				StringBuilder sb = new StringBuilder();
				NewsInfo newsInfo = newsInfoList.get(position);
				if (newsInfo != null) {
					// For bannerId 12 and news id 34 this gives LOCALPATH + "offline/12/34.html",
					// inside the folder UnZipAndParseTask unpacks into.
					sb.append(SysConstants.LOCALPATH + "offline/" + bannerId
							+ "/" + newsInfo.getNewsId() + ".html");
					Intent intent = new Intent();
					intent.setClass(OfflineNewsListActivity.this.mContext,
							OfflineNewsContentActivity.class);
					intent.putExtra("from", "true");
					intent.putExtra("path", sb.toString());
					intent.putExtra("newsInfo", newsInfo);
					OfflineNewsListActivity.this.mContext.startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 获取bannerId
	 * 
	 * @return
	 */
	public String getBannerId() {
		return bannerId;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Clears the adapter and refills it from newsInfoList; initPressedId must follow addAll
	 * because it sizes the pressed flags from the adapter's list. An empty newsInfoList leaves the
	 * adapter cleared.
	 */
	public synchronized void fillNewsList() {

		if (mAdapter != null) {
			if (mAdapter.getCount() > 0)
				mAdapter.clear();
		}
		if (newsInfoList != null && newsInfoList.size() > 0) {
			mAdapter.addAll(newsInfoList);
			mAdapter.initPressedId();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 解析离线新闻列表数据
	 * 
	 * @param result
	 */
	private void getNewsList(String result) {
		// The text must be a JSON object holding a "list" array, and NewsInfoParser turns each
		// element of that array into one NewsInfo.
		try {
			JSONObject json = new JSONObject(result);
			JSONArray jsonArray = json.getJSONArray("list");
			// Replaced before the loop, so a failure partway keeps the items parsed so far and
			// drops the earlier list.
			newsInfoList = new ArrayList<NewsInfo>();
			String itemJson = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				itemJson = jsonArray.getJSONObject(i).toString();
				NewsInfoParser parser = new NewsInfoParser();
				NewsInfo newsInfo = parser.parse(itemJson);
				newsInfoList.add(newsInfo);
				itemJson = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (RedirectsException e) {
			e.printStackTrace();
		} catch (BaseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解压并读取离线新闻文件
	 */
	private class UnZipAndParseTask extends AsyncTask<String, Void, String> {
		/**
		 * The zip and its unpacked folder both sit under LOCALPATH + "offline/" and are named by
		 * the banner id.
		 */
		private String base_url = SysConstants.LOCALPATH + "offline/";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		/**
		 * Returns the UTF-8 text of index.html, "500" when the zip is missing or cannot be
		 * unpacked, or null when index.html cannot be opened or read.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String zipFilePath = "";
			String targetPath = "";
			zipFilePath = base_url + params[0] + ".zip";
			targetPath = base_url + params[0] + "/";

			File zipFile = new File(zipFilePath);
			if (zipFile.exists()) {
				// 解压到当前路径
				try {
					// Unpacks on every open of this screen, for example offline/12.zip into
					// offline/12/.
					FileUtils.unZip(zipFilePath, targetPath);
				} catch (IOException e) {
					e.printStackTrace();
					return "500";
				}
				try {
					File urlFile = new File(base_url + params[0]
							+ "/index.html");
					// available() is taken as the whole file size, and a single read fills the
					// buffer.
					FileInputStream in = new FileInputStream(urlFile);
					// 获取文件的字节数
					int length = in.available();
					// 创建byte数组
					byte[] buffer = new byte[length];
					// 将文件中的内容读取到byte数组里
					in.read(buffer);
					// 获取一个编码格式为: UTF-8
					result = EncodingUtils.getString(buffer, "UTF-8");
					in.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			} else {
				result = "500";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			// "500" is not a JSON object, so after this toast getNewsList hits a JSONException,
			// catches it, and the list stays as it was.
			if ("500".equals(result)) {
				showToast("本地新闻已经删除，请重新下载");
			}
			// A null result, from an unreadable index.html, leaves the list unchanged and shows no
			// message.
			if (result != null) {
				getNewsList(result);
				fillNewsList();
			}
		}
	}

}
