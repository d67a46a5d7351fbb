/*
 * Runs a phone-number sign-up screen where the user enters an account, a password and a captcha,
 * and each field edit switches between an active and a gray confirm button. Tapping the captcha
 * button with a non-empty account opens a confirmation dialog showing that account, and only its
 * confirm button sends the captcha request. Tapping the active confirm button sends the register
 * request. Both requests report back to this activity as their listener, and onSuccess routes each
 * response by request id to a handler that hides the progress indicator and shows a toast. A
 * successful registration hands the id and password back to the caller and closes the screen.
 */
package com.lorsanex.cloudread.module.login.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.setting.ServiceTermsActivity;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivityNew2 extends BaseActivity
        implements View.OnClickListener, TextWatcher, RequestListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request ids that onSuccess switches on to tell a register response from a captcha response,
     * so the two values must stay distinct.
     */
    public final static int REQUEST_TEL_REGISTER = 0;
    public final static int REQUEST_GET_CAPTCHA = 2;

    private Button m_btnConfirm;
    private Button m_btnConfirmGray;
    private Button m_btnGetCaptcha;
    private ImageButton m_btnHidePassword;
    private ImageButton m_btnShowPassword;
    private EditText m_inputAccount;
    private EditText m_inputPassword;
    private EditText m_inputCaptcha;
    private RelativeLayout m_btnBack;

    private TextView m_txtTitle;
    private TextView m_txtTerm;

    /**
     * Trimmed account text, written by onRegister and onGetCaptcha and read later by the dialog's
     * confirm callback and by returnResult.
     */
    private String id;
    private String account;
    private String password;

    /**
     * Built once in initView and reused; every captcha tap rewrites its text before showing it
     * again.
     */
    private RegisterAlertDialog m_customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initListener, which attaches listeners to the views it found.
        setContentView(R.layout.cloudread_activity_register_new2);
        initView();
        initListener();
    }

    protected void initView() {
        m_txtTitle = (TextView) findViewById(R.id.top_title);
        m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        m_txtTitle.setText("注册");
        m_btnConfirm = (Button) findViewById(R.id.btn_confirm);
        m_btnConfirmGray = (Button) findViewById(R.id.btn_confirm_gray);
        m_btnGetCaptcha = (Button) findViewById(R.id.btn_captcha);
        m_btnHidePassword = (ImageButton) findViewById(R.id.btn_hide);
        m_btnShowPassword = (ImageButton) findViewById(R.id.btn_show);
        m_inputAccount = (EditText) findViewById(R.id.input_account);
        m_inputPassword = (EditText) findViewById(R.id.input_password);
        m_inputCaptcha = (EditText) findViewById(R.id.input_captcha);
        m_txtTerm = (TextView) findViewById(R.id.txt_term);

        String premessage = getResources().getString(R.string.premessage_content);
        m_customDialog = RegisterAlertDialog.createDialog(this);
        m_customDialog.setTxt(premessage, "");

        // Sends the id field's value at the moment confirm is pressed, which is the account stored
        // by the last onGetCaptcha, even if the input was edited while the dialog was open.
        m_customDialog.setConfirmCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator opened here is closed by onGetCaptchaSuccess.
                showProgress();
                doGetCaptchaRequest(id);
                m_customDialog.dismiss();
            }
        });

        m_customDialog.setCancelCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_customDialog.dismiss();
            }
        });
    }

    protected void initListener() {
        m_btnBack.setOnClickListener(this);
        m_btnConfirm.setOnClickListener(this);
        m_btnGetCaptcha.setOnClickListener(this);
        m_btnShowPassword.setOnClickListener(this);
        m_btnHidePassword.setOnClickListener(this);
        m_txtTerm.setOnClickListener(this);

        // All three inputs share this activity as watcher, so an edit to any of them re-evaluates
        // the confirm button.
        m_inputAccount.addTextChangedListener(this);
        m_inputPassword.addTextChangedListener(this);
        m_inputCaptcha.addTextChangedListener(this);
    }

    private void onRegister() {
        id = m_inputAccount.getText().toString().trim();
        password = m_inputPassword.getText().toString().trim();
        String captcha = m_inputCaptcha.getText().toString().trim();

        // [准备]-1.参数检查
        if (id.equals("") || password.equals("")) {
            showToast("请输入账号、密码、验证码");
            return;
        }

        // Hides the keyboard before the progress indicator appears; onTelRegisterSuccess closes
        // that indicator.
        hideInput();

        // [准备]-2.弹出等待框
        showProgress();
        // [准备]-3.请求注册
        doRegisterRequest(id, password, captcha);
    }

    private void onGetCaptcha() {
        id = m_inputAccount.getText().toString().trim();
        // An empty account does nothing, with no message; otherwise the request waits for the
        // dialog's confirm.
        if (!id.isEmpty()) {
            String premessage = this.getResources().getString(R.string.premessage_content);
            m_customDialog.setTxt(premessage, m_inputAccount.getText().toString().trim());
            m_customDialog.show();
        }
    }

    private void intentToTerm() {
        Intent intent = new Intent();
        intent.setClass(this, ServiceTermsActivity.class);
        startActivity(intent);
    }

    /**
     * On true, sets result code 111 with "id" and "password" extras. On false it only finishes, so
     * the caller gets the default cancelled result.
     */
    protected void returnResult(Boolean isOK) {
        if (isOK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("password", password);
            intent.putExtras(bundle);
            setResult(111, intent);
        }
        finish();
    }

    /**
     * Same dialog steps as onGetCaptcha, minus its empty-account check.
     */
    protected void showConfirmToast() {
        String premessage = this.getResources().getString(R.string.premessage_content);
        m_customDialog.setTxt(premessage, m_inputAccount.getText().toString().trim());
        m_customDialog.show();
    }

    /**
     * Exactly one of the two buttons is shown at a time; no click listener is attached to the gray
     * one here.
     */
    private void setConfirmable(Boolean confirmable) {
        m_btnConfirm.setVisibility(confirmable ? View.VISIBLE : View.GONE);
        m_btnConfirmGray.setVisibility(!confirmable ? View.VISIBLE : View.GONE);
    }

    private void setPasswordVisible(Boolean visible) {
        m_inputPassword.setInputType(visible ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // INVISIBLE keeps each icon's space, so the show and hide buttons swap in place.
        m_btnShowPassword.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        m_btnHidePassword.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 获取验证码 请求 发送
     */
    private void doGetCaptchaRequest(String tel) {
        String requestUrl = "https://api.example/cloudapi/register/achieveMbCode.xhtm";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The captcha goes to the number typed as the account, with use_for fixed to "0"; the
        // response is parsed into a ReturnMessage.
        nameValuePairs.add(new BasicNameValuePair("mbphoneNum", tel));
        nameValuePairs.add(new BasicNameValuePair("use_for", "0"));
        RequestJob job = new RequestJob(requestUrl, nameValuePairs, new ReturnMessageParser(), 1);
        job.setRequestId(REQUEST_GET_CAPTCHA);
        job.setRequestListener(this);
        job.doRequest();
    }

    /**
     * 手机注册 请求 发送
     */
    private void doRegisterRequest(String tel, String passWord, String captcha) {
        String requestUrl = "https://api.example/cloudapi/register/registerUser.xhtm";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Sends the same number and use_for value as the captcha request, along with the password
        // and the captcha the user entered.
        nameValuePairs.add(new BasicNameValuePair("mbphoneNum", tel));
        nameValuePairs.add(new BasicNameValuePair("password", passWord));
        nameValuePairs.add(new BasicNameValuePair("verifyCode", captcha));
        nameValuePairs.add(new BasicNameValuePair("use_for", "0"));
        RequestJob job = new RequestJob(requestUrl, nameValuePairs, new ReturnMessageParser(), 1);
        job.setRequestId(REQUEST_TEL_REGISTER);
        job.setRequestListener(this);
        job.doRequest();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the views registered in initListener reach this method.
        switch (v.getId()) {
            case R.id.btn_confirm:
                onRegister();
                break;
            case R.id.txt_term:
                intentToTerm();
                break;
            case R.id.btn_show:
                setPasswordVisible(true);
                break;
            case R.id.btn_hide:
                setPasswordVisible(false);
                break;
            case R.id.btn_captcha:
                onGetCaptcha();
                break;
            case R.id.left_top_button:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartRequest(RequestJob requestJob) {
    }

    @Override
    public void onSuccess(RequestJob requestJob) {
        // getBaseType holds the ReturnMessageParser result, cast here for the handler.
        switch (requestJob.getRequestId()) {
            case REQUEST_TEL_REGISTER:
                ReturnMessage resp = (ReturnMessage) requestJob.getBaseType();
                onTelRegisterSuccess(resp);
                break;
            case REQUEST_GET_CAPTCHA:
                ReturnMessage captchaResp = (ReturnMessage) requestJob.getBaseType();
                onGetCaptchaSuccess(captchaResp);
                break;
            default:
                break;
        }
    }

    /**
     * Any one of the codes "200", "00" or "0" counts as success, which leads to a toast, then
     * returnResult(true). Code "500" shows the server's message and keeps the screen open, and a
     * null message shows a network-error toast. An exception such as a null code is caught and
     * printed, with no toast.
     */
    private void onTelRegisterSuccess(ReturnMessage msg) {
        dismissProgress();
        try {
            if (msg != null) {
                if (msg.getCode().equals("200") || msg.getCode().equals("00") || msg.getCode().equals("0")) {
                    showToast("注册成功");
                    returnResult(true);
                } else {
                    showToast(msg.getMessage());
                }
            } else {
                showToast("网络错误,请检查网络连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same code rules as registration, but success only shows a toast; the screen stays for the
     * user to type the received captcha.
     */
    private void onGetCaptchaSuccess(ReturnMessage msg) {
        dismissProgress();
        try {
            if (msg != null) {
                if (msg.getCode().equals("200") || msg.getCode().equals("00") || msg.getCode().equals("0")) {
                    showToast("验证码请求成功");
                } else {
                    showToast(msg.getMessage());
                }
            } else {
                showToast("网络错误,请检查网络连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(RequestJob requestJob) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit to any of the three inputs.
        setConfirmable(confirmableTest());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    protected void getTel() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        tm.getLine1Number();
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

    protected Boolean captchaTest() {
        return m_inputAccount.getText().length() > 0
                ? true
                : false;
    }

    /**
     * Uses raw lengths, not trimmed text: account "138", password "a" and captcha " " give true.
     */
    protected Boolean confirmableTest() {
        return m_inputAccount.getText().length() > 0
                && m_inputPassword.getText().length() > 0
                && m_inputCaptcha.getText().length() > 0
                ? true
                : false;
    }
}
