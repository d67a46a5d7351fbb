/*
 * A toast-style centered dialog that starts recording the microphone to an AMR-NB file as soon as
 * it is built. A background thread polls the recorder's peak amplitude every 200 ms, turns it into
 * a decibel band and sends the band index to a Handler, which swaps the volume image.
 * stopRecording ends the poller and releases the recorder under the same lock the poller uses to
 * read it. The countdown text view is public so RecordButton can write to it.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

import java.io.IOException;

public class RecordDialog extends Dialog {

	private MediaRecorder recorder;
	/**
	 * Static and reassigned by every dialog, so the volume handler always updates the view of the
	 * newest dialog.
	 */
	private static ImageView volumeView;
	private ObtainDecibelThread thread;
	private Handler volumeHandler;
	private String mFileName = null;
	public TextView tView;

	public RecordDialog(Context context, String filePath) {
		super(context, R.style.like_toast_dialog_style);
		mFileName = filePath;
		initView();
		showView();
	}

	private void initView() {
		setContentView(R.layout.record_dialog_view);
		volumeView = (ImageView) findViewById(R.id.iv_progress);
		// Created on the thread that builds the dialog, so the image updates run there rather than
		// on the polling thread.
		volumeHandler = new ShowVolumeHandler();
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		tView = (TextView) findViewById(R.id.tv_remind);
		startRecording();//录音
	}

	private void showView() {
		show();
	}
	/**
	 * 开始录音
	 */
	void startRecording() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//录音源为麦克
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);//格式
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//编码
		recorder.setOutputFile(mFileName);
		try {
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// On prepare failure the recorder is released and nulled and no poller starts, so
			// stopRecording later finds nothing to stop.
			recorder.release();
			recorder = null;
			return;
		}

		recorder.start();
		thread = new ObtainDecibelThread();//获取amplitude（音量大小）
		thread.start();
	}

	void stopRecording() {
		if (thread != null) {
			thread.exit();
			thread = null;
		}
		// Shares the dialog lock with the poller, so the recorder cannot be released between its
		// null check and getMaxAmplitude.
		synchronized (this) {
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				recorder.release();
				recorder = null;
			}
		}

	}

	/**
	 * Six images, matching the band indexes 0 to 5 sent by the poller.
	 */
	private static int[] volumeImages = { R.drawable.record_voice_bo_1, R.drawable.record_voice_bo_2, R.drawable.record_voice_bo_3, R.drawable.record_voice_bo_4, R.drawable.record_voice_bo_5, R.drawable.record_voice_bo_6 };

	private class ObtainDecibelThread extends Thread {
		/**
		 * Volatile so the exit call from the UI thread is seen by the loop without locking.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}
		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int amplitude;
				synchronized (RecordDialog.this) {
					// Checked again under the lock because stopRecording may have released the
					// recorder during the sleep.
					if (recorder == null || !running) {
						break;
					}
					amplitude = recorder.getMaxAmplitude();
				}
				// An amplitude of 0 is skipped, which also avoids taking the log of zero.
				if (amplitude != 0) {
					// decibels is 10·log10(amplitude), and each 6-unit band selects one of the six
					// images. For example, amplitude = 1000 gives decibels = 30, which is index 3.
					int decibels = (int) (10 * Math.log(amplitude) / Math.log(10));
					if (decibels < 14)
						volumeHandler.sendEmptyMessage(0);
					else if (decibels < 20)
						volumeHandler.sendEmptyMessage(1);
					else if (decibels < 26)
						volumeHandler.sendEmptyMessage(2);
					else if (decibels < 32)
						volumeHandler.sendEmptyMessage(3);
					else if (decibels < 38)
						volumeHandler.sendEmptyMessage(4);
					else
						volumeHandler.sendEmptyMessage(5);
				}
			}
		}
	}

	static class ShowVolumeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the band index; a value outside 0 to 5 would throw.
			volumeView.setImageResource(volumeImages[msg.what]);
		}
	}

}
