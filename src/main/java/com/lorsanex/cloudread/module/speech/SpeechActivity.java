/*
 * Runs one voice dictation session with the iFlytek SDK and passes the recognised text back to the
 * calling activity. Setup registers the SDK, then builds a recognizer and a recognition dialog
 * that share one init listener. The first successful init opens the dialog. Each partial result is
 * merged into an ordered map keyed by its sn field, and the joined text is shown; the last result
 * finishes the activity with that text, while cancel finishes it with result code 0.
 */
package com.lorsanex.cloudread.module.speech;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{
	/**
	 * These are result codes passed to setResult, not request codes; 0 equals
	 * Activity.RESULT_CANCELED, so to the caller a cancel looks the same as pressing back.
	 */
	public static int REQUEST_CODE_CANCEL = 0;
	public static int REQUEST_CODE_SPEECH = 1;
	
	private Boolean m_speeching = false;
	private TextView m_btnCancel;
	private ImageButton m_btnSpeech;
	private TextView m_txtResult;
	private SpeechRecognizer mIat;
	private RecognizerDialog mIatDialog;
	private RecognizerDialogListener mRecognizerDialogListener;
	private InitListener mInitListener;
	private String mEngineType = "cloud";
	private SharedPreferences mSharedPreferences;
	/**
	 * Maps each result's sn field to its text; insertion order decides the order in which segments
	 * are joined for display.
	 */
	private HashMap<String,String> mIatResults = new LinkedHashMap<String,String>();
	private Boolean m_inited = false;
	
	public static String APP_ID = "YOUR_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_speech);
		init();
	}
	
	/**
	 * Order matters: initView supplies the buttons that initListener wires up, and initListener
	 * must create mInitListener before initData passes it to the recognizer and dialog, or they
	 * would receive null.
	 */
	protected void init() {
		initView();
		initListener();
		initData();
	}
	@Override
    public void onResume() {
	    super.onResume();
	    // setParam dereferences mIat, so speech starts only once initialisation has succeeded. onInit
	    // calls startSpeech the first time initialisation succeeds.
	    if(m_inited)
	    {
		    startSpeech();
	    }
    }

	@Override
	public void onDestroy() {
		if(null != mIat){
			mIat.cancel();
			mIat.destroy();
		}
		super.onDestroy();
	}
	
	protected void initView() {
		m_btnSpeech = (ImageButton) findViewById(R.id.btn_speech);
		m_btnCancel = (TextView) findViewById(R.id.btn_cancel);
		m_txtResult = (TextView) findViewById(R.id.txt_content);
	}
	
	protected void initData() {
		SpeechUtility.createUtility(this, "appid" +"="+ APP_ID);
		if(!m_inited){
			mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		}
		// The dialog gets the same init listener, so onInit can fire more than once; the m_inited
		// check keeps speech from starting twice.
		mIatDialog = new RecognizerDialog(this, mInitListener);
		
		mSharedPreferences = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);
	}
	
	protected void initListener() {
		m_btnSpeech.setOnClickListener(this);
		m_btnCancel.setOnClickListener(this);
		mInitListener = new InitListener() {
			@Override
			public void onInit(int code) {
				// A nonzero code only shows a toast and m_inited stays false, so onResume will not
				// start speech either.
				if(code != 0) {
					showToast("初始化失败，错误码："+code);
				}else if(!m_inited){
					m_inited = true;
					startSpeech();
				}
			}
		};
		
		mRecognizerDialogListener = new RecognizerDialogListener(){
			public void onResult(RecognizerResult results, boolean isLast) {
				printResult(results);
				// Intermediate results only refresh the text view; on the last one the displayed
				// text, which already joins every segment, becomes the activity result.
				if(isLast){
					speechResult(m_txtResult.getText().toString());
				}
			}
			public void onError(SpeechError error) {
				showToast("您好像没有说话哦.");
			}
		};
	}
	
	public void startSpeech(){
		// Drops segments from an earlier session so they are not joined into the new text.
		mIatResults.clear();
		setParam();
		mIatDialog.setListener(mRecognizerDialogListener);
		mIatDialog.show();
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			speechCancel();
			break;
		case R.id.btn_speech:
			startSpeech();
			break;
		}
	}

	public boolean onLongClick(View v) {
		switch(v.getId()){
			case R.id.btn_speech:
				mIatResults.clear();
				setParam();
				mIatDialog.setListener(mRecognizerDialogListener);
				mIatDialog.show();
				break;
		}
		return false;
	}
	
	/**
	 * The accumulated text is shown; the activity finishes once the last result callback arrives.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			// The result string is parsed a second time just to read sn; if parsing fails, sn
			// stays null and the text is stored under a null key, replacing any earlier text that
			// also had none.
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A repeated sn overwrites its earlier entry in place: parsed texts hello for sn 1 and
		// world for sn 2, then there for sn 2 again, display as hellothere.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		
		m_txtResult.setText(resultBuffer.toString());
	}
	
	/**
	 * Dismisses the dialog and stops the recognizer before returning the text under the extra key
	 * speechResult with result code 1.
	 */
	private void speechResult(String result){
		if(null != mIatDialog)
		{
			mIatDialog.dismiss();
		}
		
        if(null != mIat){
        	mIat.stopListening();
        }
		
        Intent intent = new Intent();
        intent.putExtra("speechResult", result);
        setResult(REQUEST_CODE_SPEECH, intent);
        finish();
		
	}
	
	private void speechCancel(){
        setResult(REQUEST_CODE_CANCEL);
        finish();
	}
	
	/**
	 * 参数设置
	 */
	public void setParam(){
		mIat.setParameter("params", null);
		
		//设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		//设置返回结果格式
		mIat.setParameter("result_type", "json");
		
		// Every tuning value here is read as a string from the com.iflytek.setting preferences,
		// with the literal shown as the fallback; with nothing stored this gives language zh_cn
		// and accent mandarin, and only the exact value en_us switches to English.
		String language = mSharedPreferences.getString("iat_language_preference", "mandarin");
		if (language.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		}else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", language);
		}
		
		//设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "10000"));
		
		//设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));
		
		//设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));
		
		//设置音频格式和保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter("audio_format","wav");
		// Audio goes to one fixed path under the external storage root, so each session uses the
		// same file name.
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
		mIat.setParameter("asr_dwa", mSharedPreferences.getString("iat_dwa_preference", "1"));
	}
}
