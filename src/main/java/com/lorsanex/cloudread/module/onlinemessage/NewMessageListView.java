/*
 * Backs the online message list screen: it pages messages for one user from the server, deletes
 * messages or single replies after a confirm dialog, opens a reply dialog, and plays audio clips
 * with a per-second countdown. Each network call runs in an AsyncTask whose onPostExecute changes
 * mNewMessageList on the UI thread and then notifies the shared adapter. A delete depends on
 * position, replyPosition and mIsPReply, which are set by onShowSubmit or onItemLongClick before
 * the confirm dialog opens. Playback uses the single MediaPlayer and mHandler together, so
 * initData must have supplied a handler before audio plays.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.me.PortalView;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers itself with its adapter both as the submit/delete callback and as the long-click
 * listener for reply rows.
 */
public class NewMessageListView extends PortalView implements  NewMessageAdapter.ShowSubmitListerner,AdapterView.OnItemLongClickListener{

	private Context mContext;
	private String mUserId;
	private Handler mHandler;
	public MediaPlayer mMediaPlayer;
	private ArrayList<NewMessageDetail> mNewMessageList = new ArrayList<NewMessageDetail>();
	private MessageListTask newMessageTask;
	private NewMessageAdapter mMessageAdapter;
	private NewMessageSubmitDialog mSubmitPop;
    private String currentPlayingUrl =" "; 
    private ActionButtonView playingView;
	/**
	 * Index of the message being deleted or replied to in mNewMessageList, kept across the confirm
	 * dialog and read when the delete task finishes.
	 */
	private int position;
	/**
	 * Index of the reply inside that message's reply list; read only when mIsPReply is true.
	 */
	private int replyPosition;
	private NewMessageDetail newMsgDetail;
	private Runnable timer;
	/**
	 * Seconds left in the current clip; the timer counts it down by one each second.
	 */
	public int countingTime;
	private static final int DATA_LOAD = 0;
	private static final int DATA_REFRESH = 1;
	private static final int DATA_MORE = 2;
	private static final int ONE_SECOND =1000;
	/**
	 * Chooses whether a finished page load appends (DATA_MORE) or replaces the list (DATA_LOAD,
	 * DATA_REFRESH).
	 */
	private int mDataMode = DATA_LOAD;
	/**
	 * One shared filler row; reusing the same instance lets addEmptyView remove it before adding
	 * it again, so the list never holds two of them.
	 */
	private NewMessageDetail empty;
	public boolean mIsPReply =false; 
	/**
	 * Page requested next, starting at 1; it is rolled back by one when a "more" request fails or
	 * returns nothing.
	 */
	private int mPageNo = 1;

	
	public NewMessageListView(Context context, String userId){
		this.mContext = context;
		this.mUserId = userId;
		// The player is created here, before init runs, so init's null check does not fire when
		// called from the constructor.
		mMediaPlayer = new MediaPlayer();
		init();
	}
	
	private void init(){
		empty = new NewMessageDetail();
		empty.setIsEmpty(true);
		// The adapter is given mNewMessageList itself; every later change to that list here is
		// followed by notifyDataSetChanged.
		mMessageAdapter = new NewMessageAdapter(mContext, mNewMessageList, mUserId, this, this);
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
	}
	

	@Override
	public void initData(String userId, String userName, Handler handler) {
		this.mUserId = userId;
		this.mHandler = handler;
		newMessageTask = new MessageListTask();		
		newMessageTask.execute();
	}
	
	@Override
	public void onItemClick(int position) {
		
	}

	@Override
	public void onShowSubmit(int messagePosition,NewMessageDetail msg,int action) {
		this.newMsgDetail = msg;
		this.position = messagePosition;
		this.mIsPReply = false;
		switch(action){
		case 0:
			  new AlertDialog.Builder(mContext)
              .setMessage("确定删除这条留言以及回复吗？")
              .setNegativeButton("取消", null)
              .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                	  deleteMessageRequest deleteTask = new deleteMessageRequest();
  					  deleteTask.execute(newMsgDetail.getMessageId());
                  }
              })
              .show();
			break;
		case 1:
			showSubmitCommPop(newMsgDetail.getMessageId());
			break;
		}
	}
	
	/**
	 * The dismiss listener does the cleanup: it hides the keyboard, deletes any temporary upload
	 * file that exists, then passes the dialog's result intent to handleResult.
	 */
	public void showSubmitCommPop(String messageId) {
		mSubmitPop = new NewMessageSubmitDialog((Activity) mContext, messageId,
				"",true);
		mSubmitPop.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (mSubmitPop != null) {
					mSubmitPop.closeSoftInput();
					if (mSubmitPop.getUpLoadFile() != null&& mSubmitPop.getUpLoadFile().exists()) {
						mSubmitPop.getUpLoadFile().delete();
					}
					Intent data = mSubmitPop.getResultData();
					handleResult(data);
				}
			}
		});
	}
	
	/**
	 * A null intent is ignored without feedback. A missing "SubmitNewMsg" extra shows the
	 * network-check toast. Code 200 shows the server message and reloads the list. Any other code
	 * shows the server message, or the bare code when the message is empty.
	 */
	private void handleResult(Intent data) {
		if (data != null) {
			ReturnNewMessage returnNewMsg = (ReturnNewMessage) data.getSerializableExtra("SubmitNewMsg");
			if (returnNewMsg != null) {
				if (returnNewMsg.getCode() == 200) {
					showToast(returnNewMsg.getMessage());
					initData(mUserId, "", mHandler);					
				} else if(!TextUtils.isEmpty(returnNewMsg.getMessage())){
			        showToast(returnNewMsg.getMessage());
				}else {
					showToast(String.valueOf(returnNewMsg.getCode()));
				}
			}else {
				showToast(mContext.getString(R.string.net_check));
			}
			
		}
	}
	
	
	private class MessageListTask extends AsyncTask<Object, Integer, NewMessages> {
		 
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected NewMessages doInBackground(Object... param) {
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url = "http://portal.example/cloudapi/mbfront/message/pageMessageVcia.htm";
			try {
				// The stored token is sent as the "tk" parameter together with the page number and
				// the target user id.
				String token =SharedPreferencesUtil.readString("token","");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(mPageNo)));
				nameValuePairs.add(new BasicNameValuePair("targetUserId", mUserId));
				nameValuePairs.add(new BasicNameValuePair("tk", token));
				NewMessages newMessages = (NewMessages) qm.doHttpRequest(url, nameValuePairs, new MessageNewParser(), 2);
				return newMessages;
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any parse, base or I/O failure ends up here, and onPostExecute treats the null as a
			// data error.
			return null;
		}

		@Override
		protected void onPostExecute(NewMessages result) {
			super.onPostExecute(result);
			if (result != null) {
				ArrayList<NewMessageDetail> list = result.getNewMessageDetailList();
				// A non-empty page is appended in DATA_MORE mode and replaces the list otherwise,
				// then the filler row is put back at the end if needed.
				if(list!=null&&result.getNewMessageDetailList().size()>0){
					if (mDataMode == DATA_MORE) {
						mNewMessageList.addAll(result.getNewMessageDetailList());
					} else {
						mNewMessageList.clear();
						mNewMessageList.addAll(result.getNewMessageDetailList());
					}
					addEmptyView();
					mMessageAdapter.setVisible(true);
					mMessageAdapter.notifyDataSetChanged();			
				}else{
					mMessageAdapter.setVisible(true);
					mMessageAdapter.notifyDataSetChanged();
					// An empty "more" page undoes the increment: if page 3 comes back empty,
					// mPageNo returns to 2, so the next pull asks for page 3 again.
					if (mDataMode == DATA_MORE) {
						mPageNo--;
						showToast(mContext.getString(R.string.no_more));
					}else {
						showToast(mContext.getString(R.string.no_data));
					}
				}				
			}else {
				mMessageAdapter.setVisible(true);
				mMessageAdapter.notifyDataSetChanged();
				if (mDataMode==DATA_MORE) {
					mPageNo--;
				}
				showToast(mContext.getString(R.string.data_error));
			}
			// The handler gets a what=0 message after every outcome (data, empty or error).
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public BaseAdapter getAdapter() {
		return mMessageAdapter;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase.Mode mode) {
		// Pulling from the top resets to page 1 and replaces the list; pulling from the end asks
		// for the next page and appends. Any other mode keeps the current page and mode.
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
			mDataMode = DATA_REFRESH;
			mPageNo = 1;
		} else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			mDataMode = DATA_MORE;
			mPageNo++;		
		}
		// A running load is cancelled first, so an older result does not land after the newer
		// request.
		if (newMessageTask != null && newMessageTask.getStatus() == AsyncTask.Status.RUNNING) {
			newMessageTask.cancel(true);
		}
		newMessageTask = new MessageListTask();
		newMessageTask.execute();
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	


	/**
	 * param[0] is either a message id or a reply id; both are sent under the "messageId" key.
	 */
	private class deleteMessageRequest extends AsyncTask<Object, Integer, ReturnNewMessage> {
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ReturnNewMessage doInBackground(Object... param) {
			String messageId = (String) param[0];
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url = "http://portal.example/cloudapi/mbfront/message/removeMessageVcia.xhtm";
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
				if (result.getCode() == 200){
					// Both branches remove rows by the indexes saved when the dialog opened, so
					// the list must not have been reordered in between.
					if (!mIsPReply) {
						if (mNewMessageList != null && mNewMessageList.size() > 0) {
							mNewMessageList.remove(position);
							mMessageAdapter.notifyDataSetChanged();
						}
					}
					if (mIsPReply) {
						// For a reply delete, position comes from the reply list's tag and
						// replyPosition from the long-clicked row.
						NewMessageDetail detail = mNewMessageList.get(position);
						detail.getMessageReplyDetailList().remove(replyPosition);
						mMessageAdapter.notifyDataSetChanged();
					}
					// Reset so that a later delete from onShowSubmit is treated as a whole-message
					// delete.
					mIsPReply = false;
				}else if(!TextUtils.isEmpty(result.getMessage())){
					showToast(result.getMessage());
				}else {
					showToast(result.getCode()+"");
				}
			}else{
				showToast("请求失败");
			}		
		}	
	}
	
    public void showToast(String msg){
    	ToastUtil.showToast(msg, Toast.LENGTH_LONG);
    }
    
    public void showToast(int message){
    	showToast(mContext.getString(message));
    }
    
    // 列表不足一屏时用空项补足高度
    private void addEmptyView() {
		int itemsHeight = getItemsHeight();
		int screenHeight = DisplayUtil.getScreenHeight(mContext);
		if (itemsHeight < screenHeight) {
			mNewMessageList.remove(empty);
			mNewMessageList.add(empty);
			mMessageAdapter.setFooterHeight(screenHeight - itemsHeight);
		}
	}
    
    /**
     * stop() throws IllegalStateException when the player is in a state that cannot stop; that is
     * caught here so the pending timer tick is still removed.
     */
    public void stopCurrentPlaying() {
		try {
			mMediaPlayer.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if( timer != null )
		    mHandler.removeCallbacks(timer);
 	}

 	/**
 	 * Acts as a toggle: a call while audio is playing only stops it. Otherwise the player is
 	 * reset, loaded with the file, prepared synchronously and started, and the countdown begins
 	 * from time.
 	 */
 	public void playAudio(final ActionButtonView actionView,final File soundFile, final int time, final MediaPlayer.OnCompletionListener completionListener) {
		try {
			if (mMediaPlayer.isPlaying() ) {
				stopCurrentPlaying();
			} else {
				if (mMediaPlayer.isPlaying()) {
					stopCurrentPlaying();
				}
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(soundFile.getAbsolutePath());
				mMediaPlayer.setOnCompletionListener(completionListener);
				mMediaPlayer.prepare();
				mMediaPlayer.start(); // 开始播放
				countingTime = time;
				// With time=5 the ticks show 4, 3, 2, 1 and 0, one per second; the sixth tick
				// brings countingTime to -1 and stops re-posting. The view is updated only while
				// its audio path still matches currentPlayingUrl, so setParams must run before
				// playback.
				timer = new Runnable() {
					public void run() {
						--countingTime;
						if (countingTime >= 0) {
							
							switch(playingView.detailType){ //区分留言和回复的音频
					    	case 0: 
					    		if(playingView.getMessageDetail().getAudioPath().equals(currentPlayingUrl))
					    		    playingView.setMediaTime(countingTime);
					    		break;
					    	case 1:
					    		if(playingView.getReplyMessage().getReplyAudioPath().equals(currentPlayingUrl))
					    		    playingView.setMediaTime(countingTime);	
					    		break;
					    	}
							mHandler.postDelayed(this, ONE_SECOND);
						}
					}
				};
				mHandler.postDelayed(timer, ONE_SECOND);
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopCurrentPlaying();
		} catch (IOException ex) {
			ex.printStackTrace();
			stopCurrentPlaying();
		}
	}

	public Boolean isPalying() {
		if (mMediaPlayer.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}

	public String getCurrentAudioUrl(){
		return currentPlayingUrl;
	}
	
	/**
	 * Records which clip URL and button are current; the playback timer compares against these
	 * before updating the view.
	 */
	public void setParams(String url,ActionButtonView view){
		this.currentPlayingUrl =url;
		this.playingView = view;
	}
	public ActionButtonView getCurrentView(){
		return playingView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent list's tag holds the index of the message that owns these replies, and the
		// clicked row's index selects the reply. Setting mIsPReply sends the confirmed delete down
		// the reply branch.
		final MessageReplyDetail detail = (MessageReplyDetail) parent.getItemAtPosition(position);
		this.position = ((Integer)parent.getTag());
		replyPosition = position;
		mIsPReply = true;
		 new AlertDialog.Builder(mContext)
         .setMessage("确定删除这条回复的留言吗？")
         .setNegativeButton("取消", null)
         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
           	  deleteMessageRequest deleteTask = new deleteMessageRequest();
				deleteTask.execute(detail.getMessageReplyId());
             }
         })
         .show();
		return false;
	}
	
}
