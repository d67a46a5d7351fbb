/*
 * Adds an exchange button to the link page, shown only when isFrom is 280 and childType is "1".
 * Pressing it opens a dialog with the point cost. Confirming runs ExchangeTask, which posts the
 * activity id and token and then acts on the reply code. On 200 it opens LuckyActivity, on 501 it
 * offers the earn-points page, and on no reply it shows a toast. It relies on the base hook order:
 * initView finds the button before setView changes its visibility.
 */
package com.lorsanex.cloudread.module.news;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.lottery.LuckyActivity;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.parser.ReturnMessageParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *  抽奖活动链接页
 *
 */
public class LotteryLinkActivity extends LinkTextActivity implements View.OnClickListener{
	private TextView mBtActExchange;
	/**
	 * Normalized to "" in initData, so the dialog text never contains "null".
	 */
	private String mNeedPoint = "";
	private String mChildType;
	@Override
	protected void initView() {
		super.initView();
		mBtActExchange = (TextView) findViewById(R.id.bt_act_exchange);
		mBtActExchange.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = this.getIntent();
		mChildType = intent.getStringExtra("childType");
		mNeedPoint = intent.getStringExtra("needPoint");
		if(TextUtils.isEmpty(mNeedPoint)){
			mNeedPoint = "";
		}
	}

	@Override
	protected void setView() {
		super.setView();
		// mIsFrom is already set by the base initData; both conditions must hold, or the button
		// keeps its layout visibility.
		if(280 == mIsFrom && !TextUtils.isEmpty(mChildType) && mChildType.equals("1")){
			mBtActExchange.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_act_exchange:
			showExchangeDialog();
			break;
		}
	}

	private void showExchangeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.str_act_exchange)
				.setMessage(getString(R.string.str_exchange_pre)+mNeedPoint+getString(R.string.str_exchange_after))
				.setPositiveButton(R.string.str_confirm,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Runs on AsyncTask's default executor, not the FULL_TASK_EXECUTOR
								// that the base class uses for its request.
								new ExchangeTask().execute();
							}
				}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	class ExchangeTask extends AsyncTask<Void, Void, ReturnMessage>{

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected ReturnMessage doInBackground(Void... param) {
			ReturnMessage rm =null;
			QuareManager qm =AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try{
				// mNewsId serves as the activity id here, and mToken comes from preferences and
				// may be "".
				nameValuePairs.add(new BasicNameValuePair("activityId", mNewsId));
				nameValuePairs.add(new BasicNameValuePair("tk", mToken));
				rm =(ReturnMessage)qm.doHttpRequest("http://app.example/cloudapi/mbfront/activity/exchange.xhtm", nameValuePairs,new ReturnMessageParser(), 2);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Stays null when the request throws, which onPostExecute treats as a failed exchange.
			return rm;
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			dismissProgress();
			if(result!=null && "200".equals(result.getCode())){
				//跳转到抽奖页
				Intent intent = new Intent(LotteryLinkActivity.this, LuckyActivity.class);
				startActivity(intent);
			}else if(result!=null && "501".equals(result.getCode())){
				//积分不足提示获取积分
				new AlertDialog.Builder(LotteryLinkActivity.this)
					.setTitle(R.string.str_exchange_faild)
					.setMessage(R.string.str_exchange_faild_des)
					.setPositiveButton(R.string.str_confirm,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// No isFrom extra is set, so the points page opens with source
									// 0 and its share item hidden.
									Intent intent = new Intent(LotteryLinkActivity.this,LinkTextActivity.class);
					            	intent.putExtra("title", getString(R.string.str_get_point));
					            	intent.putExtra("url", "http://app.example/client/xinshikongActivity/activityStatic/earnPoints.html");
					            	startActivity(intent);
								}
					}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			}else if(result==null){
				// A non-null reply with any code other than 200 or 501 produces no message at all.
				Toast.makeText(LotteryLinkActivity.this, R.string.str_exchange_faild, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
