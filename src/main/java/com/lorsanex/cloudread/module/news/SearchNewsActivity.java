/*
 * Searches news by keyword and shows the results page by page in a pull-to-refresh list. A fresh
 * search can come from the search button, the keyboard search action or a "keyword" intent extra.
 * Each fresh search resets the page to 1 and the mode to LOAD_DATA, empties the adapter, stores
 * the trimmed text in keyWord, then calls searchNews. searchNews cancels any running
 * SearchNewsTask and starts a new one, which posts the keyword and page number and parses a
 * NewsSearch. onPostExecute then replaces or appends rows according to mMode and advances the page
 * only when rows arrive; pulling from the end of the list sets LOAD_MORE and fetches the next page
 * for the same keyWord.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.module.news.adapter.NewsSearchAdapter;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsSearch;
import com.lorsanex.cloudread.module.news.parser.NewsSearchParser;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 搜索
 *
 */
public class SearchNewsActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {
	private ImageButton mButtonBack;
	private ImageButton mSearchButton;
	private EditText mEditText;
	private ImageView mImageViewClear;
	private Context mContext;
	private PullToRefreshListView mListView;
	private NewsSearchAdapter mNewsSearchAdapter;
	/**
	 * Keeps the latest task so a new search can cancel one that is still running.
	 */
	private SearchNewsTask mSearchNewsTask;

	private InputMethodManager mInputManager;// 管理虚拟键盘

	/**
	 * Starts as the adapter's backing list; during load-more it is reassigned to the adapter's
	 * current list before the new rows are appended.
	 */
	private List<NewsInfo> mNewsList; // Listview的数据集合
	private static final String NEWS_SITE_ID = "1";
	private static final int LOAD_DATA = 0;// 加载数据
	private static final int LOAD_MORE = 1;// 加载数据
	/**
	 * LOAD_DATA replaces the results, shows the progress dialog and shows the no-result image on
	 * failure; LOAD_MORE appends and only shows a toast when a page comes back empty.
	 */
	private int mMode = LOAD_DATA;
	/**
	 * Advanced only after a non-empty page arrives, so a failed or empty load-more asks for the
	 * same page again on the next pull.
	 */
	private int mPage = 1; // 新闻页数，默认为第一页
	/**
	 * Starts at "1" and is overwritten with the siteId of each parsed response before the next
	 * request is built.
	 */
	private String mSiteId = NEWS_SITE_ID; // 新闻站点id

	private ImageView mImageViewNoResult; // 没有搜索结果图片
	/**
	 * Set only when a fresh search starts, so load-more keeps using the original keyword even if
	 * the text box has been edited since.
	 */
	private String keyWord;// 搜索关键字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.search_news_popwindow_dialog);
		initView();
		initListener();
		setInitData();
		// 有传入的关键字则直接搜索
		String intentKeyword = getIntent().getStringExtra("keyword");
		// With no usable extra the screen just waits for input, with focus already requested in
		// setInitData.
		if(intentKeyword==null||intentKeyword.isEmpty()){
			return;
		}else{
			mEditText.setText(intentKeyword);
			// Dropping focus makes the focus listener hide the clear icon.
			mEditText.clearFocus();
			
			// A search from an intent behaves like a fresh search, starting at page 1 with an
			// empty list.
			mPage = 1;
			mMode = LOAD_DATA;
			clearData();
			// keyWord must be set before searchNews, which reads the field rather than the text
			// box.
			keyWord= mEditText.getText().toString().trim();
			searchNews();
		}

	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		mButtonBack = (ImageButton) findViewById(R.id.search_back);
		mSearchButton = (ImageButton) findViewById(R.id.search_button);
		mEditText = (EditText) findViewById(R.id.search_edittext);
		mImageViewClear = (ImageView) findViewById(R.id.search_cancel);
		mImageViewNoResult = (ImageView) findViewById(R.id.imageview_no_search_result);
		mListView = (PullToRefreshListView) findViewById(R.id.listview_search_news);
	}

	/**
	 * 给控件加监听器
	 */
	private void initListener() {
		mButtonBack.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mImageViewClear.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);
		mEditText.addTextChangedListener(watcher);
		mEditText.setOnEditorActionListener(editorActionListener);
		// The clear icon is shown only while the box has focus and holds text.
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String text = mEditText.getText().toString();
					if (text.length() > 0) {
						mImageViewClear.setVisibility(View.VISIBLE);
					} else {
						mImageViewClear.setVisibility(View.INVISIBLE);
					}
				} else {
					mImageViewClear.setVisibility(View.INVISIBLE);
				}

			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void setInitData() {
		mEditText.requestFocus();// 默认获取焦点，弹出键盘
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The list stays hidden until the first search with a non-empty keyword, and pulling is
		// allowed only from the end, where it loads the next page.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setVisibility(View.GONE);
		mNewsList = new ArrayList<NewsInfo>();
		// The adapter starts out backed by mNewsList.
		mNewsSearchAdapter = new NewsSearchAdapter(mContext, mNewsList);
		mListView.setAdapter(mNewsSearchAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.push_right_out);
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button: {
			// Same reset sequence as the intent and keyboard paths: page 1, replace mode, empty
			// list, then the trimmed keyword.
			mPage = 1;
			mMode = LOAD_DATA;
			clearData();
			keyWord= mEditText.getText().toString().trim();
			searchNews();
		}
			break;
		case R.id.search_back: {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
			break;
		case R.id.search_cancel:
			// Clearing the text fires the watcher, which hides the clear icon; results already
			// shown stay in the list.
			mEditText.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索新闻
	 */
	private void searchNews() {
		// The keyboard and the no-result image are hidden even when the keyword is empty, but no
		// request is sent in that case.
		mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		if (mImageViewNoResult.getVisibility() == View.VISIBLE) {
			mImageViewNoResult.setVisibility(View.INVISIBLE);
		}
		if (!StringUtil.isEmpty(keyWord)) {
			if (mListView.getVisibility() == View.GONE) {
				mListView.setVisibility(View.VISIBLE);
			}
			// The order must match param[0] to param[5] in doInBackground; for example, page 3 of
			// "rain" gives {"0", siteId, "1", "0", "rain", "3"}.
			String params[] = new String[] { "0", mSiteId, "1", "0", keyWord,
					String.valueOf(mPage) };
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a superseded
			// search cannot overwrite newer results.
			if (mSearchNewsTask != null && mSearchNewsTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSearchNewsTask.cancel(true);			}

			mSearchNewsTask = new SearchNewsTask();
			mSearchNewsTask.execute(params);

		}

	}

	/**
	 * 清空原数据
	 */
	private void clearData() {
		// Empties the adapter and refreshes the list at once, so a new search never shows rows
		// from the previous keyword.
		if (mNewsSearchAdapter != null) {
			mNewsSearchAdapter.clearData();
			mNewsSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 隐藏虚拟键盘
	 */
	@Override
	public void onPause() {
		// Hides the keyboard whenever the screen leaves the foreground.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		super.onPause();
	}

	/**
	 * Toggles the clear icon after each edit, using the same rule as the focus listener except
	 * that focus is not checked.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String text = mEditText.getText().toString();
			if (text.length() > 0) {
				mImageViewClear.setVisibility(View.VISIBLE);
			} else {
				mImageViewClear.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * 监听软键盘“search”按键
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Returning false leaves the key event to the default editor handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				mPage = 1;
				mMode = LOAD_DATA;
				clearData();
				keyWord= mEditText.getText().toString().trim();
				searchNews();
			}
			return false;
		}
	};

	class SearchNewsTask extends AsyncTask<String, Integer, NewsSearch> {

		/**
		 * Records a failure so onPostExecute can tell an error apart from a null or empty result.
		 */
		private Exception mTaskException;
		String contentId = "";
		String siteId = "";
		String typeId = "";
		String refresh = "";
		/**
		 * Kept from this task's own parameters, so the adapter gets the keyword that produced
		 * these rows.
		 */
		String keyword = "";
		String pageNum = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown only for a fresh search; a load-more already shows the
			// pull indicator, which onPostExecute ends with onRefreshComplete.
			if (mMode == LOAD_DATA) {
				showProgress();
			}
		}

		@Override
		protected NewsSearch doInBackground(String... param) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			NewsSearch newsSearch = null;
			contentId = param[0];
			siteId = param[1];
			typeId = param[2];
			refresh = param[3];
			keyword = param[4];
			pageNum = param[5];
			try {
				String reqUrl = "http://api.example/cloudapi/solrsearch/searchNewsMore.htm";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("keyword", keyword));
				params.add(new BasicNameValuePair("pageNum", pageNum));

				// Sends only keyword and pageNum, and the parser converts the response into a
				// NewsSearch.
				newsSearch = (NewsSearch) qm.doHttpRequest(reqUrl, params,
						new NewsSearchParser(),
						1);
			} catch (Exception e) {
				mTaskException = e;
				e.printStackTrace();
			}
			return newsSearch;
		}

		@Override
		protected void onPostExecute(NewsSearch newsSearch) {
			super.onPostExecute(newsSearch);
			// Dismissed in every mode, even though it was shown only for LOAD_DATA.
			dismissProgress();
			// On error a fresh search empties the list, disables pulling and shows the no-result
			// image; a load-more keeps the rows already shown.
			if (mTaskException != null) { // 出现异常
				mListView.onRefreshComplete();
				if (mMode == LOAD_DATA) {
					clearData();
					mListView.setMode(PullToRefreshBase.Mode.DISABLED);
					mImageViewNoResult.setVisibility(View.VISIBLE);
				}
			} else {
				if (null != newsSearch) {
					mSiteId = newsSearch.getSiteId();
					ArrayList<NewsInfo> newsList = newsSearch.getSearchList();
					if (newsList != null && newsList.size() > 0) {
						mNewsSearchAdapter.setKeyWords(keyword);
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						mImageViewNoResult.setVisibility(View.INVISIBLE);
						if (mMode == LOAD_DATA) {
							// Replace mode discards any earlier rows and shows the new page with
							// duplicates removed.
							mNewsSearchAdapter.clearData();
							List<NewsInfo> newList = NewsInfo.removeDuplicate(newsList);
							mNewsSearchAdapter.setList(newList);
							mNewsSearchAdapter.notifyDataSetChanged();
						} else if (mMode == LOAD_MORE) {
							// Append mode merges current and new rows and then removes duplicates;
							// for example, 20 shown plus 20 fetched gives 40 passed to
							// removeDuplicate.
							mNewsList = mNewsSearchAdapter.getList();
							mNewsList.addAll(newsList);
							List<NewsInfo> newList = NewsInfo.removeDuplicate(mNewsList);
							mNewsSearchAdapter.setList(newList);
							mNewsSearchAdapter.notifyDataSetChanged();
						}
						// For example, the first search fetches page 1 and leaves mPage at 2, so
						// the next pull requests page 2.
						mPage++;
					} else {
						// An empty page ends a load-more with a toast; for a fresh search it
						// disables pulling and shows the no-result image.
						if (mMode == LOAD_MORE) {
							showToast("没有更多数据");
						} else {
							mListView.setMode(PullToRefreshBase.Mode.DISABLED);
							mImageViewNoResult.setVisibility(View.VISIBLE);
						}

					}

				} else {
					if (mMode == LOAD_MORE) {
						showToast("没有更多数据");
					} else {
						mListView.setMode(PullToRefreshBase.Mode.DISABLED);
						mImageViewNoResult.setVisibility(View.VISIBLE);
					}
				}
				// Ends the pull indicator on every path that did not throw.
				mListView.onRefreshComplete();
			}

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
		// Only a pull from the end triggers loading, and mMode stays LOAD_MORE until a fresh
		// search resets it.
		if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			mMode = LOAD_MORE;
			searchNews();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pulling is enabled only while the rows overflow the screen; for example, 3 results that
		// all fit disable it. Each scroll callback overrides the mode set in onPostExecute.
		if (totalItemCount > visibleItemCount) {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // Toggle pull to refresh
			// allowed.
		} else {
			mListView.setMode(PullToRefreshBase.Mode.DISABLED); // Disable pull to refresh
			// allowed.
		}

	}

}
