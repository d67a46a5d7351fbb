/*
 * A dialog pinned near the bottom of the screen for writing either a reply to an existing message
 * or a new message to a target user, with text, a voice clip, or both, and for uploading it. The
 * mode icon swaps the text field for a RecordButton; a finished recording fills audioFile and
 * hasVoice and shows the voice strip, which offers to delete the clip when tapped. The commit
 * button starts replyMessageRequest, which posts the form fields and optional audio path off the
 * UI thread and reads code and message from the JSON reply. A parsed reply is stored as the
 * "SubmitNewMsg" extra for getResultData and the dialog dismisses itself; a failure shows a toast
 * and leaves the dialog open. The constructor shows the dialog itself, so callers do not call
 * show().
 */
package com.lorsanex.cloudread.module.onlinemessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.HttpClientUtils;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.LogUtils;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageSubmitDialog extends Dialog{

    private static final int MAX_NUM = 300;

    private Activity mActivity;

    private Intent mData;

    /**
     * Unboxed by every if(reply) test, so passing null makes initView throw a
     * NullPointerException; true targets the reply endpoint and hides the secure checkbox.
     */
    private Boolean reply;

    private InputMethodManager im;

    /**
     * The secure value sent in new-message mode: 1 when the checkbox is ticked, 0 otherwise, set
     * on the background thread just before the fields are built.
     */
    private int status ;
    
    private String messageId;
    private String targetUserId;
    private RecordButton speakButton;
    /**
     * Set only by the finished-record listener and set to null by the delete confirmation; after a
     * successful send the file is deleted but this field keeps the path.
     */
    private File audioFile;
    /**
     * Whole seconds as a string, rounded up by RecordButton, sent as audioDuration alongside the
     * file.
     */
    private String audioDuration;
    private EditText et_write;

    private RelativeLayout voice;

    /**
     * True while the record button is shown in place of the text field; it picks which way the
     * mode icon switches.
     */
    private boolean isRecord = false;
    
    /**
     * Must be true for the audio to be attached to the upload, not just audioFile being non-null.
     */
    private boolean hasVoice = false;
    private CheckBox secure;
    
    private ImageView mSwitchMode;


    public NewMessageSubmitDialog(Activity activity,String messageId,String targetUserId, Boolean reply){
        super(activity, R.style.submit_comment);
        mActivity=activity;
        this.messageId=messageId;
        this.targetUserId=targetUserId;
        im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.reply = reply;
        initView();
        showView();
    }
    private void initView(){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        setContentView(R.layout.newmsg_write_pop);
        params.x = 0;
        // Places the window so its top sits the comment_submit dimension above the screen bottom,
        // full width and as tall as its content.
        params.y = DisplayUtil.getScreenHeight(mActivity) - mActivity.getResources().getDimensionPixelOffset(R.dimen.comment_submit);
        params.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        params.height= android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        
        // Resizing instead of panning keeps the commit row visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Button bt_commit=(Button) findViewById(R.id.bt_commit_msg);
        et_write=(EditText)findViewById(R.id.et_write_msg);
        showSoftInput();
        TextView secure_tip = (TextView) findViewById(R.id.tv_secure_msg);
        secure = (CheckBox) findViewById(R.id.cb_write_secure);
        mSwitchMode = (ImageView) findViewById(R.id.iv_switch);
        voice = (RelativeLayout) findViewById(R.id.recorded_view);
        speakButton = (RecordButton) findViewById(R.id.record_button);//录音按钮
        if(reply){
        	secure.setVisibility(View.GONE);
        	secure_tip.setVisibility(View.GONE);
        }else{
        	secure.setVisibility(View.VISIBLE);
        	secure_tip.setVisibility(View.VISIBLE);
        }
        // Caps typing at MAX_NUM characters, so the length check in the commit handler rejects
        // text only if more than 300 characters get in by another route.
        et_write.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_NUM) });
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(et_write.length()<=MAX_NUM){
                    String content=et_write.getText().toString().trim();
                    
                    // Text is trimmed first, so whitespace alone counts as empty; an empty text is
                    // still sent when a recording exists.
                    if(TextUtils.isEmpty(content)&&audioFile==null){
                        showToast("内容不能为空");
                    }else{                        
                        replyMessageRequest replyTask = new replyMessageRequest();                        
                        replyTask.execute(content);
                        // The keyboard is hidden right after the task starts; the dialog stays
                        // open until onPostExecute decides.
                        closeInput();
                    }
                }else{
                    showToast(mActivity.getString(R.string.comment_submit_tips)+MAX_NUM);                
                }

            }
        });
        mSwitchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between text mode (keyboard shown) and record mode (keyboard
                // hidden), updating the icon to match.
                if (isRecord) {
                    speakButton.setVisibility(View.GONE);
                    et_write.setVisibility(View.VISIBLE); 
                    showSoftInput();
                    isRecord = false;
                    mSwitchMode.setImageResource(R.drawable.chatting_setmode_msg);
                } else {
                    speakButton.setVisibility(View.VISIBLE); // 显示录音按钮
                    et_write.setVisibility(View.GONE);
                    closeInput();
                    mSwitchMode.setImageResource(R.drawable.chatting_setmode_voice_btn);

                    isRecord = true;
                }
            }
        });
        // RecordButton builds its file name from this path once, so every recording in this dialog
        // writes to the same file on external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        speakButton.setSavePath(path);
        speakButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, int duration) {
                LogUtils.i("RECORD!!! finished!!!!!!!!!! save to " + audioPath);
                // On success the view returns to text mode and the voice strip appears; a null
                // path only gets a toast and changes no state.
                if (audioPath != null) {
                    audioFile = new File(audioPath);
                    audioDuration = String.valueOf(duration);
                    speakButton.setVisibility(View.GONE);
                    et_write.setVisibility(View.VISIBLE);
                    showSoftInput();
                    
                    isRecord = false;
                    hasVoice = true;
                    mSwitchMode.setImageResource(R.drawable.chatting_setmode_msg);
                    voice.setVisibility(View.VISIBLE);
                } else {
                    showToast("录音失败，请重新录");
                }
            }
        });
        speakButton.setOnStartdRecordListenerr(new RecordButton.OnStartdRecordListener() {
            @Override
            public void onStartRecord() {
                // Only hasVoice and the strip are reset here; audioFile keeps its old path until
                // the new recording finishes.
                if(hasVoice){
                    voice.setVisibility(View.GONE);
                    hasVoice = false;
                    showToast("重新录音自动删除上一条！");
                }
            }
        });
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps on the strip do nothing unless a clip is held.
                if(hasVoice){
                    new AlertDialog.Builder(mActivity).setMessage("确定删除这条语音吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting removes the file from storage and clears hasVoice and
                            // audioFile so it is not uploaded.
                            if (audioFile.exists()) {
                                audioFile.delete();
                            }
                            audioFile = null;
                            voice.setVisibility(View.GONE);
                            hasVoice = false;
                        }
                    }).show();
                }
            }
        });
    }

    private void showView() {
        show();
    }

    /**
     * Runs the upload; onPreExecute and onPostExecute show and hide the shared progress view on
     * the UI thread, and a null result from doInBackground means any exception was caught.
     */
    private class replyMessageRequest extends AsyncTask<Object, Integer, ReturnNewMessage>{
        private String content="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CustomLoadView.getInstance(mActivity).showProgress();
        }

        @Override
        protected ReturnNewMessage doInBackground(Object... params) {
        	// The only parameter is the trimmed text passed by the commit button.
        	content = (String) params[0];
            AppApplication.getInstance().getQuareManager();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            List<NameValuePair> audioValueParams = new ArrayList<NameValuePair>();
            HttpClientUtils clientUtils = new HttpClientUtils();
            ReturnNewMessage message = new ReturnNewMessage();
            String url;
            // Replies send messageId and answerContent; new messages send targetUserId, content
            // and secure to a different endpoint.
            if(reply){
                url = "http://messages.example/cloudapi/mbfront/message/replyMessageVcia.xhtm";
                try {
                    nameValuePairs.add(new BasicNameValuePair("messageId",messageId));
                    nameValuePairs.add(new BasicNameValuePair("answerContent",content));
                    // The file goes in its own list of path pairs so imgUpload can send it as a
                    // file part, while the duration travels with the text fields.
                    if(hasVoice &&audioFile!=null){
                        audioValueParams.add(new BasicNameValuePair("audioFile",audioFile.getAbsolutePath()));
                        nameValuePairs.add(new BasicNameValuePair("audioDuration",audioDuration));
                    }
                    // The response must be JSON with an int code and a string message, or
                    // JSONException drops to the null return.
                    String result = clientUtils.imgUpload(url,nameValuePairs, audioValueParams);
                    JSONObject jsonObject = new JSONObject(result);
                    message.setCode(jsonObject.getInt("code"));
                    message.setMessage(jsonObject.getString("message"));
                    return message;
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (BaseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                url = "http://messages.example/cloudapi/mbfront/message/createMessageCheckVcia.xhtm";
                if(secure.isChecked()){                    
                    status=1;
                }else{
                    status=0;
                }
                try {
                    nameValuePairs.add(new BasicNameValuePair("targetUserId",targetUserId));
                    nameValuePairs.add(new BasicNameValuePair("content",content));
                    // An audio-only new message is always sent as secure 1, ignoring the checkbox;
                    // for example, empty text with a recording sends 1 even if unticked, while
                    // text plus recording sends the checkbox value.
                    if(audioFile!=null&&content.isEmpty()){
                        nameValuePairs.add(new BasicNameValuePair("secure",String.valueOf(1)));
                    }else{
                        nameValuePairs.add(new BasicNameValuePair("secure",String.valueOf(status)));
                    }
                    if(hasVoice&&audioFile!=null){
                        audioValueParams.add(new BasicNameValuePair("audioFile",audioFile.getAbsolutePath()));
                        nameValuePairs.add(new BasicNameValuePair("audioDuration",audioDuration));
                    }
                    String result = clientUtils.imgUpload(url,nameValuePairs, audioValueParams);
                    JSONObject jsonObject = new JSONObject(result);
                    message.setCode(jsonObject.getInt("code"));
                    message.setMessage(jsonObject.getString("message"));
                    return message;
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (BaseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
            // Reached only after one of the caught exceptions, which makes onPostExecute show the
            // failure toast.
            return null;
        }

        @Override
        protected void onPostExecute(ReturnNewMessage result) {
            super.onPostExecute(result);
            CustomLoadView.getInstance(mActivity).dismissProgress();
            // Any parsed reply counts, whatever its code; the caller reads code and message from
            // the "SubmitNewMsg" extra.
            if(result!=null){
                // The recording is deleted once sent; a failed attempt keeps it for a retry.
                if (audioFile != null && audioFile.exists()) {
                    audioFile.delete();
                }
                Intent data = new Intent();
                data.putExtra("SubmitNewMsg", result);
                // Stored before dismiss so a dismiss listener can already read it through
                // getResultData.
                setResultData(data);
                dismiss();
            }else{
                showToast(mActivity.getString(R.string.comment_submit_failed)+mActivity.getString(R.string.net_check));
            }
            
        }

    }
    
    public void showSoftInput() {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why mode
        // switches and submit call closeInput.
        if(im!=null){
            im.showSoftInput(et_write, InputMethodManager.SHOW_FORCED);
        }
    }
    public void closeSoftInput() {  
        if(im!=null){
            // Toggling flips the keyboard state, so this shows it if it was hidden; closeInput
            // hides it unconditionally.
            im.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
        }
    } 
    public void closeInput(){
        if(im!=null){
            // Uses the text field's window token; it works only while the field is attached to the
            // dialog window.
            im.hideSoftInputFromWindow(et_write.getWindowToken(), 0);
        }
    }

    public void setResultData(Intent data) {
        mData = data;
    }

    public Intent getResultData() {
        // Null until an upload has succeeded.
        return mData;
    }
    
    public File getUpLoadFile(){
        // May be null, or point to a file already deleted after a successful send.
        return audioFile;
    }
    
    public void showToast(String description){
        ToastUtil.showToast(description, Toast.LENGTH_LONG);
    }


}
