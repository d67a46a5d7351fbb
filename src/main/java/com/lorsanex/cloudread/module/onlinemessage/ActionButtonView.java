/*
 * A RelativeLayout that gives one message or reply a play, playing or downloading look for its
 * audio clip, and works with the host NewMessageActivity, which holds the one current URL and
 * view. A click compares the activity's current URL with this view's audioPlayUrl. If they match
 * and audio is playing, playback stops. If another clip is playing, that clip is stopped and reset
 * before this one downloads. Otherwise the download starts at once. DownloadTask fetches the file
 * off the UI thread, registers this view with the activity through setParams and hands the file to
 * playAudio with a listener that resets the view when playback completes.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.StringUtil;

import java.io.File;

/**
 * Play/stop button for one message's or reply's audio. detailType 0 reads from the message detail
 * and detailType 1 from the reply detail; the activity tracks which view and URL are currently
 * playing.
 */
public class ActionButtonView extends RelativeLayout{
	private static final String TAG = "ActionButtonView";
	private AnimationDrawable animationDrawable;
	private ImageView ivBtnBg;
	private ImageView ivPlayAudio;
	private ImageView ivPlayingAudio;
	private ProgressBar pbDownloading;
	private TextView tvMediaDur;
	private String audioPlayUrl;
	private NewMessageDetail mDetail;
	private MessageReplyDetail mReplyDetail;
	private NewMessageActivity messageActivity;
	/**
	 * Set to this view's URL only after a download succeeds, and cleared in setState_PlayAudio.
	 * It is per view, so restoreAudioState checks the activity's current URL instead.
	 */
	public String currentPlayingUrl=" ";
	public int detailType;


	/**
	 * Inflates the layout into this view and starts in the play state. The click listener reads
	 * messageActivity only when clicked, so setOnlineMessageAdapter can run after construction as
	 * long as it runs before the first click.
	 */
	public ActionButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.action_button_view, this);

		ivBtnBg = (ImageView) findViewById(R.id.actbtn_iv_btnbg);
		ivPlayAudio = (ImageView) findViewById(R.id.actbtn_iv_play_audio);
		ivPlayingAudio = (ImageView) findViewById(R.id.actbtn_iv_playing_audio);
		pbDownloading = (ProgressBar) findViewById(R.id.actbtn_pg_audio_downloading);
		tvMediaDur = (TextView) findViewById(R.id.btn_tv_duration);

		ivPlayAudio.setVisibility(View.VISIBLE);
		ivPlayingAudio.setVisibility(View.GONE);
		pbDownloading.setVisibility(View.GONE);

		//点击播放或停止音频文件
		ivBtnBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//得到上一条记录的URL
				String playingUrl = getPlayingAudioUrl();

				// Example: view A plays "a". Clicking A again matches, so it stops. Clicking view
				// B with "b" takes the next branch, and with nothing playing the last branch runs.
				if(messageActivity.isPalying() && playingUrl.equals(audioPlayUrl)){
					//音频正在播放，url等于上一条，则停止当前播放
					messageActivity.stopCurrentPlaying();
					stopAnimation();
					setState_PlayAudio();

				}else if(messageActivity.isPalying() && !playingUrl.equals(audioPlayUrl)){
					//音频正在播放，url不等于上一条，则停止上一条的播放，开始当前下载
					messageActivity.stopCurrentPlaying();
					// getPlayingView returns the view last given to the activity through
					// setParams, so the row that was playing goes back to its play icon before
					// this row starts downloading.
					getPlayingView().setState_PlayAudio();
					getPlayingView().stopAnimation();

					// Returns at once; the later state changes happen in DownloadTask's callbacks
					// on the UI thread.
					new DownloadTask().execute(audioPlayUrl);


				}else{
					//音频未播放，直接开始下载
					new DownloadTask().execute(audioPlayUrl);
				}
				
			}
		});


	}


	/**
	 * Two-argument constructor used when the view is inflated from XML; it passes a defStyle of 0.
	 */
	public ActionButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);


	}

	/**
	 * Must run before any click or restoreAudioState, since both use messageActivity. The context
	 * must be a NewMessageActivity or the cast throws. A detailType other than 0 or 1 leaves the
	 * background unchanged and shows no duration.
	 */
	public void setOnlineMessageAdapter(Context context,Adapter tmpadapter, int detailType){
		this.detailType= detailType;
		messageActivity = (NewMessageActivity)context;
		
		if (detailType == 0) {
			ivBtnBg.setImageResource(R.drawable.btn_action_timeline);
		}
		if (detailType == 1) {
			ivBtnBg.setImageResource(R.drawable.btn_timeline_reply);
		}
	}

	/**
	 * 设置当前实例的留言明细
	 */
	public void setMessageDetail(NewMessageDetail detail){
		mDetail = detail;
		// Whichever of setMessageDetail or setReplyMessage runs last sets audioPlayUrl. The detail
		// that detailType selects must also be set, or setState_PlayAudio hits a null.
		audioPlayUrl = mDetail.getAudioPath();
	}
	
	/**
	 * Reply counterpart of setMessageDetail; it also overwrites audioPlayUrl, with the reply's
	 * audio path.
	 */
	public void setReplyMessage(MessageReplyDetail replyDetail){
		mReplyDetail = replyDetail;
		audioPlayUrl = mReplyDetail.getReplyAudioPath();
	}

	/**
	 * 获取当前实例的留言明细
	 */
	public NewMessageDetail getMessageDetail(){
		return mDetail;
	}
	
	public MessageReplyDetail getReplyMessage(){
		return mReplyDetail;
	}

	/**
	 * 当View组件被复用时，确认状态
	 */
	public void restoreAudioState(){
		// A recycled view takes its state from the activity. It shows the playing state only if
		// this view's URL is the activity's current one, and sets the text to the activity's
		// countingTime rather than to the clip length.
		if(messageActivity.isPalying() && getPlayingAudioUrl().equals(audioPlayUrl)){
			setState_PlayingAudio();
			tvMediaDur.setText(StringUtil.formatMediaDuration(messageActivity.countingTime));

		}else{
			setState_PlayAudio();
		}
	}

	/**
	 * 设置为可播放状态
	 */
	public void setState_PlayAudio(){
		ivPlayAudio.setVisibility(View.VISIBLE);
		ivPlayingAudio.setVisibility(View.GONE);
		pbDownloading.setVisibility(View.GONE);
		currentPlayingUrl="";
		// The duration string is parsed as a decimal int, so "15" becomes setMediaTime(15). An
		// empty string skips setMediaTime and leaves the text as it was. A non-numeric string
		// throws NumberFormatException.
		switch (detailType) {
		case 0:
			if (!mDetail.getAudioDuration().isEmpty()) {
			setMediaTime(Integer.valueOf(mDetail.getAudioDuration()));
		}
			break;
		case 1:
			if (!mReplyDetail.getAudioReplyDuration().isEmpty()){
			setMediaTime(Integer.valueOf(mReplyDetail.getAudioReplyDuration()));
			}
			break;
		}
	}

	/**
	 * 设置为音频播放状态
	 */
	public void setState_PlayingAudio(){
		ivPlayAudio.setVisibility(View.GONE);
		ivPlayingAudio.setVisibility(View.VISIBLE);
		pbDownloading.setVisibility(View.GONE);
		// Sets the drawable again, so the frame animation restarts from its first frame.
		startAnimation();

	}

	/**
	 * 设置为下载状态
	 */
	public void setState_Downloading(){
		ivPlayAudio.setVisibility(View.GONE);
		ivPlayingAudio.setVisibility(View.GONE);
		pbDownloading.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置Duration的时间
	 */
	public void setMediaTime(int dur){
		tvMediaDur.setText(StringUtil.formatMediaDuration(dur));
	}


	/**
	 * 获取当前显示的正在播放的消息的URL
	 */
	private String getPlayingAudioUrl(){

		return messageActivity.getCurrentAudioUrl();
	}

	/**
	 * 把当前的URL及View设置到List实例中
	 */
	private void setParam(){
		// After this call the activity's getCurrentAudioUrl and getCurrentView return this view's
		// URL and this view, which the next click on any row compares against.
		messageActivity.setParams(audioPlayUrl, this);
	}


	private ActionButtonView getPlayingView(){
		return messageActivity.getCurrentView();
	}

	/**
	 * 开启动画
	 */
	private void startAnimation(){
		// The resource must be an animation-list, because the cast on the next line needs an
		// AnimationDrawable.
		ivPlayingAudio.setImageResource(R.drawable.audio_play_animation);
		animationDrawable = (AnimationDrawable) ivPlayingAudio.getDrawable();
		animationDrawable.start();

	}

	/**
	 * 关闭动画
	 */
	private void stopAnimation(){
		// Precondition: ivPlayingAudio must hold an AnimationDrawable, as startAnimation sets, or
		// the cast throws.
		animationDrawable = (AnimationDrawable) ivPlayingAudio.getDrawable();
		animationDrawable.stop();

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so only the callbacks touch the views.
	 */
	private class DownloadTask extends AsyncTask<String, Void, File>{
		@Override
		protected void onPreExecute() {
			setState_Downloading();
		}


		@Override
		protected File doInBackground(String... params) {

			// A null file is treated as a failed download by onPostExecute.
			File file = DownloadFileUtil.downloadAudioFile(getContext(), params[0]);

			return file;
		}



		@Override
		protected void onPostExecute(File result) {
			if(result == null){
				// On failure the view goes back to its play state and nothing is registered with
				// the activity.
				setState_PlayAudio();

			}else{
				setState_PlayingAudio();
				// The view is registered as current before playAudio starts, so a click during
				// playback finds this URL through getPlayingAudioUrl.
				currentPlayingUrl = audioPlayUrl;
				setParam();
				int duration;
				switch (detailType) {
				case 0:
					// An empty duration string becomes 0, so playAudio always receives a number.
					if (mDetail.getAudioDuration().isEmpty()) {
						duration = 0;
					}else {
						duration = Integer.valueOf(mDetail.getAudioDuration());
					}

					messageActivity.playAudio(ActionButtonView.this, result, duration, new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer player) {
							// On completion the activity is stopped first and then this view is
							// reset, so both show no clip playing.
							messageActivity.stopCurrentPlaying();
							stopAnimation();
							setState_PlayAudio();
						}
					});
					break;
				case 1:
					if (mReplyDetail.getAudioReplyDuration().isEmpty()) {
						duration = 0;
					}else {
						duration = Integer.valueOf(mReplyDetail.getAudioReplyDuration());
					}
					messageActivity.playAudio(ActionButtonView.this, result, duration, new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer player) {
							messageActivity.stopCurrentPlaying();
							stopAnimation();
							setState_PlayAudio();
						}
					});
					break;
				// Any other detailType plays nothing, though the view stays in the playing state
				// and registered with the activity.
				default:
					break;
				}
					}
			}

		}

	}
