/*
 * Screen for writing a debate with a title and body, sending it to the server and closing with a
 * slide-out animation. The action bar shows only the done item, and tapping it checks that the
 * trimmed title and content are non-empty before doSubmitDebating checks the network and starts a
 * RequestJob with this activity as its listener. onStartRequest shows a progress indicator and
 * onSuccess or onFail dismisses it, but onSuccess closes the screen only when the parsed code is
 * "0". The up button and the hardware back key share one rule: with both fields empty the screen
 * closes at once, otherwise a dialog asks before the text is discarded.
 */
package com.lorsanex.cloudread.module.interactive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发起辩论
 */
public class PublicationDebatingActivity extends BaseActivity implements RequestListener{
	private Context mContext;
	private EditText mTitleEditText;
	private EditText mContentEditText;
	private android.support.v7.widget.Toolbar mToolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_publication_debating);
		mContext=this;
		initView();
		
	}

	protected void initView() {
		mToolbar=(android.support.v7.widget.Toolbar)findViewById(R.id.toolbar_inter);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.submit_debating_title);
		mTitleEditText=(EditText) findViewById(R.id.edit_title_text);
		// Caps the title at 20 characters, so longer typed or pasted input is cut off; the content
		// field has no limit here.
		mTitleEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20)});
		mContentEditText=(EditText) findViewById(R.id.edit_content_text);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_operate, menu);
		// Hides share and more, leaving done as the only item this menu shows.
		menu.findItem(R.id.action_share).setVisible(false);
		menu.findItem(R.id.action_more).setVisible(false);
		menu.findItem(R.id.action_done).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){//如果是返回按钮
            // Untrimmed text is checked here, so a title of only spaces still counts as input and
            // brings up the confirm dialog, while the done check below trims first.
            if (TextUtils.isEmpty(mTitleEditText.getText().toString())&&TextUtils.isEmpty(mContentEditText.getText().toString())) {
            	finishActivity();
			} else {
				showExitDialog();
			}			
  			  return true;
		} else if (item.getItemId() == R.id.action_done) {// 完成确定
			// Title is checked before content, so at most one toast is shown per tap and nothing
			// is sent until both have non-blank text.
			if (TextUtils.isEmpty(mTitleEditText.getText().toString().trim())) {
				com.lorsanex.cloudread.util.ToastUtil.showToast(R.string.debating_title_empty, Toast.LENGTH_LONG);
				return true;
			}
			if (TextUtils.isEmpty(mContentEditText.getText().toString().trim())) {
				com.lorsanex.cloudread.util.ToastUtil.showToast(R.string.debating_content_empty, Toast.LENGTH_LONG);
				return true;
			}
			doSubmitDebating();
			return true;
		}		
		return super.onOptionsItemSelected(item);
	
	}

	@Override
	protected void onPause() {
		// Hides the soft keyboard whenever the screen pauses, which includes the pause that
		// follows finish().
		closeSoftInput();
		super.onPause();
	}

	private void closeSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
		// getCurrentFocus() is null when no view has focus, and a focused view's window token is
		// null while it is detached, so both are checked before hiding.
		if (null != imm && imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
	}
	 private void finishActivity() {
	 finish();
		// Must follow finish(): an enter animation of 0 leaves the screen underneath still, while
		// this one slides out with push_bottom_out.
		overridePendingTransition(0, R.anim.push_bottom_out);

	 }
	 //显示退出提示框  
		private void showExitDialog() {  
		    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);  
		    dialog.setMessage(mContext.getResources().getString(R.string.give_up_debating));  
		    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {  
		        	finishActivity();
		        }  
		    });  
		  
		    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		  
		        @Override  
		        public void onClick(DialogInterface dialog, int which) {  
		            dialog.dismiss();  
		        }  
		    });  
		    // The dialog returned by create() is discarded; show() builds and shows its own.
		    dialog.create();  
		    dialog.show();  
		}  
		@Override  
		public boolean onKeyDown(int keyCode, KeyEvent event) {  
			boolean returnValue;
		    if (keyCode == KeyEvent.KEYCODE_BACK) {  
		        if (TextUtils.isEmpty(mTitleEditText.getText().toString())&&TextUtils.isEmpty(mContentEditText.getText().toString())) {
		        	finishActivity(); 
				} else {
					showExitDialog(); 
				}			
		        // Consuming the back key stops the default finish, so closing always goes through
		        // the empty check or the dialog.
		        returnValue=true;
		    } else {  
		        returnValue=super.onKeyDown(keyCode, event);  
		    }
		    return returnValue;  
		}
		@Override
		public void onStartRequest(RequestJob requestJob) {
			showProgress();			
		}
		@Override
		public void onSuccess(RequestJob requestJob) {
			// The parser's result is cast to SubmitDebatingMessage; any code other than "0" shows
			// the fail toast and keeps the typed text so the user can send again.
			String result = ((SubmitDebatingMessage) requestJob.getBaseType()).getCode();
			if ("0".equals(result)) {
				com.lorsanex.cloudread.util.ToastUtil.showToast(R.string.submit_debating_success, Toast.LENGTH_LONG);
				finishActivity();
			} else {
				com.lorsanex.cloudread.util.ToastUtil.showToast(R.string.submit_debating_fail, Toast.LENGTH_LONG);
			}
			dismissProgress();
		}  
		@Override
		public void onFail(RequestJob requestJob) {
			// A failed request only removes the progress indicator, with no toast, and the fields
			// keep their text.
			dismissProgress();			
		}
		private void doSubmitDebating() {
			// Without a network no RequestJob is made, so no listener callback runs and no
			// progress is shown.
			if (!NetStateConect.hasNetWorkConection(mContext)) {
				com.lorsanex.cloudread.util.ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
			}else {
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    // userId comes from shared preferences with "" as its default, and title and
			    // content are sent trimmed, matching the checks that let the submit through.
			    nameValuePairs.add(new BasicNameValuePair("userId",SharedPreferencesUtil.readString("userId", "")));
			    nameValuePairs.add(new BasicNameValuePair("title",mTitleEditText.getText().toString().trim()));
			    nameValuePairs.add(new BasicNameValuePair("content",mContentEditText.getText().toString().trim()));
				RequestJob requestJob = new RequestJob("http://api.example/cloudapi/mbfront/addDebate.xhtm",
						nameValuePairs, new SubmitDebatingParser(), 1);
				requestJob.setRequestListener(this);
				requestJob.doRequest();
			}
		}
}
