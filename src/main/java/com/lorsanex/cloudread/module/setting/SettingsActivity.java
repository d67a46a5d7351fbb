/*
 * A settings screen that loads stored preferences into toggles and labels, then writes each change
 * straight back through SharedPreferencesUtil. onCreate finds the views, routes row clicks to
 * onClick and toggle changes to onCheckedChanged, and then fills the views from stored keys. Most
 * row clicks just flip the matching ToggleButton, so all saving for those settings happens in
 * onCheckedChanged. The push and offline time windows are picked in full-screen popups with two
 * wheels over 24 hour labels, and the chosen hour indexes are kept in fields that the initial
 * load, the wheels and the OK buttons share. An AsyncTask compares the server's version code with
 * the installed one and may start an update prompt.
 */
package com.lorsanex.cloudread.module.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.db.NewsInfoHelper;
import com.lorsanex.cloudread.model.UpdateMessage;
import com.lorsanex.cloudread.module.discover.RecommendActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.news.view.ClingSettingPopupWindow;
import com.lorsanex.cloudread.parser.UpdateMessageParser;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.FileUtil;
import com.lorsanex.cloudread.util.GetFileSizeUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.Tool;
import com.lorsanex.cloudread.util.UpdateVersionUtil;
import com.lorsanex.cloudread.view.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as both the click listener for every row and the checked-change listener for every toggle,
 * telling the views apart by their resource id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "SettingsActivity";

	private RelativeLayout btBack;

	private TextView mQuit;

	private ScrollView mScrollView;

	private RelativeLayout layoutTextSize;

	private TextView tvTextSize;

	private RelativeLayout layoutNight;
	private RelativeLayout layoutPush;

	private RelativeLayout layoutOffline;
	private RelativeLayout layoutClearCache;
	private RelativeLayout layoutUpdate;
	private RelativeLayout layoutVersions;
	private RelativeLayout layoutFeedback;
	private RelativeLayout layoutRecommend;
	private RelativeLayout layoutUpDown;

	private TextView mTitle;
	private ToggleButton tbOnlyWifi;
	private ToggleButton tbPush;
	private ToggleButton tbNight;
	private ToggleButton tbNewsReadMode;
	private ImageView ivNewVersion;
	private TextView tvVersionName;
	private ToggleButton tbNoPicture;

	private RelativeLayout layoutNoPicture;
	private RelativeLayout layoutPushTime;
	private RelativeLayout layoutOfflineTime;
	private TextView tvPushTime;
	private TextView tvOfflineTime;
	private ToggleButton tbOffline;

	private RelativeLayout layoutNewsSettingsHide;

	private Context context;
	private PopupWindow pop;
	private PopupWindow popPushTime;
	private PopupWindow popOfflineTime;
	/**
	 * Offline window as hour indexes into time, from 0 to 23. setInitData seeds them from
	 * OFFLINE_START_TIME/OFFLINE_END_TIME, and the wheels overwrite them as they turn.
	 */
	private int startTime;
	private int endTime;
	/**
	 * Push window as hour indexes into time, from 0 to 23. Wheel turns write them at once, and the
	 * push toggle also passes them to JPushInterface.setPushTime, so that call uses whatever the
	 * wheels last held.
	 */
	private int mStart;
	private int mEnd;

	private TextView tvCacheSize;

	private Picasso mPicasso;

	/**
	 * Position equals hour, so the stored ints index this array directly. For example, 7 gives
	 * "7:00" and 22 gives "22:00". A stored value outside 0–23 would throw when the labels are
	 * built.
	 */
	private static final String[] time = { "0:00", "1:00", "2:00", "3:00",
			"4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00",
			"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
			"19:00", "20:00", "21:00", "22:00", "23:00" };
	/**
	 * Labels in the same order as the stored values "super", "big", "middle" and "small".
	 * itemTextSize adds a fifth entry that changeTextSize treats as cancel (index 4).
	 */
	private static final String[] itemSize = { "超大", "大", "中", "小" };
	private static final String[] itemTextSize = { "超大字号", "大字号", "中字号",
			"小字号", "取消" };

	/**
	 * Preference keys holding hour indexes, not formatted times.
	 */
	private static final String JPUSH_START_TIME = "JPushStartTime";
	private static final String JPUSH_END_TIME = "JPushEndTime";
	private static final String OFFLINE_START_TIME = "OfflineStartTime";
	private static final String OFFLINE_END_TIME = "OfflineEndTime";

	private boolean mIs360Version = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.cloudread_activity_settings);
		initView();
		initListener();
		setInitData();
	}

	/**
	 * Finds every row, toggle and label by id and sets the title. It must run before any other
	 * method touches these fields.
	 */
	private void initView() {
		btBack = (RelativeLayout) findViewById(R.id.left_top_button);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.settings);
		layoutTextSize = (RelativeLayout) findViewById(R.id.layout_settings_textsize);
		layoutNight = (RelativeLayout) findViewById(R.id.layout_settings_night);

		layoutPush = (RelativeLayout) findViewById(R.id.layout_settings_push);
		layoutOffline = (RelativeLayout) findViewById(R.id.layout_settings_offline);
		layoutClearCache = (RelativeLayout) findViewById(R.id.layout_settings_clearcache);
		layoutUpdate = (RelativeLayout) findViewById(R.id.layout_settings_update);
		layoutRecommend = (RelativeLayout) findViewById(R.id.layout_settings_recommend);
		layoutVersions = (RelativeLayout) findViewById(R.id.layout_settings_versions);
		layoutUpDown = (RelativeLayout) findViewById(R.id.layout_settings_updown);
		tbOnlyWifi = (ToggleButton) findViewById(R.id.toggle_setting_onlywifi);
		tvTextSize = (TextView) findViewById(R.id.textview_text_size);
		tbPush = (ToggleButton) findViewById(R.id.toggle_setting_push);
		tbOffline = (ToggleButton) findViewById(R.id.toggle_setting_offline);
		tbNight = (ToggleButton) findViewById(R.id.toggle_setting_night);
		tbNewsReadMode = (ToggleButton) findViewById(R.id.toggle_setting_news_read);
		ivNewVersion = (ImageView) findViewById(R.id.imageview_news_version);
		tvVersionName = (TextView) findViewById(R.id.textview_version_name);
		layoutFeedback = (RelativeLayout) findViewById(R.id.layout_settings_feedback);
		tbNoPicture = (ToggleButton) findViewById(R.id.toggle_setting_no_picture);
		layoutNoPicture = (RelativeLayout) findViewById(R.id.layout_settings_no_picture);
		layoutPushTime = (RelativeLayout) findViewById(R.id.layout_settings_push_time);
		layoutOfflineTime = (RelativeLayout) findViewById(R.id.layout_settings_offline_time);
		layoutNewsSettingsHide = (RelativeLayout) findViewById(R.id.layout_news_settings_hide);
		tvPushTime = (TextView) findViewById(R.id.textview_push_time);
		tvOfflineTime = (TextView) findViewById(R.id.textview_offline_time);
		tvCacheSize = (TextView) findViewById(R.id.textview_cache_size);

		mScrollView = (ScrollView) findViewById(R.id.setting_scroll);
		mQuit = (TextView) findViewById(R.id.setting_quit);

		// setOverScrollMode exists only from API 9, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}

		// The logout row appears only while "loginFlag" is true.
		mQuit.setVisibility(SharedPreferencesUtil.readBoolean(
				"loginFlag", false) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Every row, toggle and the logout text report to this activity; the shared handlers dispatch
	 * on getId().
	 */
	private void initListener() {
		btBack.setOnClickListener(this);
		layoutTextSize.setOnClickListener(this);
		layoutNight.setOnClickListener(this);
		layoutPush.setOnClickListener(this);
		layoutClearCache.setOnClickListener(this);
		layoutUpdate.setOnClickListener(this);
		layoutRecommend.setOnClickListener(this);
		layoutVersions.setOnClickListener(this);
		layoutFeedback.setOnClickListener(this);
		layoutNoPicture.setOnClickListener(this);
		layoutPushTime.setOnClickListener(this);
		layoutOffline.setOnClickListener(this);
		layoutOfflineTime.setOnClickListener(this);
		layoutNewsSettingsHide.setOnClickListener(this);
		layoutUpDown.setOnClickListener(this);
		mQuit.setOnClickListener(this);

		tbPush.setOnCheckedChangeListener(this);
		tbNight.setOnCheckedChangeListener(this);
		tbNoPicture.setOnCheckedChangeListener(this);
		tbOffline.setOnCheckedChangeListener(this);
		tbNewsReadMode.setOnCheckedChangeListener(this);

		tbOnlyWifi.setOnCheckedChangeListener(this);
	}

	/**
	 * Copies stored preferences into the views. Because the listeners are already attached, a
	 * toggle that goes from the default unchecked state to checked runs its onCheckedChanged
	 * branch. For example, a stored push=true calls resumePush and setPushTime each time the
	 * screen opens.
	 */
	private void setInitData() {
		mPicasso = Picasso.with(this);
		// An unknown stored value matches no branch and leaves the label empty. The default
		// "middle" shows itemSize[2].
		String largemidlesmall = SharedPreferencesUtil.readString(
				"largemidlesmall", "middle");
		String size = "";
		if (largemidlesmall.equals("super")) {
			size = itemSize[0];
		} else if (largemidlesmall.equals("big")) {
			size = itemSize[1];
		} else if (largemidlesmall.equals("middle")) {
			size = itemSize[2];
		} else if (largemidlesmall.equals("small")) {
			size = itemSize[3];
		}
		tvTextSize.setText(size);

		// Defaults of 7 and 22 give both labels "7:00-22:00".
		mStart = SharedPreferencesUtil.readInt(JPUSH_START_TIME, 7);
		mEnd = SharedPreferencesUtil.readInt(JPUSH_END_TIME, 22);
		startTime = SharedPreferencesUtil.readInt(OFFLINE_START_TIME, 7);
		endTime = SharedPreferencesUtil.readInt(OFFLINE_END_TIME, 22);

		tvPushTime.setText(time[mStart] + "-" + time[mEnd]);
		tvOfflineTime.setText(time[startTime] + "-" + time[endTime]);

		// Any value other than "day" counts as night.
		if (SharedPreferencesUtil
				.readString("daynight", "day").equals(
						"day")) {
			tbNight.setChecked(false);
		} else {
			tbNight.setChecked(true);
		}

		boolean newsPush = SharedPreferencesUtil.readBoolean(
				"push", true);
		// When push is off, the time row is disabled and its label hidden but still laid out,
		// because INVISIBLE keeps its space.
		if (newsPush) {
			tbPush.setChecked(true);
			layoutPushTime.setEnabled(true);
			tvPushTime.setVisibility(View.VISIBLE);
		} else {
			tbPush.setChecked(false);
			layoutPushTime.setEnabled(false);
			tvPushTime.setVisibility(View.INVISIBLE);
		}
		// Any value other than "Pic" checks the no-picture toggle.
		if (SharedPreferencesUtil.readString(
				"noPicPic", "Pic").equals("Pic")) {
			tbNoPicture.setChecked(false);
		} else {
			tbNoPicture.setChecked(true);
		}
		boolean offline = SharedPreferencesUtil.readBoolean(
				"offline", false);
		if (offline) {
			tbOffline.setChecked(true);
			layoutOfflineTime.setEnabled(true);
			tvOfflineTime.setVisibility(View.VISIBLE);
		} else {
			tbOffline.setChecked(false);
			layoutOfflineTime.setEnabled(false);
			tvOfflineTime.setVisibility(View.INVISIBLE);
		}
		boolean isHide = SharedPreferencesUtil.readBoolean(
				"readMode", false);
		if (isHide) {
			tbNewsReadMode.setChecked(true);
		} else {
			tbNewsReadMode.setChecked(false);
		}
		tbOnlyWifi.setChecked(SharedPreferencesUtil.readBoolean(
				"diskonlywifi", true));
		// The size label is computed once here. clearCache sets "0KB" directly instead of
		// recounting.
		String cacheSize = calculateCacheFolder();
		tvCacheSize.setText(cacheSize);

		setVersionName();
		showNewVersion();
	}

	/**
	 * Builds a list dialog whose item index `which` matches the itemTextSize order. Items 0–3
	 * store the size key and update the label at once; item 4 only cancels. A list dialog closes
	 * after any item is chosen, so cancel adds nothing beyond closing it.
	 */
	private void changeTextSize() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					SharedPreferencesUtil.saveString(
							"largemidlesmall", "super");
					tvTextSize.setText(itemSize[0]);
					break;
				case 1:
					SharedPreferencesUtil.saveString(
							"largemidlesmall", "big");
					tvTextSize.setText(itemSize[1]);
					break;
				case 2:
					SharedPreferencesUtil.saveString(
							"largemidlesmall", "middle");
					tvTextSize.setText(itemSize[2]);
					break;
				case 3:
					SharedPreferencesUtil.saveString(
							"largemidlesmall", "small");
					tvTextSize.setText(itemSize[3]);
					break;
				case 4:
					dialog.cancel();
					break;
				}
			}
		};
		dialog.setTitle("字号大小");
		dialog.setItems(itemTextSize, listener);
		dialog.create().show();
	}

	/**
	 * Passing false marks the check as manual, so UpdateCheckTask shows a toast for "already
	 * latest" and for failures, and does not read the deferred version.
	 */
	private void update() {
		UpdateCheckTask task = new UpdateCheckTask();
		task.execute(false);
	}

	/**
	 * Shows the new-version dot only when the stored "notnowver" code differs from the installed
	 * code and is numerically larger. For example, stored "35" with installed "34" shows the dot,
	 * while "34" with "34" hides it. Both strings go through Integer.valueOf.
	 */
	private void showNewVersion() {
		String newCode = SharedPreferencesUtil.readString(
				"notnowver", "1");
		String nowCode = getVerCode(this);

		if (!(nowCode.equals(newCode))
				&& (Integer.valueOf(newCode) > Integer.valueOf(nowCode))) {
			ivNewVersion.setVisibility(View.VISIBLE);
		} else {
			ivNewVersion.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Prefixes the installed versionName with "V", so "1.2" becomes "V1.2".
	 */
	private void setVersionName() {
		String versionName = getVersionName(this);
		tvVersionName.setText("V" + versionName);
	}

	/**
	 * Creates the full-screen popup on first use and reuses it afterwards. Tapping the backdrop
	 * (contentView) dismisses it, and focusable lets the back key close it.
	 */
	private void showVersions() {
		if (pop == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.cloudread_versions, null);

			TextView version = (TextView) contentView.findViewById(R.id.version);
			version.setText("Android " + Tool.getAPPVersion(this)
					+ getString(R.string.version));

			// MATCH_PARENT makes the popup cover the whole window. The root view contentView acts as
			// the backdrop, and tapping it dismisses the popup.
			pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			pop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.transparent_background));
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);

			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
				}

			});
		}
		// Applied before every show, this overrides the true set at creation, so only the backdrop
		// click and back key close the popup.
		pop.setOutsideTouchable(false);
		pop.showAtLocation((View) findViewById(R.id.layoutSettings), Gravity.CENTER,
				0, 0);
	}

	/**
	 * Builds the push-time popup on the first call only. The wheels start at the mStart/mEnd
	 * values from that moment, and later opens reuse the same wheels at their last position.
	 */
	private void setPushTime() {
		if (popPushTime == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.dialog_push_time, null);

			popPushTime = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			TextView tv = (TextView) contentView.findViewById(R.id.setting_time);
			tv.setText("设置推送时间");
			final WheelView wvStart = (WheelView) contentView
					.findViewById(R.id.wheelView_start);
			final WheelView wvEnd = (WheelView) contentView
					.findViewById(R.id.wheelView_end);
			Button btOk = (Button) contentView.findViewById(R.id.button_dialog_push_time);
			LinearLayout childView = (LinearLayout) contentView
					.findViewById(R.id.layout_push_dialog);

			popPushTime.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.transparent_background));
			popPushTime.setFocusable(true);
			popPushTime.setOutsideTouchable(true);

			// Cyclic wheels wrap from "23:00" back to "0:00". Three items are visible at once.
			wvStart.setCyclic(true);
			wvEnd.setCyclic(true);
			wvStart.setVisibleItems(3);
			wvEnd.setVisibleItems(3);
			wvStart.setAdapter(new ArrayWheelAdapter<String>(time));
			wvEnd.setAdapter(new ArrayWheelAdapter<String>(time));
			wvStart.setCurrentItem(mStart);
			wvEnd.setCurrentItem(mEnd);
			// Each wheel change writes the field immediately. Nothing is saved until OK is
			// pressed.
			wvStart.addChangingListener(new WheelView.OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					mStart = newValue;
				}
			});
			wvEnd.addChangingListener(new WheelView.OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					mEnd = newValue;
				}
			});
			btOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// OK saves both indexes, rebuilds the label, and passes the hours to
					// JPushInterface.setPushTime so the window takes effect at once. The start
					// hour is not required to come before the end hour.
					popPushTime.dismiss();
					SharedPreferencesUtil
							.saveInt(JPUSH_START_TIME, mStart);
					SharedPreferencesUtil.saveInt(JPUSH_END_TIME,
							mEnd);

					tvPushTime.setText(time[mStart] + "-" + time[mEnd]);

					JPushInterface.setPushTime(getApplicationContext(), null,
							mStart, mEnd);
				}
			});

			// swallow clicks on the dialog body so they don't dismiss the popup
			childView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Clicks on the backdrop close the popup without saving, but the fields keep any
			// values the wheels already wrote.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popPushTime.dismiss();
				}

			});
		}
		popPushTime.setOutsideTouchable(false);
		popPushTime.showAtLocation((View) findViewById(R.id.layoutSettings),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Uses the same layout and structure as setPushTime, but with the offline fields and keys. OK
	 * sends nothing to the push service; it only saves the values and tells the user they apply on
	 * the next launch.
	 */
	private void setOfflineTime() {
		if (popOfflineTime == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.dialog_push_time, null);
			popOfflineTime = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			TextView tv = (TextView) contentView.findViewById(R.id.setting_time);
			tv.setText("设置离线时间");
			final WheelView wvStart = (WheelView) contentView
					.findViewById(R.id.wheelView_start);
			final WheelView wvEnd = (WheelView) contentView
			.findViewById(R.id.wheelView_end);
			Button btOk = (Button) contentView.findViewById(R.id.button_dialog_push_time);
			LinearLayout childView = (LinearLayout) contentView
					.findViewById(R.id.layout_push_dialog);

			popOfflineTime.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.transparent_background));
			popOfflineTime.setFocusable(true);
			popOfflineTime.setOutsideTouchable(true);

			wvStart.setCyclic(true);
			wvEnd.setCyclic(true);
			wvStart.setVisibleItems(3);
			wvEnd.setVisibleItems(3);
			wvStart.setAdapter(new ArrayWheelAdapter<String>(time));
			wvEnd.setAdapter(new ArrayWheelAdapter<String>(time));
			wvStart.setCurrentItem(startTime);
			wvEnd.setCurrentItem(endTime);
			wvStart.addChangingListener(new WheelView.OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					startTime = newValue;
				}
			});
			wvEnd.addChangingListener(new WheelView.OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					endTime = newValue;
				}
			});
			btOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popOfflineTime.dismiss();
					SharedPreferencesUtil.saveInt(OFFLINE_START_TIME,
							startTime);
					SharedPreferencesUtil.saveInt(
							OFFLINE_END_TIME, endTime);

					tvOfflineTime.setText(time[startTime] + "-"
							+ time[endTime]);

					showToast("下次进入应用时生效");
				}
			});

			// swallow clicks on the dialog body so they don't dismiss the popup
			childView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popOfflineTime.dismiss();
				}

			});
		}
		popOfflineTime.setOutsideTouchable(false);
		popOfflineTime.showAtLocation((View) findViewById(R.id.layoutSettings),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Asks for confirmation, then deletes the Picasso cache folder and the per-user folder under
	 * SysConstants.LOCALPATH. The folder is named by the stored "userName", or "ReaderPro" when
	 * none is stored.
	 */
	private void clearCache() {
		new AlertDialog.Builder(this)
				.setTitle("清除缓存")
				.setMessage("确定清除缓存吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FileUtil.delFolder(getPicassoCacheDir().getPath());
								String userId = SharedPreferencesUtil.readString("userId", "");
								FileUtil
										.delFolder(SysConstants.LOCALPATH
												+ SharedPreferencesUtil
														.readString("userName",
																"ReaderPro")
												+ "/");
								
								// With an empty userId the key would have no suffix, so the reset
								// of that user's last request time is skipped.
								if (!userId.isEmpty()) {
									SharedPreferencesUtil
									.saveString(
											"myAttentionNew_LastRequestTime" + userId,
											"");	
								}
								
								// The label is set to "0KB" rather than recomputed with
								// calculateCacheFolder.
								tvCacheSize.setText("0KB");
								showToast("缓存已清空");
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	/**
	 * Returns the installed versionCode as a decimal string for the fixed package name.
	 * UpdateCheckTask and showNewVersion compare it after Integer.valueOf. A missing package is
	 * rethrown as an unchecked RuntimeException.
	 */
	public static String getVerCode(Context context) {
		try {
			PackageInfo pi = context.
					getPackageManager().getPackageInfo("com.lorsanex.cloudread", 0);
			return String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static String getVersionName(Context context) {
		try {
			PackageInfo pi = context.
					getPackageManager().getPackageInfo("com.lorsanex.cloudread", 0);
			// String.valueOf turns a null versionName into the text "null".
			return String.valueOf(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sums the lengths of the cache folder's direct children only. A subfolder adds its own entry
	 * length, not the size of its contents. listFiles returns null when the folder is missing,
	 * which gives 0 before formatting.
	 */
	private String calculateCacheFolder() {
		long filesSize = 0;
		File[] files = getPicassoCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				filesSize += file.length();
			}
		}
		return GetFileSizeUtil.getInstance().FormetFileSize(filesSize);
	}

	/**
	 * Picasso 2.5.2 keeps no files of its own: its HTTP client caches the pictures in this folder
	 * (OkHttp's cache when OkHttp is on the class path, else the HttpResponseCache it installs).
	 */
	private File getPicassoCacheDir() {
		return new File(getCacheDir(), "picasso-cache");
	}

	/**
	 * Exposes an array to WheelView without copying it. A null array reports zero items. getItem
	 * does no bounds check, so it relies on the wheel asking only for 0..count-1.
	 */
	class ArrayWheelAdapter<T> implements WheelView.WheelAdapter {

		private T items[];

		public ArrayWheelAdapter(T items[]) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items != null ? items.length : 0;
		}

		@Override
		public String getItem(int index) {
			return items[index].toString();
		}

		@Override
		public int getMaximumLength() {
			return 0;
		}
	}

	/**
	 * Takes one Boolean meaning "automatic". Any exception is stored in mTaskException rather than
	 * returned, and onPostExecute on the UI thread decides from it whether to prompt, toast or
	 * stay silent.
	 */
	class UpdateCheckTask extends AsyncTask<Boolean, Integer, UpdateMessage> {

		private QuareManager qm;
		private boolean isAuto;
		private String mNotNowVer = "";
		private Exception mTaskException;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected UpdateMessage doInBackground(Boolean... params) {
			UpdateMessage message = null;
			qm = AppApplication.getInstance().getQuareManager();
			// Callers must pass exactly one Boolean; params[0] is the only argument read.
			isAuto = params[0];
			try {
				if (isAuto) {
					// Only automatic checks read the deferred version. Manual checks leave
					// mNotNowVer as "", so any newer code leads to a prompt.
					mNotNowVer = SharedPreferencesUtil.readString(
							"notnowver", "1");
				}
				String url = "https://app.example/conf/version.json";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				// random "t" parameter keeps the response from being served from a cache
				nameValueParams.add(new BasicNameValuePair("t",
						new StringBuilder().append(
								Math.round(Math.random() * 20 + 1000))
								.toString()));

				message = (UpdateMessage) qm.doHttpRequest(url,
						nameValueParams, new UpdateMessageParser(),
						2);
			} catch (Exception e1) {
				mTaskException = e1;
				e1.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(UpdateMessage msg) {
			dismissProgress();
			// On success, both codes are compared as integers. For example, a server code of "35"
			// against an installed "34", not deferred, hands the server's name, description and
			// download URL to UpdateVersionUtil.
			if (mTaskException == null) {
				int newCode = Integer.valueOf(msg.getVerCode());
				int nowCode = Integer.valueOf(SettingsActivity
						.getVerCode(SettingsActivity.this));

				if (newCode > nowCode && !mNotNowVer.equals(msg.getVerCode())) {
					UpdateVersionUtil util = new UpdateVersionUtil();
					util.newVersionUpdate(SettingsActivity.this, qm,
							msg.getVerCode(), msg.getVerName(),
							msg.getDescription(), msg.getAppUrl());
				} else if (!isAuto) {
					showToast("目前已是最新版本");
				}
			} else {
				// Failures are reported only for manual checks.
				if (!isAuto) {
					showToast("检查更新异常");
				}
			}
		}
	}

	class ClearCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Picasso 2.5.2 has no memory-cache clear; its disk cache is this folder.
				FileUtil.delFolder(getPicassoCacheDir().getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgress();
			tvCacheSize.setText("0KB");
			showToast("缓存已清空");
		}

	}

	/**
	 * Request 0 comes from the feedback row's login launch, and a result of 101 continues straight
	 * to FeedbackActivity. Any other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 0) && (resultCode == 101)) {
			Intent intent = new Intent();
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.toggle_setting_news_read:
			if (isChecked) {
				SharedPreferencesUtil.saveBoolean(
						"readMode", true);
			} else {
				SharedPreferencesUtil.saveBoolean(
						"readMode", false);
			}
			break;
		case R.id.toggle_setting_onlywifi:
			if (isChecked) {
				SharedPreferencesUtil.saveBoolean(
						"diskonlywifi", true);
			} else {
				SharedPreferencesUtil.saveBoolean(
						"diskonlywifi", false);
			}
			break;
		case R.id.toggle_setting_no_picture:
			if (isChecked) {
				SharedPreferencesUtil.saveString(
						"noPicPic", "noPic");
			} else {
				SharedPreferencesUtil.saveString(
						"noPicPic", "Pic");
			}
			break;
		case R.id.toggle_setting_night:
			if (isChecked) {
				SharedPreferencesUtil.saveString(
						"daynight", "night");
			} else {
				SharedPreferencesUtil.saveString(
						"daynight", "day");
			}
			// Called only after the new day/night value has been saved.
			ActivityUtil.setScreenBrightness(context);
			break;
		case R.id.toggle_setting_push:
			if (isChecked) {
				SharedPreferencesUtil.saveBoolean(
						"push", true);
				layoutPushTime.setEnabled(true);
				tvPushTime.setVisibility(View.VISIBLE);

				// Turning push on resumes the service and reapplies the current mStart/mEnd
				// window. Turning it off stops the service without clearing the stored window.
				JPushInterface.resumePush(getApplicationContext());
				JPushInterface.setPushTime(getApplicationContext(), null,
						mStart, mEnd);
			} else {
				SharedPreferencesUtil.saveBoolean(
						"push", false);
				layoutPushTime.setEnabled(false);
				tvPushTime.setVisibility(View.INVISIBLE);

				JPushInterface.stopPush(getApplicationContext());
			}
			break;
		case R.id.toggle_setting_offline:
			if (isChecked) {
				// The old value is read before saving, so the "next launch" toast appears only on
				// a real off-to-on change. When setInitData checks the toggle, the stored value is
				// already true, so opening the screen shows no toast.
				Boolean wasOffline = SharedPreferencesUtil.readBoolean(
						"offline", false);
				if (!wasOffline) {
					showToast("下次进入应用时生效");
				}
				SharedPreferencesUtil.saveBoolean(
						"offline", true);
				layoutOfflineTime.setEnabled(true);
				tvOfflineTime.setVisibility(View.VISIBLE);
			} else {
				SharedPreferencesUtil.saveBoolean(
						"offline", false);
				layoutOfflineTime.setEnabled(false);
				tvOfflineTime.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break;
		case R.id.layout_settings_textsize:
			changeTextSize();
			break;
		case R.id.layout_news_settings_hide:
			tbNewsReadMode.toggle();
			break;
		case R.id.layout_settings_updown:
			tbOnlyWifi.toggle();
			break;
		case R.id.layout_settings_no_picture:
			tbNoPicture.toggle();
			break;
		case R.id.layout_settings_clearcache:
			clearCache();
			break;
		case R.id.layout_settings_push:
			tbPush.toggle();
			break;
		case R.id.layout_settings_push_time:
			setPushTime();
			break;
		case R.id.layout_settings_offline:
			tbOffline.toggle();
			break;
		case R.id.layout_settings_offline_time:
			setOfflineTime();
			break;
		case R.id.layout_settings_update:
			update();
			break;
		case R.id.layout_settings_recommend:
			if (!mIs360Version) {
				Intent intentRecommend = new Intent();
				intentRecommend.setClass(this, RecommendActivity.class);
				startActivity(intentRecommend);
			}
			break;
		case R.id.layout_settings_feedback:
			// Users who are not logged in go to the login screen with request code 0, and
			// onActivityResult opens feedback after a successful login.
			boolean login = SharedPreferencesUtil.readBoolean("loginFlag", false);
			if (login) {
				Intent intent = new Intent();
				intent.setClass(this, FeedbackActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivityNew2.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.layout_settings_versions:
			showVersions();
			break;
		case R.id.setting_quit:
			// Deletes the stored guess section's news rows before logging out. Any error there is
			// swallowed, so logout still proceeds.
			try {
				String guessSectionId = SharedPreferencesUtil.readString("guess_section_id", "");
				if (!TextUtils.isEmpty(guessSectionId)) {
					NewsInfoHelper newsInfoHelper = new NewsInfoHelper(this);
					newsInfoHelper.open();
					newsInfoHelper.delete(guessSectionId);
					newsInfoHelper.close();
				}
			} catch (Exception e) {
			}
			showToast(R.string.xuan_logout_success);
			// Clears every login-related key, so the next launch of this screen also hides the
			// logout row.
			SharedPreferencesUtil.saveBoolean("loginFlag",
					false);
			SharedPreferencesUtil.saveString("gsid", "");
			SharedPreferencesUtil.saveBoolean(
					"autoFlag", false);
			SharedPreferencesUtil.saveString("account",
					"");
			SharedPreferencesUtil.saveString("token", "");
			SharedPreferencesUtil.saveBoolean("oauth",
					false);

			// The logout row takes no space once the user has logged out.
			mQuit.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void initPop() {
		if (!SharedPreferencesUtil.readBoolean("has_guide_setting_shown", false)) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					SharedPreferencesUtil.saveBoolean("has_guide_setting_shown", true);
					ClingSettingPopupWindow pop = new ClingSettingPopupWindow(SettingsActivity.this);
					pop.setOutsideTouchable(true);
					pop.showAtLocation((View) findViewById(R.id.layoutSettings), Gravity.TOP,
							0, 0);
				}
			}, 100);

		}
	}

}
