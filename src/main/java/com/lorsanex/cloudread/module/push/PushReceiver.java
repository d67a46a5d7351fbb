/*
 * Intercepts notifications delivered by the JPush SDK and replaces each with the app's own
 * notification, whose tap opens a screen chosen by the push type. onReceive acts only on the
 * notification-received action. It cancels the SDK's notification by its id and reads the id and
 * type from the JSON extras. It then builds an Intent for the matching activity, wraps it in a
 * PendingIntent and posts a new notification under the same id. Other actions delivered to this
 * receiver are ignored.
 */
package com.lorsanex.cloudread.module.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.PushNewsContentActivity;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.VideoContentActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义receiver
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			/* 接收到的通知 ID ，用于清除Notification */
			int notificationId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			LogUtils.d(TAG, "接收到推送下来的通知的ID: " + notificationId);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes the notification the SDK already showed so that only the one built below
			// stays visible; that one is posted under this same id. If the extras then fail to
			// parse, the push leaves no notification at all.
			notificationManager.cancel(notificationId);
			

			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA); // 自定义参数
			String content = bundle.getString(JPushInterface.EXTRA_ALERT); // 消息内容

			String id = null;
			String type = null;
			try {
				// Both i and t are required: getString throws JSONException when either key is
				// missing, and the catch then skips building and posting the notification.
				JSONObject json = new JSONObject(extra);
				id = json.getString("i");
				type = json.getString("t");
				
				Intent contentIntent = new Intent();
				contentIntent.putExtra("newsId", id);
				contentIntent.putExtra("typeId", type);
				contentIntent.putExtra("content",content);
				// Every target receives newsId, typeId, content and isPush; the branches below add
				// further extras per type.
				contentIntent.putExtra("isPush", true);
				contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The type string is matched against FirstNewsFragment constants; for example, a
				// push whose t equals NEWS_TYPE_VIDEO opens VideoContentActivity with an empty
				// VideoNewsInfo and the type repeated as messageType.
				if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(type)) {
					contentIntent.setClass(context, PushNewsContentActivity.class);
				}else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(type)) {
					contentIntent.setClass(context, PictureActivity.class);
					contentIntent.putExtra("from", true);
				}else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(type)) {
					contentIntent.setClass(context, VideoContentActivity.class);
					VideoNewsInfo videoNewsInfo = new VideoNewsInfo();
					contentIntent.putExtra("data", videoNewsInfo);
					contentIntent.putExtra("messageType", type);
				}else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(type)) {//专题
					contentIntent.setClass(context, TopicListActivity.class);
					// Subject pushes pass the id a second time under topicid.
					contentIntent.putExtra("topicid", id);
					contentIntent.putExtra("from", true);
				}else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(type)||FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(type)) {
					contentIntent.putExtra("isFrom", 1002);
					contentIntent.setClass(context, LinkTextActivity.class);
				}else {
					// Any unmatched type falls back to the app's launcher activity; if the package
					// has no launch intent, the Intent is left without a target component.
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					if (launchIntent != null) {
						contentIntent.setComponent(launchIntent.getComponent());
					}
				}

					// The notification's id as request code gives each notification its own
					// PendingIntent, so a later push does not rewrite an earlier one's extras.
					PendingIntent pendingIntent = PendingIntent.getActivity(context,
							notificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					// Auto-cancel clears the notification on tap, and BigTextStyle lets the full
					// push text show when expanded, where setContentText alone is usually cut to
					// one line.
					Notification notification = new NotificationCompat.Builder(context)
					.setContentTitle(context.getString(R.string.cloudread_app_name))
					.setContentIntent(pendingIntent).setSmallIcon(R.drawable.logo)
					.setAutoCancel(true)
					.setContentText(content)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
					.build();
		            
		           
		            // 发送通知
		            notificationManager.notify(notificationId, notification);

			} catch (JSONException e) {
				// A JSON failure is only printed, and no notification is posted for this push.
				e.printStackTrace();
			}

			

		}
	}

	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
