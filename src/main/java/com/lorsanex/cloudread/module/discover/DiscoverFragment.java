/*
 * Discover tab screen: it shows entries for the Xuan screen, the QR code screen, recommended apps,
 * the lottery and games, and opens the matching activity on tap. The Xuan and lottery entries need
 * the stored login flag. When that flag is false, they call showLogin with request code 500 or
 * 506, and onActivityResult reopens the same entry once a result comes back. Each resume refreshes
 * the new-item badge and, for logged-in users, starts GetPointTask, whose result fills the lottery
 * description text.
 */
package com.lorsanex.cloudread.module.discover;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.lottery.LotteryActivity;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.discover.game.GameActivity;
import com.lorsanex.cloudread.module.discover.qrcode.QRCodeActivity;
import com.lorsanex.cloudread.module.discover.xuan.XuanActivity;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener {

	private FragmentActivity mActivity;
	private RelativeLayout mBtBack;
	private TextView mTvTitle;
	private RelativeLayout mLayoutXuan, mLayoutQrcode, mLayoutRecommend,
			mLayoutLottery, mLayoutGame;
	public ImageButton mBtXuanNew;

	private TextView mTvLotteryDes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is cached here and later used as the Intent context in onClick and
		// startGame.
		mActivity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.discover_view, null);
		mBtBack = (RelativeLayout) rootView.findViewById(R.id.left_top_button);
		// The shared header's back button stays in the layout but is hidden on this tab.
		mBtBack.setVisibility(View.INVISIBLE);
		mTvTitle = (TextView) rootView.findViewById(R.id.top_title);
		mTvTitle.setText(R.string.discover_tab);

		mLayoutXuan = (RelativeLayout) rootView.findViewById(R.id.layout_xuan);
		mBtXuanNew = (ImageButton) rootView.findViewById(R.id.bt_xuan_new);
		mLayoutQrcode = (RelativeLayout) rootView
				.findViewById(R.id.layout_mine_qrcode);
		mLayoutRecommend = (RelativeLayout) rootView
				.findViewById(R.id.layout_recommend);
		mLayoutLottery = (RelativeLayout) rootView
				.findViewById(R.id.layout_lottery);
		mLayoutGame = (RelativeLayout) rootView.findViewById(R.id.layout_game);
		mTvLotteryDes = (TextView) rootView.findViewById(R.id.tv_lottery_des);
		mLayoutXuan.setOnClickListener(this);
		mLayoutQrcode.setOnClickListener(this);
		mLayoutRecommend.setOnClickListener(this);
		mLayoutLottery.setOnClickListener(this);
		mLayoutGame.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		boolean loginFlag = SharedPreferencesUtil.readBoolean(
				"loginFlag", false);
		String userId = SharedPreferencesUtil.readString(
				"userId", "");
		// The flag is stored per user by appending the id to the key, so userId "42" reads
		// "isExistNewXwq42". It defaults to true, so the badge shows for a logged-in user until
		// that key is written false.
		boolean isExistNewXwq = SharedPreferencesUtil.readBoolean(
				"isExistNewXwq" + userId, true);
		if (loginFlag && isExistNewXwq) {
			mBtXuanNew.setVisibility(View.VISIBLE);
		} else {
			mBtXuanNew.setVisibility(View.GONE);
		}
		// setData runs on every resume, so the points text is fetched again each time the tab
		// comes back into view.
		setData();
		super.onResume();
	}

	private void setData() {
		boolean loginFlag = SharedPreferencesUtil.readBoolean(
				"loginFlag", false);
		// Logged-out users start no request, so the lottery description keeps whatever text the
		// layout or an earlier result left in it.
		if (loginFlag) {
			GetPointTask getPointTask = new GetPointTask();
			getPointTask.execute();
		}
	}

	class GetPointTask extends AsyncTask<Void, Integer, ReturnMessage> {

		@Override
		protected ReturnMessage doInBackground(Void... params) {
			ReturnMessage newMsg = null;
			try {
				QuareManager qm = AppApplication.getInstance()
						.getQuareManager();
				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userId", SharedPreferencesUtil
						.readString("userId", "")));
				nvps.add(new BasicNameValuePair("userName",
						SharedPreferencesUtil.readString(
								"userName", "")));
				// Any exception is caught below and newMsg stays null, which onPostExecute treats
				// the same as a rejected reply.
				newMsg = (ReturnMessage) qm
						.doHttpRequest(
								"http://api.example/cloudapi/mbfront/userPoints.xhtm",
								nvps, new ReturnMessageParser(),
								2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return newMsg;
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			// Four cases fall back to the default description: a null result, a code other than
			// "200", empty content, or content equal to "-1". Any other content is shown as the
			// point count.
			if (result == null || !"200".equals(result.getCode())
					|| TextUtils.isEmpty(result.getContent())
					|| "-1".equals(result.getContent())) {
				mTvLotteryDes.setText(R.string.sys_lottery_des);
				return;
			}
			mTvLotteryDes.setText("当前积分:" + result.getContent());
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 101 counts. The request code then picks which entry to reopen: 500 was
		// passed by startXuan and 506 by startLottery. Other codes fall through to the base class.
		if (resultCode == 101) {
			if (requestCode == 500) {
				startXuan();
			} else if (requestCode == 506) {
				startLottery();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_xuan:
			startXuan();
			break;
		case R.id.layout_mine_qrcode:
			Intent qr = new Intent(mActivity, QRCodeActivity.class);
			this.startActivity(qr);
			break;
		case R.id.layout_lottery:
			startLottery();
			break;
		case R.id.layout_recommend:
			Intent intentRecommend = new Intent();
			intentRecommend.setClass(mActivity, RecommendActivity.class);
			startActivity(intentRecommend);
			// Pushes the new screen in from the right; the same pair of animations is used by
			// startXuan, startLottery and startGame.
			this.getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		case R.id.layout_game:
			startGame();
			break;

		default:
			break;
		}
	}

	private void startXuan() {
		boolean loginFlag = SharedPreferencesUtil.readBoolean(
				"loginFlag", false);
		if (loginFlag) {
			Intent xuanIntent = new Intent(mActivity, XuanActivity.class);
			startActivity(xuanIntent);
			this.getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		} else {
			// Request code 500 is what onActivityResult matches to call startXuan again after the
			// login result.
			showLogin(this, R.string.xuan_no_login,
					500);
		}
	}

	private void startLottery() {
		boolean loginFlag = SharedPreferencesUtil.readBoolean(
				"loginFlag", false);
		if (loginFlag) {
			Intent lotteryIntent = new Intent(mActivity, LotteryActivity.class);
			startActivity(lotteryIntent);
			this.getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		} else {
			// Request code 506 makes onActivityResult call startLottery again after the login
			// result.
			showLogin(this, R.string.lottery_no_login,
					506);
		}
	}

	private void startGame() {
		Intent intentGame = new Intent();
		intentGame.setClass(mActivity, GameActivity.class);
		startActivity(intentGame);
		this.getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
}
