/*
 * Opens the local file named by the "fileName" extra and shows it inside the app. A file whose
 * extension is "html" loads into the web view with its own folder as base URL, so relative links
 * resolve there; any other file is decoded as text with the charset FileUtil.get_charset detects
 * and shown in the text view. The options menu can hand the file to FileUtil.openFile or open
 * dialog 1, whose list re-reads the file as UTF-8, GB2312 or GBK. The back key and the title bar's
 * back button both finish the activity.
 */
package com.lorsanex.cloudread.vdisk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.view.ProgressWebView;
import com.lorsanex.cloudread.util.FileUtil;
import com.lorsanex.cloudread.util.HtmlUtil;
import com.lorsanex.cloudread.vdisk.view.CustomTxtView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ViewFileActivity extends ParentActivity implements
		View.OnClickListener {
	private static final String TAG = "ViewFileActivity";
	private static final boolean DEBUG = false;

	private static final String gb = "GB2312";
	private static final String utf8 = "UTF-8";
	private static final String gbk = "GBK";
	/**
	 * Holds the detected charset; being static, it is shared by every instance.
	 */
	private static String defaultCode;

	private CustomTxtView tvMain;
	private ProgressWebView mWebView;
	private String fileName;
	private String type;
	private int fileId;
	public FileListActivity FileListActivity;
	private AlertDialog.Builder dialog;
	private int from;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setView(R.layout.readbook);
		Bundle extras = getIntent().getExtras();
		fileName = extras.getString("fileName");

		from = extras.getInt("from");
		if (from == 1) {
			// the id passed from the upload list carries three extra trailing digits
			String fileIdText = String.valueOf(extras.getInt("fileid"));
			// Example: a fileid of 123456 gives the text "123456", cut to "123", so fileId becomes
			// 123.
			fileId = Integer.valueOf(fileIdText
					.substring(0, fileIdText.length() - 3));

		} else
			fileId = extras.getInt("fileid");
		// Example: "/sdcard/a/b.txt" gives name "b.txt", folder "/sdcard/a/" and type "txt"; a
		// name with no dot makes the whole name the type.
		String name = fileName.substring(fileName.lastIndexOf("/") + 1);
		String folderPaht = fileName.substring(0, fileName.lastIndexOf("/") + 1);
		type = name.substring(name.lastIndexOf(".") + 1);
		setTitleBar(name);
		tvMain = (CustomTxtView) findViewById(R.id.viewtxt_main_view);

		mWebView = (ProgressWebView) findViewById(R.id.webView);

		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setBackgroundResource(R.color.cloudread_color_news_item);
		baseView.tvTitle.setVisibility(View.VISIBLE);
		// Only an exact lowercase "html" takes this branch; "htm" or "HTML" are read as text.
		if (type.equals("html")) {
			tvMain.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			String htmlContent = HtmlUtil.getHtmlContent(fileName);
			String path = "file://" + folderPaht;
			mWebView.loadDataWithBaseURL(path, htmlContent, "text/html",
					"utf-8", null);

		} else {
			tvMain.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			// Any failure in charset detection or reading is swallowed, leaving the text view
			// unchanged.
			try {
				defaultCode = FileUtil.get_charset(new File(fileName));
				refreshGUI(defaultCode);

			} catch (Exception e) {
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.open:
			FileUtil.openFile(this, fileName, type);
			break;
		case R.id.complier:
			showDialog(1);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void refreshGUI(String code) {
		String fileContent = getStringFromFile(code);
		tvMain.setText(fileContent);
	}

	/**
	 * Reads with the given charset line by line while the reader reports ready, adding "\n" after
	 * each line including the last; a missing file or any exception returns null, which refreshGUI
	 * passes straight to setText.
	 */
	public String getStringFromFile(String code) {
		try {
			StringBuffer sBuffer = new StringBuffer();
			FileInputStream fInputStream = new FileInputStream(fileName);

			InputStreamReader inputStreamReader = new InputStreamReader(
					fInputStream, code);
			BufferedReader in = new BufferedReader(inputStreamReader);
			if (new File(fileName).exists()) {
				while (in.ready()) {
					sBuffer.append(in.readLine() + "\n");
				}
				in.close();
			} else {
				return null;
			}
			return sBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void handleTitleEvent(View v, int leftOrRight) {
		if (leftOrRight == 0) {

			this.finish();

		}
	}

	class DialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// which is the item's index in the array built in onCreateDialog, so both orders must
			// match: 0 UTF-8, 1 GB2312, 2 GBK, 3 cancel.
			switch (which) {
			case 0:
				refreshGUI(utf8);
				break;
			case 1:
				refreshGUI(gb);
				break;
			case 2:
				refreshGUI(gbk);
				break;
			case 3:
				dialog.cancel();
				break;
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (1 == id) {

			CharSequence[] array = { getString(R.string.code_utf8),
					getString(R.string.code_gb2312),
					getString(R.string.code_gbk), getString(R.string.cancel) };
			// The builder is created once and reused by later calls.
			if (dialog == null) {
				dialog = new AlertDialog.Builder(this);
				DialogListener listener = new DialogListener();
				dialog.setItems(array, listener);

			}

		}
		AlertDialog alertDialog = dialog.create();
		return alertDialog;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
