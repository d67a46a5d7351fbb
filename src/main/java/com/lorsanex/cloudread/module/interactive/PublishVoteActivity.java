/*
 * Builds a form for a new poll and sends it to the server. The screen starts with three option
 * rows; the user can add or delete rows, pick a title image through another activity, switch
 * between single and multiple choice, and set start and end times, anonymity and a per-user voting
 * interval. The done action runs submitData, which reads every widget, checks the input, fills a
 * Vote and hands it to SubmitTask. That task turns the Vote into form fields plus an image entry,
 * uploads them on a background thread and closes the screen on success. The option rows exist only
 * as children of mLayoutVotes, so their order and count are read from that layout each time.
 */
package com.lorsanex.cloudread.module.interactive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.avatar.OperateChooseActivity;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.TimeUtils;
import com.lorsanex.cloudread.view.DateTimePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PublishVoteActivity extends BaseActivity implements View.OnClickListener{
	private EditText mEtVoteTitle;
	private ImageButton mBtVoteTitlePic;
	private ImageView mImgVoteTitlePic;
	private LinearLayout mLayoutVotes;
	private TextView mBtAddOption;
	private RadioGroup mRgMode;
	private LinearLayout mLayoutMultiple;
	private EditText mEtMinCount;	
	private EditText mEtMaxCount;
	private TextView mBtStartTime;
	private TextView mBtEndTime;
	private ToggleButton mTbAnonymous;
	private Spinner mSpVoteLimit;
	/**
	 * Spinner labels from the vote_limit array; the position chosen here indexes limitItemValues,
	 * so both arrays must keep the same length and order.
	 */
	private String[] mLimitItems ;
	// Per-user vote interval in seconds, indexed by the vote_limit spinner position
	long[] limitItemValues = {0,3600L,6*3600L,12*3600L,24*3600L,48*3600L,Integer.MAX_VALUE};
	/**
	 * The last started upload; submitData cancels it if it is still running before building a new
	 * one.
	 */
	private SubmitTask submitTask;
	/**
	 * Local file path of the chosen title image, set in onActivityResult; it stays null until an
	 * image is picked and is passed into the Vote as is.
	 */
	private String mTitleImgPath;
	private Dialog mDateDialog;
	private DatePicker mDpDate;
	private Toolbar mToolbar;
	private TextView mTvVoteNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_vote);
		initView();
	}

	/**
	 * Binds the views, seeds three option rows, sets the start time to now and the end time to one
	 * day later, and wires the listeners.
	 */
	private void initView(){
		mToolbar = (Toolbar) findViewById(R.id.toolbar_inter);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.text_publish_vote);
		mEtVoteTitle = (EditText) findViewById(R.id.et_vote_title);
		mBtVoteTitlePic = (ImageButton) findViewById(R.id.bt_vote_title_pic);
		mImgVoteTitlePic = (ImageView) findViewById(R.id.iv_vote_title_pic);
		mImgVoteTitlePic.setVisibility(View.GONE);
		mLayoutVotes = (LinearLayout) findViewById(R.id.layout_votes);
		addVoteItemView();
		addVoteItemView();
		addVoteItemView();
		mBtAddOption = (TextView) findViewById(R.id.bt_add_option);
		mRgMode = (RadioGroup) findViewById(R.id.rg_mode);
		mLayoutMultiple = (LinearLayout) findViewById(R.id.layout_multiple);
		mEtMinCount = (EditText) findViewById(R.id.et_vote_multiple_min_count);
		mEtMaxCount = (EditText) findViewById(R.id.et_vote_multiple_max_count);
		mBtStartTime = (TextView) findViewById(R.id.tv_vote_start_time);
		mBtStartTime.setText(TimeUtils.getCurrentDate("yyyy-MM-dd HH:mm"));
		mBtEndTime = (TextView) findViewById(R.id.tv_vote_end_time);
		// 24*60*60*1000L is one day in milliseconds; the sum is handed to TimeUtils as a string.
		mBtEndTime.setText(TimeUtils.getDateTime("yyyy-MM-dd HH:mm", String.valueOf(System.currentTimeMillis()+24*60*60*1000L)));
		mTbAnonymous = (ToggleButton) findViewById(R.id.tb_vote_anonymous);
		mSpVoteLimit = (Spinner) findViewById(R.id.sp_vote_limit);
		mLimitItems = getResources().getStringArray(R.array.vote_limit);
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this,R.layout.view_vote_spinner,mLimitItems);
		spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpVoteLimit.setAdapter(spAdapter);
		mBtVoteTitlePic.setOnClickListener(this);
		mBtAddOption.setOnClickListener(this);
		mBtStartTime.setOnClickListener(this);
		mBtEndTime.setOnClickListener(this);
		mRgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only multiple-choice mode shows the min and max count fields, and submitData
				// reads those fields only in that mode.
				if(R.id.rb_single == mRgMode.getCheckedRadioButtonId()){
					mLayoutMultiple.setVisibility(View.GONE);
				}else if(R.id.rb_multiple == mRgMode.getCheckedRadioButtonId()){
					mLayoutMultiple.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Inflates one option row, appends it to mLayoutVotes and numbers it 1-based from its position
	 * in that layout.
	 */
	private void addVoteItemView(){
		final RelativeLayout editItemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.publish_vote_edit_view, null);
		TextView tvItemNo = (TextView) editItemView.findViewById(R.id.tv_item_no);
		EditText text = (EditText) editItemView.findViewById(R.id.et_vote_item);
		final ImageButton btItemDel = (ImageButton) editItemView.findViewById(R.id.bt_vote_del);
		btItemDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is looked up at click time rather than captured when the row was
				// built, because earlier rows may have been removed since.
				int index = mLayoutVotes.indexOfChild(editItemView);
				mLayoutVotes.removeView(editItemView);
				// Renumber the options that followed the removed one
				if(index < (mLayoutVotes.getChildCount())){
					for(int i = index;i<mLayoutVotes.getChildCount();i++){
							TextView tvItemNo = (TextView) ((RelativeLayout)mLayoutVotes.getChildAt(i)).findViewById(R.id.tv_item_no);
							// Example: removing row 2 of 4 gives index 1; the rows now at
							// positions 1 and 2 are renumbered 2 and 3.
							tvItemNo.setText(String.valueOf(i+1));
					}
				}
			}
		});
		mLayoutVotes.addView(editItemView);
		tvItemNo.setText(String.valueOf((mLayoutVotes.indexOfChild(editItemView)+1)));
		// The count is taken after the row is added, so the first and second rows get hidden
		// delete buttons and every later row a visible one; the list therefore never drops below
		// two rows.
		if(mLayoutVotes.getChildCount()<3) btItemDel.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_operate, menu);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_more).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(true);
        return true;
	}
	
	/**
	 * Up asks for confirmation only when the title has text; otherwise the form is dropped without
	 * asking, whatever the other fields hold.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
        switch (item.getItemId()) {
        case android.R.id.home:
        	if(!TextUtils.isEmpty(mEtVoteTitle.getText())){
				showExitDialog();
			}else{
				finishActivity();
			}
        	break;
        case R.id.action_done:
        	submitData();
        	break;
        default:
        	handled = super.onOptionsItemSelected(item);
        }

        return handled;
	}
	
	@Override
	protected void onPause() {
		closeSoftInput();
		super.onPause();
	}
	
	/**
	 * Hides the keyboard for the focused view; nothing happens when no view has focus or the view
	 * has no window token.
	 */
	private void closeSoftInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		// 20484 matches the request code used when onClick launches OperateChooseActivity; the
		// picked path comes back in the image_path_loc extra.
		if(requestCode == 20484 && responseCode == RESULT_OK && data != null){
			mTitleImgPath = data.getStringExtra("image_path_loc");
			if(!TextUtils.isEmpty(mTitleImgPath)){
				mImgVoteTitlePic.setVisibility(View.VISIBLE);
				// Picasso loads the file while skipping its memory cache and scales it to the
				// screen width; a height of 0 lets Picasso keep the aspect ratio.
				Picasso.with(PublishVoteActivity.this)
				.load(new File(mTitleImgPath)).skipMemoryCache()
				.resize(DisplayUtil.getScreenWidth(PublishVoteActivity.this), 0)
				.into(mImgVoteTitlePic);
			}
		}
	}

	/**
	 * Checks title, options, choice counts and times in that order; the first failing check shows
	 * a toast and returns without sending. A running earlier task is cancelled before any check,
	 * so a rejected form still stops it.
	 */
	private void submitData(){
		if(submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING){
			submitTask.cancel(true);
		}
		Vote vote = new Vote();
		// The title must contain non-whitespace characters, but it is stored untrimmed.
		if(!TextUtils.isEmpty(mEtVoteTitle.getText()) && !TextUtils.isEmpty(mEtVoteTitle.getText().toString().trim())){
			vote.setTitle(mEtVoteTitle.getText().toString());
		}else{
			showToast(R.string.title_no_empty);
			return;
		}
		// Every row must contain non-whitespace text; one blank row rejects the whole form rather
		// than being skipped.
		if(mLayoutVotes.getChildCount() >= 1){
			ArrayList<Vote.VoteOption> voteOptions = new ArrayList<Vote.VoteOption>();
			for(int i = 0;i<mLayoutVotes.getChildCount();i++){
				EditText etVoteItem = (EditText) ((RelativeLayout)mLayoutVotes.getChildAt(i)).findViewById(R.id.et_vote_item);
				if(!TextUtils.isEmpty(etVoteItem.getText()) && !TextUtils.isEmpty(etVoteItem.getText().toString().trim())){
					Vote.VoteOption voteOption = vote.new VoteOption();
					voteOption.setOptionContent(etVoteItem.getText().toString());
					voteOptions.add(voteOption);
				}else{
					showToast(R.string.option_content_no_empty);
					return;
				}
			}
			vote.setVoteOptions(voteOptions);
		}else{
			showToast(R.string.option_limit_prompt);
			return;
		}
		vote.setPicUrl(mTitleImgPath);
		// Stays "0", single choice, when neither radio button is checked.
		String voteMode = "0";
		if(R.id.rb_single == mRgMode.getCheckedRadioButtonId()){
			voteMode = "0";
		}else if(R.id.rb_multiple == mRgMode.getCheckedRadioButtonId()){
			voteMode = "1";
		}
		vote.setVoteMode(voteMode);
		int minCount = 0;
		int maxCount = 0;
		// setMinChoice and setMaxChoice are only called in multiple-choice mode.
		if("1".equals(voteMode)){
			if(!TextUtils.isEmpty(mEtMinCount.getText())){
				try {
					minCount = Integer.parseInt(mEtMinCount.getText().toString());
				} catch (NumberFormatException e) {
					// Text that does not parse, such as a number past int range, becomes
					// Integer.MAX_VALUE so a later check rejects it: a huge min exceeds any max
					// that passed, and a huge max exceeds the row count.
					minCount = Integer.MAX_VALUE;
				}
			}
			if(!TextUtils.isEmpty(mEtMaxCount.getText())){
				try {
					maxCount = Integer.parseInt(mEtMaxCount.getText().toString());
				} catch (NumberFormatException e) {
					maxCount = Integer.MAX_VALUE;
				}
			}
			// Example with four rows: min 2 and max 3 pass; min 0 fails, max 5 fails, and min 3
			// with max 2 fails. An empty max field stays 0, so it fails the min-over-max check.
			if(minCount < 1){
				showToast(R.string.text_min_count_limit);
				return;
			}
			if(maxCount > mLayoutVotes.getChildCount()){
				showToast(R.string.text_max_count_limit);
				return;
			}
			if(minCount > maxCount){
				showToast(R.string.text_multiple_count);
				return;
			}
			vote.setMinChoice(String.valueOf(minCount));
			vote.setMaxChoice(String.valueOf(maxCount));
		}
		
		long startTime = 0l;
		if(!TextUtils.isEmpty(mBtStartTime.getText())){
			// Times are parsed back from the text shown on the two buttons, using the same pattern
			// they were formatted with.
			startTime = TimeUtils.getLongTime(mBtStartTime.getText().toString(), "yyyy-MM-dd HH:mm");
		}else{
			showToast(R.string.vote_start_time_no_empty);
			return;
		}
		long endTime = 0l;
		if(!TextUtils.isEmpty(mBtEndTime.getText())){
			endTime = TimeUtils.getLongTime(mBtEndTime.getText().toString(), "yyyy-MM-dd HH:mm");
		}else{
			showToast(R.string.vote_end_time_no_empty);
			return;
		}
		// Equal times are rejected; the end must be strictly later than the start.
		if(startTime < endTime){
			vote.setStartTime(String.valueOf(startTime));
			vote.setEndTime(String.valueOf(endTime));
		}else{
			showToast(R.string.vote_start_end_time_prompt);
			return;
		}
		// The toggle is inverted into isLogin: checked sends "0", unchecked sends "1".
		if(mTbAnonymous.isChecked()){
			vote.setIsLogin("0");
		}else{
			vote.setIsLogin("1");
		}
		int selectedIndex = mSpVoteLimit.getSelectedItemPosition();
		// Example: spinner position 2 sends 21600, six hours in seconds.
		vote.setUserLimitTime(String.valueOf(limitItemValues[mSpVoteLimit.getSelectedItemPosition()]));
		// A fresh task is built each time because an AsyncTask instance can run only once.
		submitTask = new SubmitTask();
		submitTask.execute(vote);
	}
	
	
	/**
	 * Shows progress, posts the form on a background thread and reports the outcome back on the UI
	 * thread.
	 */
	class SubmitTask extends AsyncTask<Vote, Void, ReturnMessage>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ReturnMessage doInBackground(Vote... params) {
			ReturnMessage rm = null;
			Vote vote = params[0];
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValuePairs = new ArrayList<>();
	        List<NameValuePair> images = new ArrayList<>();
	        try {
				nameValuePairs.add(new BasicNameValuePair("title", vote.getTitle()));
				nameValuePairs.add(new BasicNameValuePair("startTime", vote.getStartTime()));
				nameValuePairs.add(new BasicNameValuePair("endTime", vote.getEndTime()));
				nameValuePairs.add(new BasicNameValuePair("minChoice", vote.getMinChoice()));
				nameValuePairs.add(new BasicNameValuePair("maxChoice", vote.getMaxChoice()));
				nameValuePairs.add(new BasicNameValuePair("type", vote.getVoteMode()));
				nameValuePairs.add(new BasicNameValuePair("isLogin", vote.getIsLogin()));
				nameValuePairs.add(new BasicNameValuePair("isUserLimit", vote.getIsUserLimit()));
				nameValuePairs.add(new BasicNameValuePair("userLimitTime", vote.getUserLimitTime()));
				// Options are sent as one JSON array string of objects with a content key, in row
				// order.
				JSONArray jsonArray = new JSONArray();
				ArrayList<Vote.VoteOption> voteOptions = vote.getVoteOptions();
				if(voteOptions != null && voteOptions.size() >0){
					for(int i = 0;i<voteOptions.size();i++){
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("content", voteOptions.get(i).getOptionContent());
						jsonArray.put(jsonObject);
					}
				}
				nameValuePairs.add(new BasicNameValuePair("options", jsonArray.toString()));
				// The title image path travels in a separate list under imgFile, apart from the
				// text fields.
				images.add(new BasicNameValuePair("imgFile", vote.getPicUrl()));
				// Any exception from building the JSON or from the request leaves rm null, which
				// onPostExecute reports as a failure.
				rm = (ReturnMessage) qm.doUploadRequest("http://publish.example/cloudapi/mbfront/poll/addPoll.xhtm", nameValuePairs, images, new ReturnMessageParser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			super.onPostExecute(result);
			// Progress is dismissed before the result is checked, so every outcome clears it.
			dismissProgress();
			// Success is only the string code "200", and it closes the screen. A non-200 reply
			// shows the server's message, or a generic failure text if the message is empty. A
			// null result also shows the generic failure text.
			if(result != null && "200".equals(result.getCode())){
				showToast(R.string.submit_vote_success);
				finish();
			}else if(result != null && !"200".equals(result.getCode())){
				if(!TextUtils.isEmpty(result.getMessage())){
					showToast(result.getMessage());
				}else{
					showToast(R.string.submit_vote_fail);
				}
			}else{
				showToast(R.string.submit_vote_fail);
			}
		}
		
		
	}

	@Override
	public void onClick(View v) {
		// Handles the four controls registered in initView; each option row's delete button has
		// its own listener.
		switch (v.getId()) {
		case R.id.bt_vote_title_pic:
			Intent addPic = new Intent(this, OperateChooseActivity.class);
			addPic.putExtra("corp_type", 0);
			addPic.putExtra("need_upload", false);
			startActivityForResult(addPic, 20484);
			break;
		case R.id.bt_add_option:
			addVoteItemView();
			break;
		case R.id.tv_vote_start_time:
			// The picker is handed the TextView whose text submitData later parses as the start
			// time.
			new DateTimePicker(this).showDateTimePicker(mBtStartTime);
			break;
		case R.id.tv_vote_end_time:
			new DateTimePicker(this).showDateTimePicker(mBtEndTime);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Confirming leaves through finishActivity and its exit animation; cancelling only dismisses
	 * the dialog.
	 */
	private void showExitDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getResources().getString(R.string.give_up_vote));
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
				finishActivity();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {		
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}
	
	/**
	 * overridePendingTransition is called right after finish() so the closing screen uses
	 * push_bottom_out, with no animation for the screen underneath.
	 */
	private void finishActivity(){
		finish();
		overridePendingTransition(0, R.anim.push_bottom_out);
	}
}
