/*
 * Starts full-screen video playback for a URL after checking the network. Without a network a
 * toast is shown. On a first attempt, a device below Gingerbread gets a notice toast, and a
 * non-Wi-Fi connection gets a confirmation dialog whose OK calls playMediaVideo again with isPlay
 * true, which skips those checks. The URL and title reach FullVideoActivity in the extras url and
 * title.
 */
package com.lorsanex.cloudread.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.video.FullVideoActivity;

public class PlayMedia {
	private static PlayMedia sPlayMedia = null;

	/**
	 * Created on the first call and reused afterward.
	 */
	public static PlayMedia getInstance(){
		if(sPlayMedia == null){
			sPlayMedia = new PlayMedia();
		}
		return sPlayMedia;
	}
	
	public void playMediaVideo(final Context context, boolean isPlay,
			final String playUrl, final String title) {
		if(!NetStateConect.hasNetWorkConection(context)){
			ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
			return;
		}
		if (!isPlay) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				ToastUtil.showToast(R.string.no_video_notice,
						Toast.LENGTH_LONG);
				return;
			}

			if (NetStateConect.NETWORK_WIFI_CONNECTED != NetStateConect
					.getNetworkState(context)) {
				showMyDialog(context, playUrl, title);
				return;
			}
		}
		// A URL with no recognizable file extension is rejected with a toast before any activity
		// starts.
		String extension = MimeTypeMap.getFileExtensionFromUrl(playUrl);
		if (extension == null || extension.length() == 0) {
			ToastUtil
					.showToast("视频链接无效", Toast.LENGTH_LONG);
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("url", playUrl);
		bundle.putString("title",title);
		Intent intent = new Intent();
		intent.setClass(context, FullVideoActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	private void showMyDialog(final Context context,final String playUrl, final String title){
		// Any exception while building or showing the dialog is ignored, so the video simply does
		// not start.
		try{
		AlertDialog.Builder dialog =  new AlertDialog.Builder(context);
		dialog.setMessage(context.getResources().getString(R.string.network_warning));
    	dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
        	   playMediaVideo(context,true,playUrl,title);
           }
        });
    	dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
         });
    	dialog.create();
    	dialog.show();
		}catch(Exception e){
		   
		}
	}
}
