/*
 * Plays a video from the "url" intent extra full screen in landscape, starting at the "position"
 * extra, with controllers that hide themselves and volume set by vertical swipes. After the
 * VideoView reports prepared, the Runnable m_playStep runs every 100 ms on a Handler created on
 * the UI thread. Each run updates the seek bar and time label and counts down m_freeTime and
 * m_volumeFreeTime, hiding the controllers or the volume dialog when a count reaches zero. Button
 * and controller taps call activeController, which shows the controllers and restarts the
 * countdown. Touches on the player layout go to a GestureDetector whose onScroll changes a 0–50
 * app volume that is mapped to the music stream.
 */
package com.lorsanex.cloudread.common.video;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;

/**
 * 全屏播放视频
 */
public class FullVideoActivity extends BaseActivity implements OnClickListener,
        OnPreparedListener, OnCompletionListener, OnTouchListener, OnGestureListener{
    private AudioManager audioManager;
    private RelativeLayout m_player;
    private RelativeLayout m_controller;
    private RelativeLayout m_titleController;
    private RelativeLayout m_volumeDialog;
    private RelativeLayout m_blankLayer;
    private VideoView m_video;
    private ImageButton m_btnPlay;
    private ImageButton m_btnPause;
    private ImageButton m_btnPrev;
    private ImageButton m_btnNext;
    private ImageButton m_btnBack;
    private TextView m_currentTime;
    private TextView m_totalTime;
    private TextView m_title;
    private TextView m_volume;
    private String m_videoURL;
    private SeekBar m_playProgress;
    private SeekBar m_volumeProgress;
    /**
     * Start offset in milliseconds from the intent, used once by onCreate.
     */
    private int m_position;
    /**
     * Counted in ticks of the runnable m_playStep, which runs every 100 ms, so 30 ticks is about 3 s before
     * the controllers or the volume dialog hide.
     */
    private int m_freeTime = 30;
    /**
     * Value both countdowns are reset to. hideController also resets m_freeTime, so while hidden
     * the countdown runs out and hides again about every 3 s.
     */
    private int m_freeTimeMax = 30;
    private int m_volumeFreeTime = 30;
    /**
     * Position saved in onPause. 0 means nothing to restore, so a pause at exactly 0 ms resumes
     * without a seek.
     */
    private int m_pausePosition;
    /**
     * Top of the app's own volume scale; it is also the maximum of the volume seek bar, so volume
     * can be set as its progress directly.
     */
    private int m_volumeMax = 50;
    private Boolean m_isControllerShow = true;
    private Handler m_playStepHandler;
    private GestureDetector detector;
    /**
     * Only ever set to 0, in onDown, so onScroll in effect compares each distanceY with 0.
     */
    private float lastY = 0;
    private int volume = 0;
    /**
     * App volume steps per stream volume step, set in onCreate and used to convert in both
     * directions.
     */
    private int volumeRate = 0;
    /**
     * With 0, any nonzero vertical scroll event changes the volume by one step.
     */
    private static int MIN_DISTANCE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //强制为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //调用父类方法
        super.onCreate(savedInstanceState);
        /*
         * 通过注册手势事件监听类OnGestureListener
		 */
        setContentView(R.layout.cloudread_activity_full_video);
        // The activity is its own OnGestureListener, so onDown and onScroll receive the events
        // that onTouch passes to the detector.
        detector = new GestureDetector(this);
        audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        initView();
        initListener();

        //显示进度条
        showProgress();

        Intent intent = getIntent();
        // onPlay(String) builds the URI from this field rather than from its argument, so the
        // field must be set before onPlay is called.
        m_videoURL = intent.getStringExtra("url");
        m_position = intent.getIntExtra("position", 0);
        String videoTitle = intent.getStringExtra("title");
        if (videoTitle != null) {
            m_title.setText(videoTitle);
        }
        onPlay(m_videoURL, m_position);

        /*默认音量设置*/
        // Integer division. For example, a stream maximum of 25 gives a rate of 2, so the top
        // value 50 maps to index 25.
        volumeRate = this.m_volumeMax / this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The current stream level is scaled up to the app scale, e.g. stream level 10 with rate 2
        // gives 20.
        volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * volumeRate;
    }

    protected void initView() {
        m_video = (VideoView) findViewById(R.id.video);
        m_player = (RelativeLayout) findViewById(R.id.layout_video);
        m_controller = (RelativeLayout) findViewById(R.id.layout_controller);
        m_titleController = (RelativeLayout) findViewById(R.id.layout_titleController);
        m_playProgress = (SeekBar) findViewById(R.id.seek_bar);
        m_volumeProgress = (SeekBar) findViewById(R.id.volume_bar);
        m_volumeDialog = (RelativeLayout) findViewById(R.id.volume_dialog);
        m_blankLayer = (RelativeLayout) findViewById(R.id.blankLayer);
        m_btnPlay = (ImageButton) findViewById(R.id.button_play);
        m_btnPause = (ImageButton) findViewById(R.id.button_pause);
        m_btnPrev = (ImageButton) findViewById(R.id.button_prev);
        m_btnNext = (ImageButton) findViewById(R.id.button_next);
        m_btnBack = (ImageButton) findViewById(R.id.button_back);
        m_currentTime = (TextView) findViewById(R.id.txt_current);
        m_totalTime = (TextView) findViewById(R.id.txt_total);
        m_title = (TextView) findViewById(R.id.title);
        m_volume = (TextView) findViewById(R.id.txt_volume);

        m_volumeProgress.setMax(this.m_volumeMax);
    }

    protected void initListener() {

        m_video.setOnPreparedListener(this);
        m_video.setOnCompletionListener(this);

        m_player.setOnClickListener(this);
        m_btnPlay.setOnClickListener(this);
        m_btnPause.setOnClickListener(this);
        m_btnPrev.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);
        m_btnBack.setOnClickListener(this);
        m_controller.setOnClickListener(this);
        m_titleController.setOnClickListener(this);

        // Created on the UI thread before onPrepared can post m_playStep to it.
        m_playStepHandler = new Handler();
        m_playProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // m_playStep calls setProgress every 100 ms, which also calls this method with
                // fromUser false; the check keeps those updates from seeking. Progress is in
                // milliseconds because onPrepared sets the bar maximum to the duration.
                if (fromUser) {
                    m_video.seekTo(progress);
                    activeController();
                }
            }
        });

        // onTouch passes events to the detector but returns false, so the layout's click handling
        // still runs.
        this.m_player.setOnTouchListener(this);
        this.m_player.setLongClickable(true);
        this.detector.setIsLongpressEnabled(true);

        //空白临时层设置
        this.m_blankLayer.setOnClickListener(new OnClickListener() {

            // The empty handler still makes the blank layer clickable, so taps on it are consumed
            // and do not reach the views beneath it.
            @Override
            public void onClick(View arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back: {
                finish();
            }
            break;
            case R.id.button_play:
                m_btnPause.setVisibility(View.VISIBLE);
                m_btnPlay.setVisibility(View.INVISIBLE);
                m_video.start();
                activeController();
                break;
            case R.id.button_pause:
                m_btnPause.setVisibility(View.INVISIBLE);
                m_btnPlay.setVisibility(View.VISIBLE);
                m_video.pause();
                activeController();
                break;
            case R.id.button_prev:
                // Jumps 15 000 ms back or forward from the current position and keeps the
                // controllers visible.
                m_video.seekTo(m_video.getCurrentPosition() - 15000);
                activeController();
                break;
            case R.id.button_next:
                m_video.seekTo(m_video.getCurrentPosition() + 15000);
                activeController();
                break;
            case R.id.layout_video:
                // A tap on the video only shows the controllers. Hiding is left to the countdown
                // in m_playStep.
                if (!m_isControllerShow)
                    activeController();
                break;
            case R.id.layout_controller:
            case R.id.layout_titleController:
                activeController();
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //隐藏进度条
        dismissProgress();
        m_btnPause.setVisibility(View.VISIBLE);
        m_btnPlay.setVisibility(View.INVISIBLE);
        // Makes progress values equal positions in milliseconds for both m_playStep and user
        // seeks.
        m_playProgress.setMax(m_video.getDuration());
        // Starts the 100 ms polling loop; m_playStep reposts itself on every run from then on.
        m_playStepHandler.removeCallbacks(m_playStep);
        m_playStepHandler.post(m_playStep);
        m_totalTime.setText(durationToTime(m_video.getDuration()));

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Switches to the play button and pins the bar and label at the full duration; the polling
        // loop keeps running after completion.
        m_btnPause.setVisibility(View.INVISIBLE);
        m_btnPlay.setVisibility(View.VISIBLE);
        m_playProgress.setProgress(m_video.getDuration());
        m_currentTime.setText(durationToTime(m_video.getDuration()));
    }

    Runnable m_playStep = new Runnable() {
        public void run() {
            // One tick: update progress, count both countdowns down, repost, then refresh the time
            // label. m_volumeFreeTime is not reset here and keeps falling below zero until
            // onScroll resets it.
            int position = m_video.getCurrentPosition();
            m_playProgress.setProgress(position);

            m_freeTime--;
            if (m_freeTime <= 0) {
                hideController();
            }

            m_volumeFreeTime--;
            if (m_volumeFreeTime <= 0) {
                m_volumeDialog.setVisibility(View.INVISIBLE);
            }

            // The runnable reposts itself on every run, and only the removeCallbacks call in
            // onDestroy stops it, so it also keeps running after onPause.
            m_playStepHandler.postDelayed(m_playStep, 100);
            m_currentTime.setText(durationToTime(m_video.getCurrentPosition()));
        }
    };

    /**
     * Shows both controller bars and restarts the hide countdown at m_freeTimeMax ticks.
     */
    private void activeController() {
        m_isControllerShow = true;
        m_controller.setVisibility(View.VISIBLE);
        m_titleController.setVisibility(View.VISIBLE);
        m_freeTime = m_freeTimeMax;
    }

    private void hideController() {
        m_isControllerShow = false;
        m_controller.setVisibility(View.INVISIBLE);
        m_titleController.setVisibility(View.INVISIBLE);
        m_freeTime = this.m_freeTimeMax;
    }

    /**
     * Only the argument is checked for null or empty, while the URI comes from m_videoURL.
     */
    public void onPlay(String videoURL) {
        if (videoURL != null && !videoURL.equals("")) {
            m_video.setVideoURI(Uri.parse(m_videoURL));
            m_video.start();
        }
    }

    public void onPlay(String videoURL, int position) {
        this.onPlay(videoURL);
        // The seek runs even when onPlay skipped an empty URL.
        m_video.seekTo(position);
    }

    @Override
    public void onPause() {
        // The position is read before stopPlayback so onResume can seek back to it.
        m_pausePosition = m_video.getCurrentPosition();
        m_video.stopPlayback();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick; otherwise the Handler would keep running m_playStep, and
        // holding the activity, after it is destroyed.
        m_playStepHandler.removeCallbacks(m_playStep);
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        m_video.stopPlayback();
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume() {
        if (m_pausePosition > 0) {
            m_video.seekTo(m_pausePosition);
            m_pausePosition = 0;
        }
        // On the first resume after onCreate this start follows the one already made in onPlay.
        m_video.start();
        super.onResume();
    }

    /**
     * Formats milliseconds as mm:ss, dropping partial seconds, with minutes not capped: 3 725 000
     * ms gives 3725 s, 5 s and 62 min, so "62:05". Any negative input gives "00:00", because both
     * parts fall to the zero branches.
     */
    public String durationToTime(int millisecond) {
        String currentTime = "";
        String currentMinString = "";
        String currentSecString = "";
        int totalSeconds = millisecond / 1000;

        int currentSec = totalSeconds % 60;
        if (currentSec >= 10) {
            currentSecString = String.valueOf(currentSec);
        } else {
            if (currentSec > 0) {
                currentSecString = "0" + String.valueOf(currentSec);
            } else {
                currentSecString = "00";
            }
        }

        int currentMin = (totalSeconds - currentSec) / 60;
        if (currentMin >= 10) {
            currentMinString = String.valueOf(currentMin);
        } else {
            if (currentMin > 0) {
                currentMinString = "0" + String.valueOf(currentMin);
            } else {
                currentMinString = "00";
            }
        }
        currentTime = currentMinString + ":" + currentSecString;

        return currentTime;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //将该事件分发给GestureDetector来处理，也就是GestureDetector的Listener的函数来处理
        detector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the click listener on the same layout
        // still gets taps.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        // Called at the start of each gesture; returning false does not stop the detector from
        // delivering later scroll events.
        this.lastY = 0;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean bVolumeChg = false;
        // Mostly horizontal scrolls change nothing and return false.
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            //横向滑动
        } else {
            //竖向滑动
            if (distanceY - lastY > FullVideoActivity.MIN_DISTANCE) {
                volume++;
            } else if (distanceY - lastY < -FullVideoActivity.MIN_DISTANCE) {
                volume--;
            }
            if (volume > this.m_volumeMax)
                volume = this.m_volumeMax;
            if (volume < 0)
                volume = 0;
            // Converts back to a stream level by integer division, e.g. 21 with rate 2 gives 10;
            // flag 0 shows no system volume UI.
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume / volumeRate, 0);
            this.m_volumeProgress.setProgress(volume);
            // 100 / 50 is 2 in integer math, so the label shows twice the app volume, e.g. 21
            // shows "42".
            this.m_volume.setText(String.valueOf(100 / this.m_volumeMax * volume));
            this.m_volumeDialog.setVisibility(View.VISIBLE);
            // Restarts the dialog countdown, so it hides about 3 s after the last swipe.
            this.m_volumeFreeTime = this.m_freeTimeMax;
            bVolumeChg = true;
        }
        return bVolumeChg;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

}
