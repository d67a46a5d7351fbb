/*
 * Shows a paged, pull-to-refresh list of messages left for the user whose id arrives in the
 * intent, and lets that list be reloaded, extended, pruned and replied to. MessageListTask posts
 * the page number, target user id and stored token, then either appends the page or replaces the
 * shared list, which the adapter reads. Deletes go through deleteMessageRequest, which relies on
 * position, replyPosition and mIsPReply having been set first by onShowSubmit or onItemLongClick.
 * One MediaPlayer serves every audio button in the list; a Handler runnable counts the remaining
 * seconds down on whichever view setParams last registered.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 在线留言
 */

public class NewMessageActivity extends BaseActivity implements NewMessageAdapter.ShowSubmitListerner, OnItemLongClickListener, OnRefreshListener<ListView> {
	private PullToRefreshListView mListView;

	private NewMessageSubmitDialog mSubmitPop;

	/**
	 * The same list instance is handed to the adapter, so tasks mutate it in place and call
	 * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<NewMessageDetail> mNewMessageList = new ArrayList<NewMessageDetail>();
	private NewMessageAdapter mMessageAdapter;
	/**
	 * Latest load task, kept so a still-running load can be cancelled before another starts.
	 */
	private MessageListTask newMessageTask;
	/**
	 * Sent as targetUserId and passed to the adapter, which compares it with the logged-in id to
	 * decide whether delete controls appear.
	 */
	private String mUserId;
	private Context mContext;
	private NewMessageDetail newMsgDetail;
	private RelativeLayout btBack;
	/**
	 * Index into the selected message's reply list, used only when mIsPReply is true.
	 */
	private int replyPosition;
	/**
	 * Index into mNewMessageList of the message being deleted or replied to; read later by
	 * deleteMessageRequest.onPostExecute.
	 */
	private int position;
	public MediaPlayer mMediaPlayer;
	private ActionButtonView playingView;
	/**
	 * Starts as a single space, so the countdown's url comparison fails until setParams supplies a
	 * real path.
	 */
	private String currentPlayingUrl = " ";

	private Runnable timer;
	/**
	 * Seconds left on the playing clip, decremented once per timer tick.
	 */
	public int countingTime;
	private static final int ONE_SECOND = 1000;

	private Handler mHandler;
	/**
	 * Tells deleteMessageRequest whether the pending delete removes a reply (true) or a whole
	 * message (false).
	 */
	public boolean mIsPReply = false;

	private static final int DATA_LOAD = 0;

	private static final int DATA_REFRESH = 1;

	private static final int DATA_MORE = 2;

	/**
	 * Set by onRefresh; decides whether a loaded page is appended (DATA_MORE) or replaces the
	 * list.
	 */
	private int mDataMode = DATA_LOAD;

	private int mPageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgonline);
		btBack = (RelativeLayout) findViewById(R.id.left_top_button);
		TextView topTextView = (TextView) findViewById(R.id.top_title);
		topTextView.setText(getString(R.string.message));

		mListView = (PullToRefreshListView) findViewById(R.id.msg_list);
		mUserId = getIntent().getStringExtra("userId");
		mContext = this;
		mMessageAdapter = new NewMessageAdapter(mContext, mNewMessageList, mUserId, this, this);

		mListView.setAdapter(mMessageAdapter);
		// Mode.BOTH lets both the pull from the top and the pull from the bottom reach onRefresh.
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(this);
		RelativeLayout emptyView = (RelativeLayout) ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.portal_empty_view, null);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mListView.setEmptyView(emptyView);
		mMediaPlayer = new MediaPlayer();
		mHandler = new Handler();
		newMessageTask = new MessageListTask();
		// The first load runs with DATA_LOAD and page 1, so its result replaces the empty list.
		newMessageTask.execute();
		btBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NewMessageActivity.this.finish();
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		// Pulling from the top resets to page 1; pulling from the bottom advances, e.g. from page
		// 3 to page 4 in DATA_MORE mode.
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			mDataMode = DATA_REFRESH;

			mPageNo = 1;
		} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			mDataMode = DATA_MORE;
			mPageNo = mPageNo + 1;
		}
		// A cancelled AsyncTask does not run onPostExecute, so a slower earlier load cannot
		// overwrite the list after the new one.
		if ((null != newMessageTask) && (newMessageTask.getStatus() == AsyncTask.Status.RUNNING)) {
			newMessageTask.cancel(true);
		}
		newMessageTask = new MessageListTask();
		newMessageTask.execute();
	}

	private class MessageListTask extends AsyncTask<Object, Integer, NewMessages> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected NewMessages doInBackground(Object... params) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url = "https://messages.example/cloudapi/mbfront/message/pageMessageVcia.htm";
			try {
				// Token comes from SharedPreferences under "token", defaulting to an empty string.
				String token = SharedPreferencesUtil.readString("token", "");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(mPageNo)));
				nameValuePairs.add(new BasicNameValuePair("targetUserId", mUserId));
				nameValuePairs.add(new BasicNameValuePair("tk", token));
				// Any parse, base or IO exception is logged and null is returned, which
				// onPostExecute treats as a failed load.
				NewMessages newMessage = (NewMessages) qm.doHttpRequest(url, nameValuePairs, new MessageNewParser(), 2);
				return newMessage;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(NewMessages result) {
			super.onPostExecute(result);
			if (result != null) {
				ArrayList<NewMessageDetail> list = result.getNewMessageDetailList();
				if (list != null && result.getNewMessageDetailList().size() > 0) {
					// Only DATA_MORE appends; DATA_LOAD and DATA_REFRESH clear the list first so
					// page 1 replaces it.
					if (mDataMode == DATA_MORE) {
						mNewMessageList.addAll(result.getNewMessageDetailList());
					} else {
						mNewMessageList.clear();
						mNewMessageList.addAll(result.getNewMessageDetailList());
						
					}
						
					mMessageAdapter.notifyDataSetChanged();
				} else {
					// 当前为最新
					mMessageAdapter.notifyDataSetChanged();
					// An empty page leaves the list as it was and only shows a toast, no_more when
					// paging and no_data otherwise.
					if (mDataMode == DATA_MORE)
						showToast(mContext.getString(R.string.no_more));
					else
						showToast(mContext.getString(R.string.no_data));
				}
			} else {
				mMessageAdapter.notifyDataSetChanged();
				// Undo the page advance after a failed bottom pull, e.g. page 4 fails and mPageNo
				// returns to 3, so the next pull retries page 4.
				if (mDataMode == DATA_MORE) {
					mPageNo = mPageNo - 1;
					showToast(mContext.getString(R.string.data_error));
				}
			}
			// Runs on every outcome so the pull indicator never stays spinning.
			mListView.onRefreshComplete();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stopping first also removes the countdown callbacks, so no tick touches the player after
		// release.
		stopCurrentPlaying();
		mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int replyPostion, long id) {
		// The parent is a nested reply list; its tag carries the outer message's position, set by
		// the adapter.
		final MessageReplyDetail detail = (MessageReplyDetail) parent.getItemAtPosition(replyPostion);
		position = (Integer) parent.getTag();
		replyPosition = replyPostion;
		mIsPReply = true;
		new AlertDialog.Builder(mContext).setMessage("确定删除这条回复的留言吗？")

		.setNegativeButton("取消", null).setPositiveButton("确定",
		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMessageRequest deleteTask = new deleteMessageRequest();
				deleteTask.execute(detail.getMessageReplyId());

			}
		}).show();

		return false;
	}

	private class deleteMessageRequest extends AsyncTask<Object, Integer, ReturnNewMessage> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ReturnNewMessage doInBackground(Object... params) {
			// Either a message id or a reply id, both sent under the same messageId parameter.
			String messageId = (String) params[0];
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url = "https://messages.example/cloudapi/mbfront/message/removeMessageVcia.xhtm";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("messageId", messageId));
				ReturnNewMessage returnNewMsg = (ReturnNewMessage) qm.doHttpRequest(url, nameValuePairs, new ReturnNewMessageParser(), 1);
				return returnNewMsg;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ReturnNewMessage result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only code 200 counts as success; otherwise the server message is shown, or the
				// bare code when the message is empty.
				if (result.getCode() == 200) {
					// A message delete removes the whole row; a reply delete removes just the
					// reply at replyPosition inside the message at position. The flag is then
					// reset to false.
					if (!mIsPReply) {
						if (mNewMessageList != null && mNewMessageList.size() > 0) {
							mNewMessageList.remove(position);
							mMessageAdapter.notifyDataSetChanged();

						}
					}
					if (mIsPReply) {
						mNewMessageList.get(position).getMessageReplyDetailList().remove(replyPosition);
						mMessageAdapter.notifyDataSetChanged();
					}
					mIsPReply = false;
				} else {
					if (!TextUtils.isEmpty(result.getMessage()))
						showToast(result.getMessage());
					else {
						showToast(result.getCode() + "");
					}
				}
			} else {
				// A null result means the request or its parsing threw.
				showToast("请求失败");
			}
		}
	}

	@Override
	public void onShowSubmit(int messagePosition, NewMessageDetail msg, int action) {
		// Stored in fields because the dialog callbacks and the later delete task read them.
		// Action 0 confirms a delete, action 1 opens the reply dialog.
		newMsgDetail = msg;
		position = messagePosition;
		mIsPReply = false;
		switch (action) {
		case 0:
			new AlertDialog.Builder(mContext).setMessage("确定删除这条留言以及回复吗？")

			.setNegativeButton("取消", null).setPositiveButton("确定",
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteMessageRequest deleteTask = new deleteMessageRequest();
					// Reads the field at click time, which holds whatever onShowSubmit stored
					// last.
					deleteTask.execute(newMsgDetail.getMessageId());

				}
			}).show();
			break;
		case 1:
			showSubmitCommPop(newMsgDetail.getMessageId());
			break;
		default:
			break;
		}
	}

	public void showSubmitCommPop(String messageId) {
		// All cleanup and result handling happen in the dismiss listener, whether the dialog
		// closed after a submit or was cancelled.
		mSubmitPop = new NewMessageSubmitDialog(this, messageId, "", true);
		mSubmitPop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSubmitPop != null) {
					mSubmitPop.closeInput();
					// The dialog's upload file is deleted once it closes, if it exists.
					if (mSubmitPop.getUpLoadFile() != null && mSubmitPop.getUpLoadFile().exists()) {
						mSubmitPop.getUpLoadFile().delete();
					}
					Intent data = mSubmitPop.getResultData();
					handleResult(data);
				}
			}

		});
	}

	private void handleResult(Intent data) {
		if (data != null) {
			// The dialog's result intent carries a ReturnNewMessage under "SubmitNewMsg". A null
			// intent shows nothing, and a missing extra shows the net_check toast.
			ReturnNewMessage returnMessage = (ReturnNewMessage) data.getSerializableExtra("SubmitNewMsg");
			if (returnMessage != null) {
				if (returnMessage.getCode() == 200) {
					showToast((returnMessage).getMessage());
				} else {

					if (!TextUtils.isEmpty(returnMessage.getMessage()))
						showToast(returnMessage.getMessage());
					else {
						showToast(returnMessage.getCode());
					}
				}
			} else {
				showToast(mContext.getString(R.string.net_check));
			}
		}
	}

	public void stopCurrentPlaying() {
		try {
			// MediaPlayer.stop throws IllegalStateException in states where stopping is invalid.
			// It is logged and ignored so the timer below is still removed.
			mMediaPlayer.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (timer != null) mHandler.removeCallbacks(timer);

	}

	/**
	 * Acts as a toggle: if something is playing it only stops; otherwise it loads audioFile, plays
	 * it and starts a countdown from time seconds.
	 */
	public void playAudio(final ActionButtonView actionView, File audioFile, int time, OnCompletionListener completionListener) {
		try {
			if (mMediaPlayer.isPlaying()) {
				stopCurrentPlaying();
			} else {
				if (mMediaPlayer.isPlaying()) stopCurrentPlaying();
				// reset returns the player to its idle state so setDataSource is accepted after an
				// earlier clip.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(audioFile.getAbsolutePath());
				mMediaPlayer.setOnCompletionListener(completionListener);
				// prepare is synchronous, so start can follow it immediately.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				countingTime = time;
				// Decrements before displaying: with time = 5 the label shows 4, 3, 2, 1, 0 at
				// one-second steps, and the tick where the count reaches -1 stops rescheduling.
				timer = new Runnable() {
					@Override
					public void run() {
						countingTime--;
						if (countingTime >= 0) {
							// detailType 0 reads the message audio and 1 the reply audio. The
							// label updates only while the view still holds the playing path,
							// because recycled rows may now show other items.
							switch (playingView.detailType) {
							case 0:
								if (playingView.getMessageDetail().getAudioPath().equals(currentPlayingUrl)) playingView.setMediaTime(countingTime);
								break;
							case 1:
								if (playingView.getReplyMessage().getReplyAudioPath().equals(currentPlayingUrl)) playingView.setMediaTime(countingTime);
								break;
							default:
								break;
							}
							mHandler.postDelayed(this, ONE_SECOND);
						}
					}
				};

				mHandler.postDelayed(timer, ONE_SECOND);
			}
		} catch (IllegalStateException e) {
			// On failure the player is stopped and any pending tick is removed.
			e.printStackTrace();
			stopCurrentPlaying();
		} catch (IOException e) {
			e.printStackTrace();
			stopCurrentPlaying();
		}
	}

	public Boolean isPalying() {
		return mMediaPlayer.isPlaying() ? true : false;
	}

	public String getCurrentAudioUrl() {
		return currentPlayingUrl;
	}

	/**
	 * The countdown reads both fields on each tick, so they decide which audio and which view it
	 * updates.
	 */
	public void setParams(String url, ActionButtonView view) {
		currentPlayingUrl = url;
		playingView = view;
	}

	public ActionButtonView getCurrentView() {
		return playingView;
	}
}
