/*
 * A hold-to-talk button: pressing starts a RecordDialog that records to a fixed AMR file,
 * releasing finishes it, and a cancelled gesture discards it. A Handler runnable ticks every 500
 * ms to track the duration, show a countdown in the last seconds and stop automatically at 60
 * seconds. Recordings shorter than one second are deleted; longer ones go to the finished listener
 * with their length rounded up to whole seconds.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.lorsanex.cloudread.util.ToastUtil;

import java.io.File;

public class RecordButton extends Button {
	RecordDialog recordDialog;

	private String mFileName = null;
	/**
	 * Updated only by the timer ticks, so it can lag the real length by up to 500 ms.
	 */
	private long audioDurationInMs;

	private long startTime;
	private static final int MIN_INTERVAL_TIME = 1000;
	// 计时器
	private Handler handler;
	private Runnable countTimeRunnable;
	private boolean isCounting;

	public RecordButton(Context context) {
		super(context);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		handler = new Handler() {
		};// 计时器
	}

	public void setSavePath(String path) {
		// Built once per call, so repeated recordings overwrite the same file until setSavePath is
		// called again.
		mFileName = path + File.separator + SystemClock.currentThreadTimeMillis() + ".amr";
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	public void setOnStartdRecordListenerr(OnStartdRecordListener listener) {
		startListener = listener;
	}

	private OnFinishedRecordListener finishedListener;
	private OnStartdRecordListener startListener;

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath, int duration);
	}

	public interface OnStartdRecordListener {
		public void onStartRecord();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until setSavePath has run, touches are not consumed and no recording can start.
		if (mFileName == null)
			return false;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// isCounting blocks a second recording while one is running. It is set when a
			// recording starts and cleared when it finishes or is cancelled.
			if (!isCounting) {
				initDialogAndStartRecord();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isCounting) {
				cancelRecord();
			}

			break;
		case MotionEvent.ACTION_UP:
			if (isCounting) {
				finishRecord();
			}
			break;
		}
		// Consuming the down event is what makes the button receive the later up or cancel event.
		return true;
	}

	private void finishRecord() {//取消计数
		handler.removeCallbacks(countTimeRunnable);
		isCounting = false;
		
		recordDialog.stopRecording();
		recordDialog.dismiss();
		// Measured from the press time in initDialogAndStartRecord, so a 700 ms hold deletes the
		// file and skips the listener.
		if (System.currentTimeMillis() - startTime < MIN_INTERVAL_TIME) {
			Toast.makeText(getContext(), "录音时间太短！", Toast.LENGTH_SHORT).show();
			File file = new File(mFileName);
			file.delete();
		} else {
			if (finishedListener != null) {
				// For example, 2500 ms at the last tick gives ceil(2.5) = 3 seconds.
				int audioDuration = (int) Math.ceil(audioDurationInMs / 1000F);//向上取整
				finishedListener.onFinishedRecord(mFileName, audioDuration);
			}
		}
	}

	private void cancelRecord() {
		handler.removeCallbacks(countTimeRunnable);
		isCounting = false;
		
		
		recordDialog.stopRecording();//终止录音线程
		recordDialog.dismiss();//关闭录音框
		ToastUtil.showToast("取消录音！", Toast.LENGTH_LONG);
		File file = new File(mFileName);
		if(file.exists()){
			file.delete();
		}
	}

	private void initDialogAndStartRecord() {
		startTime = System.currentTimeMillis();
		// Creating the dialog already starts the recorder and shows it.
		recordDialog = new RecordDialog(this.getContext(), mFileName);
		isCounting = true;
		startCountTime();//开始计数
		if (startListener != null) {
			startListener.onStartRecord();
		}
		// Dismissing the dialog by other means still stops the recorder; a second stopRecording
		// call does nothing once the recorder is null.
		recordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				recordDialog.stopRecording();
			}
		});

	}

	private void startCountTime() {//计数
		countTimeRunnable = new Runnable() {
			// Its own start time, taken when the runnable is built, shadows the field used for the
			// one-second check.
			private long startTime = System.currentTimeMillis();

			@Override
			public void run() {
				audioDurationInMs = System.currentTimeMillis() - startTime;
				
				int second = (int) Math.ceil(audioDurationInMs / 1000F); 
				// Shows the seconds left for ticks 51 to 59; at second 55 the text says 5 seconds
				// remain.
				if (second > 50 && second < 60) {
					recordDialog.tView.setText("还剩"+ (60 - second)+ "秒可录音");
				}
				if (second == 60){//最多可以录60s
					finishRecord();
				}
				// finishRecord at 60 seconds clears isCounting, so this tick does not post again.
				if (isCounting) {
					handler.postDelayed(this, 500);//用Handler循环计数
				}
			}
		};
		handler.post(countTimeRunnable);
	}

}
