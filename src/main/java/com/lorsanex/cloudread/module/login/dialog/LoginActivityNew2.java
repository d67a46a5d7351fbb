package com.lorsanex.cloudread.module.login.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.SectionPage;
import com.lorsanex.cloudread.module.login.sundries.LoginMessage;
import com.lorsanex.cloudread.module.login.sundries.LoginMessageParser;
import com.lorsanex.cloudread.module.oauthlogin.QQOauthLogin;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Account and password login. The account and password are posted to the login endpoint; a
 * LoginMessage with code "200" is stored (saveLoginInfo) and the screen closes with result 101
 * through BaseLoginActivity's handler. Register opens RegisterActivityNew2, whose result 111 fills
 * in the form and logs in. QQ login goes through BaseLoginActivity.oauthLogin.
 */
public class LoginActivityNew2 extends BaseLoginActivity implements View.OnClickListener,
		RequestListener {

	private static final String LOGIN_URL = "https://api.example/cloudapi/login.xhtm";

	private static final int REQUEST_REGISTER = 1;

	private RelativeLayout m_btnBack;
	private TextView m_txtTitle;
	private EditText m_inputAccount;
	private EditText m_inputPassword;
	private Button m_btnLogin;
	private Button m_btnRegister;
	private Button m_btnQQLogin;

	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_login_new2);
		m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
		m_txtTitle = (TextView) findViewById(R.id.top_title);
		m_txtTitle.setText(R.string.login_xuan);
		m_inputAccount = (EditText) findViewById(R.id.input_account);
		m_inputPassword = (EditText) findViewById(R.id.input_password);
		m_btnLogin = (Button) findViewById(R.id.btn_login);
		m_btnRegister = (Button) findViewById(R.id.btn_register);
		m_btnQQLogin = (Button) findViewById(R.id.btn_qq_login);

		// The last account is offered again.
		m_inputAccount.setText(SharedPreferencesUtil.readString("account", ""));

		m_btnBack.setOnClickListener(this);
		m_btnLogin.setOnClickListener(this);
		m_btnRegister.setOnClickListener(this);
		m_btnQQLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break;
		case R.id.btn_login:
			onLogin();
			break;
		case R.id.btn_register:
			startActivityForResult(new Intent(this, RegisterActivityNew2.class), REQUEST_REGISTER);
			break;
		case R.id.btn_qq_login:
			absOauthLogin = new QQOauthLogin(this);
			oauthLogin();
			break;
		default:
			break;
		}
	}

	private void onLogin() {
		account = m_inputAccount.getText().toString().trim();
		String password = m_inputPassword.getText().toString().trim();
		if (account.equals("") || password.equals("")) {
			showToast("请输入账号、密码");
			return;
		}
		hideInput();
		showProgress();
		// A session flagged as logged in but without token would make the request reopen this
		// screen (AbstractHttpApi.setTokenRequest): it is over anyway.
		if (TextUtils.isEmpty(SharedPreferencesUtil.readString("token", ""))
				&& !SharedPreferencesUtil.readBoolean("oauth", false)) {
			SharedPreferencesUtil.saveBoolean(UserUtil.KEY_LOGIN, false);
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("account", account));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		RequestJob job = new RequestJob(LOGIN_URL, nameValuePairs, new LoginMessageParser(), 1);
		job.setRequestListener(this);
		job.doRequest();
	}

	@Override
	public void onStartRequest(RequestJob job) {
	}

	@Override
	public void onSuccess(RequestJob job) {
		dismissProgress();
		LoginMessage loginMessage = (LoginMessage) job.getBaseType();
		if ("200".equals(loginMessage.getCode())) {
			saveLoginInfo(loginMessage, account, false);
			// 合并并保存用户版块数据
			SectionPage.mergeAndStore(this);
			mHandler.sendEmptyMessage(0);
		} else if (!TextUtils.isEmpty(loginMessage.getMessage())) {
			showToast(loginMessage.getMessage());
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onFail(RequestJob job) {
		dismissProgress();
		mHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished registration hands back its account and password: log in with them.
		if (requestCode == REQUEST_REGISTER && resultCode == 111 && data != null) {
			m_inputAccount.setText(data.getStringExtra("id"));
			m_inputPassword.setText(data.getStringExtra("password"));
			onLogin();
		}
	}

	private void hideInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
			// no focused view: nothing to hide
		}
	}

	/**
	 * Stores a successful login where the rest of the app reads it. "id" is the user id too (it is
	 * compared with user ids). An oauth session (oauth=true) needs no token and ends with the app.
	 */
	public static void saveLoginInfo(LoginMessage loginMessage, String account, boolean oauth) {
		UserUtil.saveUserId(loginMessage.getUserId());
		SharedPreferencesUtil.saveString("id", loginMessage.getUserId());
		UserUtil.saveUserName(loginMessage.getUserName());
		UserUtil.saveNickName(loginMessage.getNickName());
		SharedPreferencesUtil.saveString("userType", loginMessage.getUserType());
		SharedPreferencesUtil.saveString("token", loginMessage.getToken());
		SharedPreferencesUtil.saveString("operPic", loginMessage.getOperPic());
		SharedPreferencesUtil.saveString("gsid", loginMessage.getGsid());
		SharedPreferencesUtil.saveString("newsChannels", loginMessage.getNewsChannels());
		SharedPreferencesUtil.saveString("feedChannels", loginMessage.getFeedChannels());
		SharedPreferencesUtil.saveString("account", account == null ? "" : account);
		SharedPreferencesUtil.saveBoolean("autoFlag", !oauth);
		SharedPreferencesUtil.saveBoolean("oauth", oauth);
		// Written last, so readers that see the flag find the rest in place.
		SharedPreferencesUtil.saveBoolean(UserUtil.KEY_LOGIN, true);
	}
}
