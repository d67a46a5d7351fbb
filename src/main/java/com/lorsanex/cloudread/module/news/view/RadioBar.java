/*
 * A playback bar that reads a list of news items aloud in turn. For each item of the news type, it
 * requests an audio URL from a server and streams it with one MediaPlayer. play(list, index)
 * starts the chain: onSuccess stores the returned Radio and prepares the player, onPrepared starts
 * playback, and onCompletion moves to the next item, wrapping to the first after the last.
 * Non-news items are skipped, and the bar closes itself if the list has none. The callbacks share
 * state through currentRadio, preparing, errorState and the pending request job.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.Radio;
import com.lorsanex.cloudread.module.news.parser.RadioParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RadioBar extends LinearLayout implements View.OnClickListener,
		RequestListener {

	// radio control
	private ImageButton playButton;
	private TextView titleView;
	private ImageButton closeButton;
	private ProgressBar loading;

	/**
	 * Set by play(list, index); the helpers index it with currentIndex.
	 */
	private List<NewsInfo> radioList;
	private int currentIndex = 0;
	/**
	 * Audio info for the current item. When it is null, play and resumePlay fetch the URL again
	 * instead of using the player.
	 */
	private Radio currentRadio;

	/**
	 * A single player reused for every item; it is reset before each new data source.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private RequestJob job;

	/**
	 * True from prepareAsync until onPrepared or onError. While it is set, togglePlayState ignores
	 * play taps.
	 */
	private boolean preparing = false;
	/**
	 * Set by onError. It stops onCompletion from advancing and makes resumePlay prepare again
	 * instead of calling start.
	 */
	private boolean errorState = false;

	public RadioBar(Context context) {
		super(context);
		initView(context);
	}

	public RadioBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.radiobar, this);

		playButton = (ImageButton) findViewById(R.id.playButton);
		titleView = (TextView) findViewById(R.id.titleView);
		closeButton = (ImageButton) findViewById(R.id.closeButton);
		loading = (ProgressBar) findViewById(R.id.loading);

		playButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				preparing = false;
				errorState = false;
				switch2Play();
				mediaPlayer.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i("radio", "onComplete");
				if (!errorState) {
					playNext();
				} else {
					Log.i("radio", "onCompleteError");
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					Log.i("radio", "OnError");
					errorState = true;
					preparing = false;
					playButton.setImageResource(R.drawable.play_btn);
					switch2Play();
				} catch (Exception e) {
					Log.i("radio", "ErrorCatch");
				}
				// Returning false makes MediaPlayer call onCompletion next; errorState keeps that
				// call from moving to the next item.
				return false;
			}
		});
	}

	/**
	 * A running URL request counts as playing, just like active playback, so a tap pauses and
	 * cancels the request. Otherwise the tap resumes, unless a prepare is still in progress.
	 */
	private void togglePlayState() {
		try {
			if (job != null
					&& job.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
				pause();
			} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				pause();
			} else if (preparing == false) {
				resumePlay();
			}
		} catch (Exception e) {
			Log.i("radio", "toggle_catch");
		}
	}

	/**
	 * index must lie within the list; otherwise only a toast is shown and nothing changes.
	 */
	public void play(List<NewsInfo> list, int index) {
		if (index < list.size()) {
			this.radioList = list;
			this.currentIndex = index;
			getUrl2Play();
		} else {
			ToastUtil.showToast("Data Error", Toast.LENGTH_LONG);
		}
	}

	/**
	 * For a news item, this stops playback, shows the spinner, cancels any running request, clears
	 * currentRadio and sends the newsId as contentId; the result arrives in onSuccess or onFail.
	 * For a non-news item, it skips ahead if the list holds any news item and otherwise closes the
	 * bar. For example, [news, video] at index 1 goes to playNext, which wraps to index 0.
	 */
	private void getUrl2Play() {
		if (radioList.get(currentIndex).getTypeId()
				.equals(FirstNewsFragment.NEWS_TYPE_NEWS)) {
			stop();
			switch2Loading();
			titleView.setText(radioList.get(currentIndex).getTitle());
			playButton.setImageResource(R.drawable.pause_btn);

			// get radio url
			try {
				if (job != null
						&& job.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
					job.cancelRequest();
				}
			} catch (Exception e) {
			}
			currentRadio = null;
			String server = "http://api.example/cloudapi/mbfront/front/getAudioUrlInTime.htm";
			List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
			nameValueParams.add(new BasicNameValuePair("contentId",
					String.valueOf(radioList.get(currentIndex).getNewsId())));
			job = new RequestJob(server, nameValueParams, new RadioParser(), 2);
			job.setRequestListener(this);
			job.doRequest();
		} else if (hasNewsItem()) {
			playNext();
		} else {
			playAllOver();
		}
	}

	private boolean hasNewsItem() {
		for (NewsInfo info : radioList) {
			if (info.getTypeId().equals(FirstNewsFragment.NEWS_TYPE_NEWS)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With a stored URL, this resets the player and prepares it asynchronously; the spinner stays
	 * until onPrepared swaps it back. Without one, it fetches the URL first.
	 */
	private void play() {
		errorState = false;
		try {
			if (currentRadio == null) {
				getUrl2Play();
			} else {
				titleView.setText(radioList.get(currentIndex).getTitle());
				switch2Loading();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(currentRadio.getRadioUrl());
				mediaPlayer.prepareAsync();
				preparing = true;
				playButton.setImageResource(R.drawable.pause_btn);
			}
		} catch (Exception e) {
			Log.i("radio", "play_error_catch");
			e.printStackTrace();
		}
	}

	/**
	 * There are three cases: no URL yet means fetch it; a previous error means prepare again;
	 * otherwise continue the paused player from where it stopped.
	 */
	private void resumePlay() {
		try {
			if (currentRadio == null) {
				getUrl2Play();
			} else if (errorState) {
				play();
			} else {
				mediaPlayer.start();
				playButton.setImageResource(R.drawable.pause_btn);
			}
		} catch (Exception e) {
			Log.i("radio", "resume_error_catch");
			e.printStackTrace();
		}
	}

	/**
	 * Wraps around: with 3 items at index 2, the index becomes 3 and then 0. When getUrl2Play
	 * calls this for a skipped item, hasNewsItem has already confirmed that a news item exists.
	 */
	private void playNext() {
		Log.i("radio", "pplayNext");
		currentIndex++;
		if (currentIndex < radioList.size()) {
			getUrl2Play();
		} else {
			currentIndex = 0;
			getUrl2Play();
		}
	}

	private void playAllOver() {
		close();
	}

	private void pause() {
		try {
			if (job != null
					&& job.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
				job.cancelRequest();
			}
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			playButton.setImageResource(R.drawable.play_btn);
		} catch (Exception e) {
			Log.i("radio", "pause_error_catch");
		}
	}

	private void switch2Loading() {
		loading.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
	}

	private void switch2Play() {
		loading.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The bar is hidden at the end, and onSuccess and onFail check visibility, so a response that
	 * arrives after close is ignored.
	 */
	public void close() {
		stop();
		if (job != null && job.getRequestTask().getStatus() == AsyncTask.Status.RUNNING) {
			job.cancelRequest();
		}
		currentRadio = null;

		setVisibility(View.GONE);
	}

	private void stop() {
		try {
			pause();
			// reset returns the player to the idle state, so a new data source can be set later.
			mediaPlayer.reset();
			playButton.setImageResource(R.drawable.play_btn);
		} catch (Exception e) {
			Log.i("radio", "stop_error_catch");
		}
	}

	// override methods
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playButton:
			togglePlayState();
			break;
		case R.id.closeButton:
			close();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartRequest(RequestJob job) {
	}

	@Override
	public void onSuccess(RequestJob job) {
		// Null parsed data only shows a retry-later toast and leaves the bar's controls as they
		// are.
		if (getVisibility() == View.VISIBLE) {
			Radio data = (Radio) job.getBaseType();
			if (data != null) {
				currentRadio = data;
				play();
			} else {
				ToastUtil.showToast("语音转换中，请稍后重试", Toast.LENGTH_LONG);
				Log.i("radio", "onSuccess_Null");
			}
		}
	}

	@Override
	public void onFail(RequestJob job) {
		// On a failed request, the play button is restored in place of the spinner so the user can
		// tap to try again.
		if (getVisibility() == View.VISIBLE) {
			Log.i("radio", "onfail");
			ToastUtil.showToast("语音转换中，请稍后重试", Toast.LENGTH_LONG);
			pause();
			playButton.setImageResource(R.drawable.play_btn);
			switch2Play();
		}
	}
}
