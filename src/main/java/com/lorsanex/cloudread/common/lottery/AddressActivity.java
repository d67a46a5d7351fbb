/*
 * Lets the user view and edit a delivery address of four fields: name, mobile, address text and
 * zip code. On create, a background task loads the saved address into the four TextViews. Tapping
 * a field row opens one shared EditInfoDialog, whose onEditDone callback writes the accepted text
 * back and marks the form as changed. The done action, or the save and commit buttons in the quit
 * dialog, send all four fields and an optional record id on a second background task. When the
 * "from" extra is "1", a confirmation step comes before the submit, and a response code of "200"
 * closes the screen.
 */
package com.lorsanex.cloudread.common.lottery;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.me.myInfo.EditInfoDialog;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddressActivity extends BaseActivity implements View.OnClickListener, EditInfoDialog.OnEditDoneListener{
	private Toolbar mToolbar;
	private LinearLayout mLayName;
	private TextView mTvName;
	private LinearLayout mLayPhone;
	private TextView mTvPhone;
	private LinearLayout mLayContent;
	private TextView mTvContent;
	private LinearLayout mLayCode;
	private TextView mTvCode;
	/**
	 * The latest load task; getData cancels it if it is still running before starting a new one.
	 */
	private GetAddressTask getAddressTask;
	/**
	 * The address as returned by a successful load; onEditDone compares edits against it. It stays
	 * null if the load failed or returned a code other than "200".
	 */
	private AddressInfo mAddressInfo;
	private EditInfoDialog mEditInfoDialog;
	/**
	 * The "from" intent extra; the value "1" routes every save through the confirmation dialog
	 * first.
	 */
	private String mFrom;
	/**
	 * The optional "recordId" extra, added to the save request only when it is non-empty.
	 */
	private String mRecordId;
	private SubmitTask submitTask;
	/**
	 * Built on first use by showQuitDialog and reused after that; the button fields below are only
	 * assigned at that point.
	 */
	private Dialog mQuitDialog;
	private TextView mTvMessage;
	private Button mBtSaveOk;
	private Button mBtCommitOk;
	private Button mBtReturnBack;
	private Button mBtQuit;
	private boolean mOnlyRead=false;
	/**
	 * Becomes true once an accepted edit differs from the loaded value, or once any edit is
	 * accepted when nothing was loaded. It is never reset, and it decides whether leaving asks to
	 * save.
	 */
	private boolean mHasChanged=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		Intent intent=getIntent();
		mFrom=intent.getStringExtra("from");
		mRecordId=intent.getStringExtra("recordId");
		// initView binds the TextViews that setdata and onEditDone write to, so it runs before the
		// load is started.
		initView();
		// One dialog instance serves all four fields; onClick passes the field type on each show
		// call.
		mEditInfoDialog=new EditInfoDialog(this);
		getData();
	}
	private void initView() {
		mToolbar=(Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.text_edit_address);
		mLayName=(LinearLayout) findViewById(R.id.layout_address_name);
		mTvName=(TextView) findViewById(R.id.address_name);
		mLayPhone=(LinearLayout) findViewById(R.id.layout_address_phone);
		mTvPhone=(TextView) findViewById(R.id.address_phone);
		mLayContent=(LinearLayout) findViewById(R.id.layout_address_content);
		mTvContent=(TextView) findViewById(R.id.address_content);
		mLayCode=(LinearLayout) findViewById(R.id.layout_address_code);
		mTvCode=(TextView) findViewById(R.id.address_code);
		mLayName.setOnClickListener(this);
		mLayPhone.setOnClickListener(this);
		mLayContent.setOnClickListener(this);
		mLayCode.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_done, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case android.R.id.home:
			quit();
			break;
		case R.id.action_done:
			// Closes a quit dialog that is still showing before the confirmation opens or the
			// submit starts.
			if(mQuitDialog!=null){
				mQuitDialog.dismiss();
			}
			// With from "1", the submit waits for the commit button of the confirmation dialog;
			// otherwise it starts at once.
			if("1".equals(mFrom)){
				showQuitDialog(TYPE_CONFIRM_QUIT, getString(R.string.text_quit_confirm_prompt));
			}else{
				submitData();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	// Button sets shown by the quit dialog
	private static final int TYPE_SAVE_QUIT=0x7;
	private static final int TYPE_BACK_QUIT=0x8;
	private static final int TYPE_CONFIRM_QUIT=0x9;
	/**
	 * Up arrow path: unsaved edits open the save-or-discard dialog, and with no edits the activity
	 * simply finishes.
	 */
	private void quit() {
		if(mHasChanged){
			showQuitDialog(TYPE_SAVE_QUIT, getString(R.string.text_quit_save_prompt));
		}else{
			finish();
		}
	}
	/**
	 * Builds the dialog once, then on each call only replaces the message and makes two of the
	 * four buttons visible. TYPE_SAVE_QUIT shows save and quit-without-saving, TYPE_BACK_QUIT
	 * shows back and quit, and TYPE_CONFIRM_QUIT shows commit and back. Any other type keeps the
	 * visibility left by the previous call.
	 */
	private void showQuitDialog(int quitType, String message) {
		if(mQuitDialog==null){
			mQuitDialog=new Dialog(this, R.style.dialog_no_title);
			mQuitDialog.setContentView(R.layout.quit_save_view);
			// The window is centered, spans the full width and is as tall as its content.
			WindowManager.LayoutParams lp=mQuitDialog.getWindow().getAttributes();
			lp.gravity=Gravity.CENTER;
			lp.width=WindowManager.LayoutParams.MATCH_PARENT;
			lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
			mQuitDialog.getWindow().setAttributes(lp);
			mQuitDialog.setCanceledOnTouchOutside(true);
			mTvMessage=(TextView) mQuitDialog.findViewById(R.id.tv_message);
			mBtSaveOk=(Button) mQuitDialog.findViewById(R.id.bt_save_ok);
			mBtCommitOk=(Button) mQuitDialog.findViewById(R.id.bt_commit_ok);
			mBtReturnBack=(Button) mQuitDialog.findViewById(R.id.bt_return_back);
			mBtQuit=(Button) mQuitDialog.findViewById(R.id.bt_no_save_quit);
			mBtSaveOk.setOnClickListener(this);
			mBtCommitOk.setOnClickListener(this);
			mBtReturnBack.setOnClickListener(this);
			mBtQuit.setOnClickListener(this);
		}
		mTvMessage.setText(message);
		if(TYPE_SAVE_QUIT==quitType){
			mBtReturnBack.setVisibility(View.GONE);
			mBtCommitOk.setVisibility(View.GONE);
			mBtSaveOk.setVisibility(View.VISIBLE);
			mBtQuit.setVisibility(View.VISIBLE);
		}else if(TYPE_BACK_QUIT==quitType){
			mBtSaveOk.setVisibility(View.GONE);
			mBtCommitOk.setVisibility(View.GONE);
			mBtReturnBack.setVisibility(View.VISIBLE);
			mBtQuit.setVisibility(View.VISIBLE);
		}else if(TYPE_CONFIRM_QUIT==quitType){
			mBtQuit.setVisibility(View.GONE);
			mBtSaveOk.setVisibility(View.GONE);
			mBtCommitOk.setVisibility(View.VISIBLE);
			mBtReturnBack.setVisibility(View.VISIBLE);
		}
		mQuitDialog.show();
	}
	/**
	 * Stores the address for change tracking and fills only the fields that came back non-empty,
	 * so a blank server value leaves that TextView as it was.
	 */
	public void setdata(AddressInfo addressInfo) {
		mAddressInfo=addressInfo;
		if(addressInfo!=null){
			if(!TextUtils.isEmpty(addressInfo.getUserName())){
				mTvName.setText(addressInfo.getUserName());
			}
			if(!TextUtils.isEmpty(addressInfo.getMobile())){
				mTvPhone.setText(addressInfo.getMobile());
			}
			if(!TextUtils.isEmpty(addressInfo.getAddress())){
				mTvContent.setText(addressInfo.getAddress());
			}
			if(!TextUtils.isEmpty(addressInfo.getZipCode())){
				mTvCode.setText(addressInfo.getZipCode());
			}
		}
	}
	private void getData() {
		// Only one load runs at a time: a task that is still running is cancelled before it is
		// replaced.
		if(getAddressTask!=null && getAddressTask.getStatus()==AsyncTask.Status.RUNNING){
			getAddressTask.cancel(true);
		}
		getAddressTask=new GetAddressTask();
		getAddressTask.execute();
	}
	class GetAddressTask extends AsyncTask<Void, Void, AddressInfo>{
		@Override
		protected AddressInfo doInBackground(Void... params) {
			AddressInfo addressInfo=null;
			QuareManager qm=AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			try {
				// The userId comes from shared preferences and defaults to an empty string when
				// none is saved.
				nameValuePairs.add(new BasicNameValuePair("userId", SharedPreferencesUtil.readString("userId", "")));
				addressInfo=(AddressInfo) qm.doHttpRequest("http://server.example/cloudapi/mbfront/userAddress.xhtm", nameValuePairs, new AddressInfoParser(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return addressInfo;
		}
		
		@Override
		protected void onPostExecute(AddressInfo result) {
			// A code other than "200" shows nothing and skips setdata, so mAddressInfo stays null
			// and any later edit counts as a change.
			if(result==null){
				showToast(R.string.load_failed);
			}else if("200".equals(result.getCode())){
				setdata(result);
			}
		}
	}
	private void submitData() {
		// All four TextViews must be non-empty before anything is sent; if one is empty, a prompt
		// toast is shown instead.
		if(!TextUtils.isEmpty(mTvName.getText()) && !TextUtils.isEmpty(mTvPhone.getText()) && !TextUtils.isEmpty(mTvContent.getText()) && !TextUtils.isEmpty(mTvCode.getText())){
			if(submitTask!=null && submitTask.getStatus()==AsyncTask.Status.RUNNING){
				submitTask.cancel(true);
			}
			submitTask=new SubmitTask();
			submitTask.execute();
		}else{
			showToast(R.string.text_address_prompt);
		}
	}
	class SubmitTask extends AsyncTask<Void, Void, ReturnMessage>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paired with dismissProgress at the start of onPostExecute.
			showProgress();
		}
		@Override
		protected ReturnMessage doInBackground(Void... params) {
			ReturnMessage rm=null;
			QuareManager qm=AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			try {
				nameValuePairs.add(new BasicNameValuePair("userId", SharedPreferencesUtil.readString("userId", "")));
				// The values are read from the TextViews, which hold either the loaded values or
				// the latest accepted edits.
				nameValuePairs.add(new BasicNameValuePair("userName", mTvName.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("mobile", mTvPhone.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("address", mTvContent.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("zipCode", mTvCode.getText().toString()));
				if(!TextUtils.isEmpty(mRecordId)){
					nameValuePairs.add(new BasicNameValuePair("recordId", mRecordId));
				}
				rm=(ReturnMessage) qm.doHttpRequest("http://server.example/cloudapi/mbfront/saveAddress.xhtm", nameValuePairs, new  ReturnMessageParser(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rm;
		}
		
		@Override
		protected void onPostExecute(ReturnMessage result) {
			dismissProgress();
			if(result==null){
				showToast(R.string.text_commit_faild);
			}else{
				// Result code 505 is set whenever the server answered, whatever code it returned.
				setResult(505);
				// Code "200" shows a success toast and finishes. Another code with a message shows
				// that message in the back-or-quit dialog, so the user can correct the form or
				// leave. Another code with an empty message shows nothing.
				if(result!=null && "200".equals(result.getCode())){
					showToast(R.string.text_edit_success);
					finish();
				}else if(result!=null && !"200".equals(result.getCode()) && !TextUtils.isEmpty(result.getMessage())){
					showQuitDialog(TYPE_BACK_QUIT, result.getMessage());
				}
			}
		}
	}
	/**
	 * Serves two kinds of view. The four field rows open the edit dialog with the field's current
	 * text, title and prompt. The four quit-dialog buttons decide whether to submit, stay or
	 * leave.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_address_name:
			mEditInfoDialog.show(EditInfoDialog.TYPE_ADDRESS_NAME, mOnlyRead,mTvName.getText(), R.string.text_edit_address_name, R.string.text_edit_address_name_prompt, this);
			break;
		case R.id.layout_address_phone:
			mEditInfoDialog.show(EditInfoDialog.TYPE_ADDRESS_PHONE, mOnlyRead,mTvPhone.getText(), R.string.text_edit_address_phone, R.string.text_edit_address_phone_prompt, this);
			break;
		case R.id.layout_address_content:
			mEditInfoDialog.show(EditInfoDialog.TYPE_ADDRESS_CONTENT,mOnlyRead, mTvContent.getText(), R.string.text_edit_address_content, R.string.text_edit_address_content_prompt, this);
			break;
		case R.id.layout_address_code:
			mEditInfoDialog.show(EditInfoDialog.TYPE_ADDRESS_CODE, mOnlyRead,mTvCode.getText(), R.string.text_edit_address_postal_code, R.string.text_edit_address_postal_prompt, this);
			break;
		// Save in the save-or-discard dialog takes the same path as the done action, including the
		// extra confirmation for from "1".
		case R.id.bt_save_ok:
			if(mQuitDialog!=null){
				mQuitDialog.dismiss();
			}
			if("1".equals(mFrom)){
				showQuitDialog(TYPE_CONFIRM_QUIT, getString(R.string.text_quit_confirm_prompt));
			}else{
				submitData();
			}
			break;
		// Commit in the confirmation dialog submits without asking again.
		case R.id.bt_commit_ok:
			if(mQuitDialog!=null){
				mQuitDialog.dismiss();
			}
			submitData();
			break;
		// Back only closes the dialog and keeps the user on the form.
		case R.id.bt_return_back:
			if(mQuitDialog!=null){
				mQuitDialog.dismiss();
			}
			break;
		// Quit-without-saving discards the edits and closes the activity.
		case R.id.bt_no_save_quit:
			if(mQuitDialog!=null){
				mQuitDialog.dismiss();
			}
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Accepts the text only when the type is one of the four address types and its length is
	 * within that field's EditInfoDialog maximum. Otherwise it shows a tips toast and returns
	 * false. Example: a name edit equal to the loaded user name updates the TextView but leaves
	 * mHasChanged false. A different name sets it true, and later edits that match the loaded
	 * values cannot clear it.
	 */
	@Override
	public boolean onEditDone(int editType, String etContent) {
		boolean hasDone=true;
		if(editType==EditInfoDialog.TYPE_ADDRESS_NAME && etContent.length()<=EditInfoDialog.ADDRESS_NAME_MAX){
			mTvName.setText(etContent);
			if(!mHasChanged){
				// Checked only while nothing has changed yet, so one differing field is enough to
				// keep the flag set.
				mHasChanged=mAddressInfo==null || !etContent.equals(mAddressInfo.getUserName());
			}
		}else if(editType==EditInfoDialog.TYPE_ADDRESS_PHONE && etContent.length()<=EditInfoDialog.ADDRESS_PHONE_MAX){
			mTvPhone.setText(etContent);
			if(!mHasChanged){
				mHasChanged=mAddressInfo==null || !etContent.equals(mAddressInfo.getMobile());
			}
		}else if(editType==EditInfoDialog.TYPE_ADDRESS_CONTENT && etContent.length()<=EditInfoDialog.ADDRESS_CONTENT_MAX){
			mTvContent.setText(etContent);
			if(!mHasChanged){
				mHasChanged=mAddressInfo==null || !etContent.equals(mAddressInfo.getAddress());
			}
		}else if(editType==EditInfoDialog.TYPE_ADDRESS_CODE && etContent.length()<=EditInfoDialog.ADDRESS_POSTAL_MAX){
			mTvCode.setText(etContent);
			if(!mHasChanged){
				mHasChanged=mAddressInfo==null || !etContent.equals(mAddressInfo.getZipCode());
			}
		}else{
			showToast(getString(R.string.text_edit_tips));
			hasDone=false;
		}
		return hasDone;
	}
}
