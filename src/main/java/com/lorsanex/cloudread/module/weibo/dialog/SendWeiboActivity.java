/*
 * Runs the screen for writing and publishing a microblog post with an optional picture. Each text
 * edit goes through a weighted character counter that keeps the post within 140 units. The emotion
 * panel splices tokens in at the caret. A picture taken with the camera or picked from the gallery
 * returns through onActivityResult, where it is resolved to a file path, downscaled, and held in
 * uploadPic and uploadPicFile for the publish step to read. Publishing runs through send(), which
 * uses SendWeiboTask and a callback. SendAsyncTask builds the same upload directly with
 * HttpClientUtils. The temporary camera file is named in onCreate and deleted in onDestroy.
 */
package com.lorsanex.cloudread.module.weibo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.input.EmotionView;
import com.lorsanex.cloudread.connect.HttpClientUtils;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.CredentialsException;
import com.lorsanex.cloudread.exception.LogoutException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.album.BaseResponse;
import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.parser.JsonParser;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the click and text-watcher interfaces, so one onClick dispatches on the clicked
 * view and afterTextChanged keeps the counter current.
 */
public class SendWeiboActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	static final String TAG = "SendWeiboActivity";

	Button publishButton; // 发布按钮
	View backView;
	TextView headerText; // 显示文字部分

	private ImageButton ibInsertPic;// 插入图片
	private ImageButton ibInsertTopic;// 插入话题
	private ImageButton ibInsertAt;// 插入@
	private ImageButton ibFaceKeyboard;// 表情键盘按钮
	private EditText etMblog; // 微博内容编辑框
	private AlertDialog mAlertDialog = null;
	private TextView tvTextLimit;// 字数提示
	private EmotionView emotionView;// 表情键盘

	/**
	 * Target file for the camera capture. It is named in onCreate, placed in external cache when
	 * storage is mounted and internal cache otherwise, and deleted in onDestroy or once a separate
	 * compressed copy replaces it.
	 */
	private File sdcardTempFile;
	private ImageView insertPicView;
	/**
	 * A picture counts as attached only while both uploadPic and uploadPicFile are non-null; the
	 * delete button and onDestroy clear the bitmap.
	 */
	private Bitmap uploadPic;
	private File uploadPicFile;
	private View wrapper;
	private View tweetDeleteImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_weibo);
		ibInsertPic = (ImageButton) findViewById(R.id.ib_insert_pic);
		ibInsertTopic = (ImageButton) findViewById(R.id.ib_insert_topic);
		ibInsertAt = (ImageButton) findViewById(R.id.ib_insert_at);
		ibFaceKeyboard = (ImageButton) findViewById(R.id.ib_face_keyboard);
		etMblog = (EditText) findViewById(R.id.et_mblog);
		tvTextLimit = (TextView) findViewById(R.id.tv_text_limit);
		emotionView = (EmotionView) findViewById(R.id.emotion_view);
		insertPicView = (ImageView) findViewById(R.id.iv_insertpic);
		wrapper = findViewById(R.id.tweet_image_wrapper);
		tweetDeleteImage = findViewById(R.id.delete_tweet_image);
		// The name comes from the current thread's CPU time in milliseconds plus ".jpg".
		long msec = SystemClock.currentThreadTimeMillis();
		String fileName = String.valueOf(msec) + ".jpg";
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			sdcardTempFile = new File(getExternalCacheDir(), fileName);
		} else {
			sdcardTempFile = new File(getCacheDir().getPath() + File.separator
					+ fileName);
		}
		// Called before the listeners are attached so the hint is filled at once: empty text
		// becomes "1", count 1, 1/2 = 0, so it shows 140 left.
		showNumLeft();
		ibInsertPic.setOnClickListener(this);
		etMblog.addTextChangedListener(this);
		tvTextLimit.setOnClickListener(this);
		etMblog.setOnClickListener(this);
		ibInsertTopic.setOnClickListener(this);
		ibInsertAt.setOnClickListener(this);
		ibFaceKeyboard.setOnClickListener(this);
		tweetDeleteImage.setOnClickListener(this);

		emotionView.setOnItemClickListener(new EmotionView.OnItemClickListener() {

			@Override
			public void onItemClick(int position, String content, int resIdx) {

				// When nothing is selected both ends are equal and the token is simply inserted;
				// otherwise it replaces the selected range.
				int cursor = etMblog.getSelectionStart();
				int selectionEnd = etMblog.getSelectionEnd();

				String contentOld = etMblog.getText().toString();
				int lengthOld = contentOld.length();
				int end = content.length();

				SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
				stringBuilder.append(contentOld, 0, cursor);
				stringBuilder.append(content);
				stringBuilder.append(contentOld, selectionEnd, lengthOld);

				// The whole field is rebuilt from the combined plain string, so spans for tokens
				// already in the text are recreated along with the new one.
				SpannableString spannableString = StringUtil
						.getComplexPicStr2(SendWeiboActivity.this,
								stringBuilder.toString(),
								etMblog.getTextSize());
				etMblog.setText(spannableString);

				// Puts the caret right after the inserted token, counting on the rebuilt text
				// keeping the plain string's length.
				etMblog.setSelection(cursor + end);
			}
		});

		backView = findViewById(R.id.left_top_button);
		publishButton = (Button) findViewById(R.id.right_button);
		publishButton.setVisibility(View.VISIBLE);
		headerText = (TextView) findViewById(R.id.top_title);

		publishButton.setText(R.string.publish_tweet);
		headerText.setText(R.string.write_tweet);

		backView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});

		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				publishTweet();
			}
		});
	}

	/**
	 * Does nothing when the text is empty and no picture is attached; otherwise showNumLeft both
	 * refreshes the hint and decides whether the post is within the limit, with the toast
	 * reporting an exceeded word limit.
	 */
	private void publishTweet() {

		if (!TextUtils.isEmpty(etMblog.getText().toString())
				|| (uploadPicFile != null && uploadPic != null)) {
			if (showNumLeft()) {
				send();
			} else {
				ToastUtil.showToast("超过字数限制", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Creates any missing parent directories; the result of mkdirs is not checked.
	 */
	public static void makesureParentExist(File file) {

		File parent = file.getParentFile();
		if ((parent != null) && (!parent.exists())) {
			parent.mkdirs();
		}
	}

	/**
	 * Runs only when external storage is mounted. The "output" extra tells the camera app to write
	 * the full-size image into sdcardTempFile, and request code 101 routes the result in
	 * onActivityResult.
	 */
	private void startToCameraActivity() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				makesureParentExist(sdcardTempFile);
				Intent intent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				Uri uri = Uri.fromFile(sdcardTempFile);
				intent.putExtra("output", uri);

				startActivityForResult(intent, 101);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Request code 100 marks a gallery pick in onActivityResult.
	 */
	private void startToMediaActivity() {

		Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		Intent intent = new Intent(Intent.ACTION_PICK, uri);

		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri uri = null;

		// A cancelled result leaves uri null, so nothing below runs.
		if (resultCode != RESULT_CANCELED)
			switch (requestCode) {
			case 100:
				uri = data.getData();
				break;

			case 101:
				// Prefers the file the camera wrote into; if it is missing, falls back to the Uri
				// the camera returned.
				if (sdcardTempFile.exists())
					uri = Uri.fromFile(sdcardTempFile);
				else
					uri = data.getData();
				break;
			default:
				break;
			}

		// Request codes other than 100 and 101 leave uri null, so only camera and gallery results
		// reach this block.
		if ((uri != null) && requestCode != 1002) {
			String path = getUriFilePath(uri);
			if (path == null) {
				return;
			}
			// compressImage may return the original path unchanged, so uploadPicFile can point at
			// the source image or at a new cache file.
			String compressedPath = compressImage(path);
			uploadPic = BitmapFactory.decodeFile(compressedPath);
			uploadPicFile = new File(compressedPath);
			// The temp file is kept when it is itself the upload file (no compression happened);
			// File.equals compares the paths.
			if (sdcardTempFile != null && sdcardTempFile.exists()) {
				if (!(uploadPicFile.equals(sdcardTempFile))) {
					sdcardTempFile.delete();
				}
			}
			wrapper.setVisibility(View.VISIBLE);
			insertPicView.setImageBitmap(uploadPic);
		}

	}

	/**
	 * Reads the DATA column for content Uris. A null cursor, as with plain file Uris, falls back
	 * to the Uri's path. A missing column or empty result gives null, which makes onActivityResult
	 * stop.
	 */
	public String getUriFilePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = getContentResolver().query(uri, proj, null,
				null, null);
		String imagePath = null;
		if (cursor != null) {
			try {
				int columnIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex >= 0
						&& cursor.moveToFirst()) {
					imagePath = cursor
							.getString(columnIndex);
				}
			} finally {
				cursor.close();
			}
		} else {
			imagePath = uri.getPath();
		}
		return imagePath;
	}

	public int getUriFileSize(String pathname) {
		File file = new File(pathname);
		// Shifting by 10 gives whole kibibytes, truncated: 5000 bytes gives 4.
		return (int) (file.length() >> 10);
	}

	// 将位图倒入文件中去
	public void bitmapWriteIntoFile(Bitmap bitmap, String fileName) {

		try {
			FileOutputStream out = new FileOutputStream(
					fileName);
			// Writes PNG, which ignores the quality value of 100; all failures are only logged.
			bitmap
					.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * GIF paths and images with either side at 720 px or less come back unchanged. Larger images
	 * are subsampled, scaled so the shorter side becomes 720 px, and written as a JPEG at quality
	 * 80 to a new cache file named by the current time. Any exception returns the original path.
	 */
	public String compressImage(String filePath) {
		String resultPath = filePath;
		if (!filePath.endsWith(".gif")) {
			try {
				int srcWidth, srcHeight;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Bounds-only decode reads the width and height without allocating pixels; an
				// unreadable file yields -1 sizes and skips compression.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(resultPath, opts);
				srcWidth = opts.outWidth;
				srcHeight = opts.outHeight;

				int halfHeight = srcHeight / 2;
				int halfWidth = srcWidth / 2;
				int sampleSize = 1;
				// Doubles the sample size while both halved sides still exceed 720 after division.
				// For 4000x3000: 2000/1 and 1500/1 pass, giving 2; 1000/2 and 750/2 pass, giving
				// 4; 500 fails, so sampleSize is 4.
				while (halfWidth / sampleSize > 720
						&& halfHeight / sampleSize > 720) {
					sampleSize = sampleSize * 2;
				}
				// 宽和高都超过720时按固定大小压图片
				if (srcWidth > 720 && srcHeight > 720) {
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = sampleSize;// 设置缩放比例
					Bitmap sampledSrcBitmap = BitmapFactory.decodeFile(
							resultPath, opts);

					int sampledWidth = sampledSrcBitmap.getWidth(); // 图片实际处理宽
					int sampledHeight = sampledSrcBitmap.getHeight(); // 图片实际处理高
					float scale;// 图片处理缩放比例
					// Continuing the example, the decode is about 1000x750; the shorter side 750
					// gives scale 0.96, so the output is about 960x720.
					if (sampledWidth < sampledHeight) {
						scale = 720f / (float) sampledWidth;
					} else {
						scale = 720f / (float) sampledHeight;
					}
					final Matrix matrix = new Matrix(); // 创建处理图片矩阵
					matrix.setScale(scale, scale); // 设置处理图片缩放
					Bitmap newBitmap = Bitmap.createBitmap(sampledSrcBitmap, 0,
							0, sampledWidth, sampledHeight, matrix, false); // 创建处理图片, 并将源图片内容复制到新创建图片中
					// 自定义路径不能获得，改用自带路径
					File cacheDir = null;
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						cacheDir = getExternalCacheDir();
					}
					// Falls back to internal cache when external cache is unavailable or storage
					// is not mounted.
					if (cacheDir == null) {
						cacheDir = getCacheDir();
					}
					String storage = cacheDir.getAbsolutePath();

					File f = new File(storage, System.currentTimeMillis()
							+ "" + ".jpg");
					String compressedPath = f.getAbsolutePath();
					FileOutputStream out = new FileOutputStream(compressedPath);
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.flush();
					out.close();
					resultPath = compressedPath;

				}
			} catch (Exception e) {
			}
		}
		return resultPath;
	}

	@Override
	public void onPause() {

		// Hides the soft keyboard before the screen leaves the foreground.
		InputMethodManager inputManager = (InputMethodManager) SendWeiboActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(etMblog.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Frees the preview bitmap and removes the camera temp file whether or not it was used.
		if (uploadPic != null) {
			uploadPic.recycle();
			uploadPic = null;
		}
		sdcardTempFile.delete();

		super.onDestroy();

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog alertDialog = null;
		// Dialog 1000 is the picture-source chooser opened by the insert-picture button: item 0
		// starts the camera, item 1 the gallery. Other ids return null.
		if (id == 1000) {
			alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.menu_settings)
					.setItems(
							new CharSequence[] { getString(R.string.menu_camera) , getString(R.string.menu_gallery)},
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									switch (which) {
									case 0:
										startToCameraActivity();
										break;
									case 1:
										startToMediaActivity();
										break;
									}

								}
							}).setCancelable(true).create();
		}
		return alertDialog;
	}

	@Override
	public void onClick(View v) {

		// Switches between the soft keyboard and the emotion panel; the button icon shows what the
		// next tap will bring up.
		if (v == ibFaceKeyboard) { // 切换键盘和表情
			InputMethodManager inputMgr = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMgr != null) {
				if (emotionView.getVisibility() == View.VISIBLE) {
					inputMgr.showSoftInput(etMblog, 0);
					emotionView.setVisibility(View.GONE);
					ibFaceKeyboard.setImageResource(R.drawable.btn_insert_face);
				} else {
					inputMgr.hideSoftInputFromWindow(etMblog.getWindowToken(),
							0);
					emotionView.setVisibility(View.VISIBLE);
					ibFaceKeyboard
							.setImageResource(R.drawable.btn_insert_keyboard);
				}
			}
		} else if (v == ibInsertAt) { // 插入@
			// The inserted text is 4 characters, so the selection from length-3 to length covers
			// only the placeholder after "@" and typing replaces it.
			etMblog.append("@请输入");
			int length = etMblog.getText().toString().length();
			etMblog.setSelection(length - 4 + 1, length);
		} else if (v == ibInsertTopic) { // 插入话题
			// The inserted text is 9 characters, so length-8 to length-1 selects the 7 characters
			// between the two "#" marks.
			etMblog.append("#请插入话题名称#");
			int length = etMblog.getText().toString().length();
			etMblog.setSelection(length - 9 + 1, length - 1);
		} else if (v == etMblog) { // 文本编辑框重新获取焦点隐藏表情
			emotionView.setVisibility(View.GONE);
			ibFaceKeyboard.setImageResource(R.drawable.btn_insert_face);
		} else if (v == tvTextLimit) { // 清空发布内容
			// Offers to clear the text only when there is some; clearing fires afterTextChanged,
			// which resets the counter. An attached picture is left in place.
			if (etMblog.getText().toString().length() != 0) {
				new AlertDialog.Builder(SendWeiboActivity.this)
						.setTitle(R.string.attention_all)
						.setMessage(R.string.delete_text)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										etMblog.setText("");
									}
								})
						.setNeutralButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
			}
		} else if (v == ibInsertPic) {
			showDialog(1000);
		} else if (v == tweetDeleteImage) {
			// Detaches the picture by hiding its preview and clearing both picture fields; the
			// image file on disk is left as is.
			wrapper.setVisibility(View.GONE);
			uploadPicFile = null;
			if (uploadPic != null) {
				uploadPic.recycle();
			}
			uploadPic = null;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void afterTextChanged(Editable s) {

		// Refreshes the remaining-count hint after every edit.
		showNumLeft();
	}

	private boolean showNumLeft() {

		// Characters above 255 count double. The appended "1" adds one so that halving rounds up:
		// "a" becomes "a1", count 2, 1 used. "中文字a" becomes length 5 plus 3 extra, count 8, 4
		// used, 136 left.
		String content = etMblog.getText().toString() + Integer.valueOf(1);
		int count = content.length();
		char chars[] = content.toCharArray();

		for (int i = 0; i < chars.length; i++) {

			if (chars[i] > 255) {
				count++;
			}
		}

		// Over the limit, the hint turns red, shows the excess, and the method returns false. 141
		// Chinese characters give 142 + 141 = 283, 283/2 = 141, so the excess is 1.
		if (140 - count / 2 < 0) {
			tvTextLimit.setTextColor(Color.parseColor("#FF0000"));
			tvTextLimit.setText("超出" + (count / 2 - 140) + "字");
			return false;
		} else {
			tvTextLimit.setTextColor(Color.parseColor("#000000"));
			tvTextLimit.setText("还可输入" + (140 - count / 2) + "字");
			return true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		boolean result = false;

		// 有未发送内容时点击后退按钮先确认是否退出
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (etMblog != null)
				&& (etMblog.getText() != null)
				&& (etMblog.getText().length() > 0)) {

			// The dialog is built once and reused; dismiss before show avoids stacking on repeated
			// presses.
			if (mAlertDialog == null) {
				mAlertDialog = new AlertDialog.Builder(SendWeiboActivity.this)
						.setTitle("微博尚未发送，是否退出？")
						.setPositiveButton(
								R.string.ok,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										finish();
									}
								}).setNegativeButton(R.string.cancel, null)
						.create();
			}
			mAlertDialog.dismiss();
			mAlertDialog.show();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, keyEvent);
		}

		return result;
	}

	/***
	 * 构造 请求访问地址
	 * 
	 * @param absoluteUrl
	 * @param keys
	 *            参数 名称
	 * @param values
	 *            参数 值
	 * @return 完整访问地址
	 */
	public static String buildReqUrl(String absoluteUrl, String[] keys,
			String[] values) {

		// Appends "&key=value" for each pair right after "?", so ("u", {a,b}, {1,2}) gives
		// "u?&a=1&b=2". Null arrays or unequal lengths give just "u?".
		StringBuilder result = new StringBuilder();
		result.append(absoluteUrl);
		result.append("?");
		if (keys != null && values != null) {
			if (keys.length == values.length) {
				for (int i = 0, l = keys.length; i < l; i++) {
					result.append("&");
					result.append(keys[i]);
					result.append("=");
					result.append(values[i]);
				}
			}
		}
		return result.toString();
	}

	/**
	 * Disables the publish button for the duration of the request. The result is true only when
	 * the reply's JSON has a "code" field whose string value is "200"; any exception or other
	 * reply yields false.
	 */
	class SendAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			publishButton.setEnabled(false);
			showProgress();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				List<NameValuePair> pairList = new ArrayList<NameValuePair>();
				List<NameValuePair> imgPairList = new ArrayList<NameValuePair>();
				String content = etMblog.getText().toString();
				// The image is sent as a file pair holding the compressed file's absolute path.
				if (uploadPicFile != null && uploadPic != null) {
					imgPairList.add(new BasicNameValuePair("imageFile",
							uploadPicFile.getAbsolutePath()));
					if (TextUtils.isEmpty(etMblog.getText().toString())) {
						// A post with a picture but no text is sent with a fixed topic-style text
						// instead.
						content = "#分享图片#";
					}
				}
				pairList.add(new BasicNameValuePair("content", content));
				// The token saved under "token" is sent as the "tk" parameter, or an empty string
				// if none is stored.
				String tk = SharedPreferencesUtil.readString("token", "");
				pairList.add(new BasicNameValuePair("tk", tk));
				String json = new HttpClientUtils().imgUpload(
						"http://api.example/cloudapi/mbfront/weibo/createWeiBo.xhtm",
						pairList, imgPairList);
				JSONObject jsonObject = new JSONObject(json);
				if (!jsonObject.isNull("code")) {
					if (jsonObject.getString("code").equals("200"))
						return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (CredentialsException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (LogoutException e) {
				e.printStackTrace();
			} catch (InterruptedIOException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Re-enables the button in both outcomes; only success closes the screen.
			publishButton.setEnabled(true);
			dismissProgress();
			if (result) {
				ToastUtil.showToast(R.string.new_post_succeed, Toast.LENGTH_LONG);
				finish();
			} else {
				ToastUtil.showToast(R.string.new_post_fail, Toast.LENGTH_LONG);
			}
		}

		@Override
		protected void onCancelled() {

			// Restores the button and progress state when the task is cancelled.
			publishButton.setEnabled(true);
			dismissProgress();
		}

	}
	public class SendWeiboTask extends
			AsyncRequestTask<BaseResponse> {
		/**
		 * Hands the URL and a JsonParser to AsyncRequestTask; the context argument is not used.
		 */
		private static final String URL_PATH = "http://api.example/cloudapi/mbfront/weibo/createWeiBo.xhtm";

		public SendWeiboTask(Context context,
				RequestCallback<BaseResponse> callback) {
			super(URL_PATH, new JsonParser());
			setCallback(callback);
		}

		@Override
		public List<NameValuePair> genStringPairs() {
			// Reads the activity's fields when the pairs are requested, so it picks up the text
			// and picture as they are at send time; no token pair is added here.
			List<NameValuePair> pairList = new ArrayList<NameValuePair>();

			String content = etMblog.getText().toString();
			if (uploadPicFile != null && uploadPic != null) {
				if (TextUtils.isEmpty(etMblog.getText().toString())) {
					content = "#分享图片#";
				}
			}
			pairList.add(new BasicNameValuePair("content", content));
			return pairList;
		}

		@Override
		public List<NameValuePair> genFilePairs() {
			List<NameValuePair> imgPairList = new ArrayList<NameValuePair>();
			// Adds the file pair only when both picture fields are set, the same condition used
			// for the text fallback.
			if (uploadPicFile != null && uploadPic != null) {
				imgPairList.add(new BasicNameValuePair("imageFile",
						uploadPicFile.getAbsolutePath()));
			}
			return imgPairList;
		}

		@Override
		public HttpMethodEnum methodEnum() {
			// Marks the request as an upload so the file pairs are sent with it.
			return HttpMethodEnum.UPLOAD;
		}

	}
	/**
	 * Disables publishing and shows progress before the task starts; both callbacks restore them,
	 * and success also closes the screen.
	 */
	private void send() {
		publishButton.setEnabled(false);
		showProgress();
        new SendWeiboTask(this, new RequestCallback<BaseResponse>() {

			@Override
			public void onTaskSucceed(int actionId, BaseResponse result) {
				publishButton.setEnabled(true);
				dismissProgress();
				ToastUtil.showToast(R.string.new_post_succeed);
				finish();
			}

			@Override
			public void onTaskErr(Exception e) {
				publishButton.setEnabled(true);
				dismissProgress();
				ToastUtil.showToast(R.string.new_post_fail);
			}

        }).execute();

	}
}
