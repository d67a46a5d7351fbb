/*
 * Screen that registers a new account by phone number or by email, taking its mode from the "type"
 * intent extra. Text watchers on every input keep the confirm and code buttons in step with which
 * fields are filled, each time showing either the live button or its gray twin. Tapping the code
 * button opens a confirm dialog whose OK sends a code request. Tapping confirm validates the input
 * and posts a registration request. Replies come back through the RequestListener callbacks,
 * routed by request id, and a successful registration hands the id and password back to the caller
 * with result code 111 before finishing.
 */
package com.lorsanex.cloudread.module.login.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.setting.ServiceTermsActivity;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterByTelActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestListener,
        TextWatcher {
    /**
     * Values of the "type" extra and of m_type. Any other value leaves both the tel and mail rows
     * invisible, and confirmableTest always returns false for it.
     */
    public static final int TYPE_TEL = 0;
    public static final int TYPE_MAIL = 1;

    /**
     * Request ids set on each RequestJob so that onSuccess can route the parsed reply to the
     * matching handler. onFail does not look at them.
     */
    public static final int REQUEST_TEL = 0;
    public static final int REQUEST_MAIL = 1;
    public static final int REQUEST_VERIFICATION_CODE = 2;

    /**
     * Result code that RegisterVerificationCodeActivity returns from its reget button. Its value
     * of -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_REGET = -2;

    /**
     * Each action button has a gray twin, and setConfirmable and setCodeable show exactly one
     * button of each pair.
     */
    private Button m_btnConfirm;
    private Button m_btnConfirmGray;
    private Button m_btnCode;
    private Button m_btnCodeGray;
    private RelativeLayout m_btnBack;
    private RelativeLayout m_layoutTel;
    private RelativeLayout m_layoutMail;
    private RelativeLayout m_layoutCode;
    private EditText m_txtTel;
    private EditText m_txtMail;
    private EditText m_txtPassWord;
    private EditText m_txtCode;
    private TextView m_txtTitle;
    private TextView m_txtTerm;
    /**
     * Current mode, TYPE_TEL or TYPE_MAIL. It is assigned only in setType.
     */
    private int m_type;
    /**
     * Values captured when a request is sent, so returnResult reports what was submitted even if
     * the fields are edited while the request runs. m_lastId is also set by the code button before
     * the dialog opens, and the dialog's OK callback sends the code request for it.
     */
    private String m_lastId;
    private String m_lastPassWord;
    private String m_lastCode;

    private RegisterAlertDialog m_customDialog;

    /**
     * Must run after initView, because it writes to the title and the row layouts. In mail mode
     * the code row uses GONE so that it takes no space, while the tel and mail rows only turn
     * INVISIBLE and keep their place in the layout.
     */
    protected void setType(int type) {
        m_type = type;
        m_txtTitle.setText(m_type == TYPE_TEL ? "手机号注册" : "邮箱注册");
        m_layoutTel.setVisibility(m_type == TYPE_TEL ? View.VISIBLE
                : View.INVISIBLE);
        m_layoutMail.setVisibility(m_type == TYPE_MAIL ? View.VISIBLE
                : View.INVISIBLE);
        m_layoutCode.setVisibility((m_type == TYPE_TEL ? View.VISIBLE
                : View.GONE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudread_activity_register_by_tel);
        // initView must come before initListener and initData, because both use the views it looks
        // up. getTel runs last, so its setText fires the text watchers that initListener has
        // already added and refreshes the button states.
        initView();
        initListener();
        initData();
        getTel();
    }

    protected void initView() {
        m_layoutTel = (RelativeLayout) findViewById(R.id.item_tel);
        m_layoutMail = (RelativeLayout) findViewById(R.id.item_mail);
        m_layoutCode = (RelativeLayout) findViewById(R.id.item_verification_code);
        m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        m_btnConfirm = (Button) findViewById(R.id.btn_confirm);
        m_btnConfirmGray = (Button) findViewById(R.id.btn_confirm_gray);
        m_btnCode = (Button) findViewById(R.id.btn_verification_code);
        m_btnCodeGray = (Button) findViewById(R.id.btn_verification_code_gray);
        m_txtTel = (EditText) findViewById(R.id.txt_input_tel);
        m_txtMail = (EditText) findViewById(R.id.txt_input_mail);
        m_txtCode = (EditText) findViewById(R.id.txt_input_verification_code);
        m_txtPassWord = (EditText) findViewById(R.id.txt_input_password);
        m_txtTitle = (TextView) findViewById(R.id.top_title);
        m_txtTerm = (TextView) findViewById(R.id.txt_term);
        // The dialog text is first set with an empty phone number. showConfirmToast sets it again
        // with the current number each time the dialog opens.
        String premessage = this.getResources().getString(R.string.premessage_content);
        m_customDialog = RegisterAlertDialog.createDialog(this);
        m_customDialog.setTxt(premessage, "");
        m_customDialog.setConfirmCallback(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Progress stays on screen until onVerificationCodeSuccess or onFail dismisses it.
                showProgress();
                doVerificationCodeRequest(m_lastId);
                m_customDialog.dismiss();
            }
        });

        m_customDialog.setCancelCallback(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_customDialog.dismiss();
            }
        });

        // Runs before initData, so m_type still holds its default of 0, which is TYPE_TEL. The
        // code buttons are not set here, so they keep their layout visibility until
        // afterTextChanged first runs.
        setConfirmable(confirmableTest());
    }

    protected void initListener() {
        m_btnBack.setOnClickListener(this);
        m_btnConfirm.setOnClickListener(this);
        m_txtTel.addTextChangedListener(this);
        m_txtMail.addTextChangedListener(this);
        m_txtPassWord.addTextChangedListener(this);
        m_txtCode.addTextChangedListener(this);
        m_txtTerm.setOnClickListener(this);
        m_btnCode.setOnClickListener(this);
    }

    protected void initData() {
        // Falls back to TYPE_TEL when the caller passes no "type" extra.
        setType(this.getIntent().getIntExtra("type", TYPE_TEL));
    }

    /**
     * Prefills the phone field with the device's line-1 number from TelephonyManager. When that
     * number is not available the call can return null, and setText(null) then leaves the field
     * empty.
     */
    protected void getTel() {
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tel = tm.getLine1Number();
        m_txtTel.setText(tel);
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean state) {
        switch (btn.getId()) {
        case R.id.btn_confirm:
            break;
        case R.id.btn_verification_code:
            break;
        }
    }

    @Override
    public void onClick(View btn) {
        // Confirm runs dataCheck first. Only if it passes does the code capture the trimmed
        // values, hide the keyboard and send the request for the current mode. The password is
        // captured before the switch because both modes send it.
        switch (btn.getId()) {
        case R.id.left_top_button:
            finish();
            break;
        case R.id.btn_confirm:
            if (dataCheck()) {
                m_lastPassWord = m_txtPassWord.getText().toString().trim();
                this.hideInput();
                switch (m_type) {
                case TYPE_TEL:
                    showProgress();
                    m_lastCode = m_txtCode.getText().toString().trim();
                    m_lastId = m_txtTel.getText().toString().trim();
                    doTelRequest(m_lastId, m_lastPassWord, m_lastCode);
                    break;
                case TYPE_MAIL:
                    showProgress();
                    m_lastId = m_txtMail.getText().toString().trim();
                    doMailRequest(m_lastId, m_lastPassWord);
                    break;
                }
            }
            break;
        case R.id.btn_verification_code:
            // The code button only opens the confirm dialog. The request itself is sent from the
            // dialog's OK callback, using the m_lastId captured here.
            m_lastId = m_txtTel.getText().toString().trim();
            showConfirmToast();
            break;
        case R.id.txt_term:
            intentToTerm();
            break;
        }
    }

    protected void intentToTerm() {
        Intent intent = new Intent();
        intent.setClass(this, ServiceTermsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStartRequest(RequestJob requestJob) {
    }

    /**
     * Reloads the message and the trimmed phone number into the dialog each time it opens, so the
     * number shown is the one the request will use.
     */
    protected void showConfirmToast() {
        String premessage = RegisterByTelActivity.this.getResources().getString(
                R.string.premessage_content);
        m_customDialog.setTxt(premessage, m_txtTel.getText().toString().trim());
        m_customDialog.show();
    }

    @Override
    public void onSuccess(RequestJob requestJob) {
        // Routes the reply by the id set on the job. The cast holds because every job in this
        // class uses ReturnMessageParser. An id that matches no case is ignored.
        switch (requestJob.getRequestId()) {
        case REQUEST_TEL:
            onTelSuccess((ReturnMessage) requestJob.getBaseType());
            break;
        case REQUEST_MAIL:
            onMailSuccess((ReturnMessage) requestJob.getBaseType());
            break;
        case REQUEST_VERIFICATION_CODE:
            onVerificationCodeSuccess((ReturnMessage) requestJob.getBaseType());
            break;
        }
    }

    /**
     * 手机号注册，接口地址： /cloudapi/register/registerUser.xhtm
     * 
     * post param: mbphoneNum 手机号码, password 密码, verifyCode 注册验证码
     * 
     * @param tel
     * @param passWord
     * @param verificationCode
     */
    public void doTelRequest(String tel, String passWord, String verificationCode) {
        String url = "https://api.example/cloudapi/register/registerUser.xhtm";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mbphoneNum", tel));
        params.add(new BasicNameValuePair("password", passWord));
        params.add(new BasicNameValuePair("verifyCode", verificationCode));

        // The parser instance is built fresh for each request and turns the reply into the
        // ReturnMessage that onSuccess reads through getBaseType.
        RequestJob requestJob = new RequestJob(url, params,
                new ReturnMessageParser(), 1);
        // The id and listener are set before doRequest, so the reply can be routed back to
        // onSuccess or onFail on this activity.
        requestJob.setRequestId(REQUEST_TEL);
        requestJob.setRequestListener(this);
        requestJob.doRequest();
    }

    /**
     * 手机号码注册获取验证码，接口地址： /cloudapi/register/achieveMbCode.xhtm
     * 
     * @param tel
     */
    public void doVerificationCodeRequest(String tel) {
        String url = "https://api.example/cloudapi/register/achieveMbCode.xhtm";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mbphoneNum", tel));

        RequestJob requestJob = new RequestJob(url, params,
                new ReturnMessageParser(), 1);
        requestJob.setRequestId(REQUEST_VERIFICATION_CODE);
        requestJob.setRequestListener(this);
        requestJob.doRequest();
    }

    /**
     * 邮箱注册，接口地址： /cloudapi/emailRegister.xhtm
     * 
     * @param mail
     * @param passWord
     */
    public void doMailRequest(String mail, String passWord) {
        String url = "https://api.example/cloudapi/emailRegister.xhtm";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", mail));
        params.add(new BasicNameValuePair("password", passWord));

        RequestJob requestJob = new RequestJob(url, params,
                new ReturnMessageParser(), 1);
        requestJob.setRequestId(REQUEST_MAIL);
        requestJob.setRequestListener(this);
        requestJob.doRequest();
    }

    /**
     * Treats a code of "200" or "00" as success. Any other code shows the server's message, and a
     * null reply is shown as a network error. A null code makes equals throw; the catch then only
     * prints the stack trace and no toast appears. Example: code "00" leads to the success toast,
     * then returnResult(true) returns 111 with the id and password and finishes.
     */
    protected void onTelSuccess(ReturnMessage returnMessage) {
        dismissProgress();
        try {
            if (returnMessage != null) {
                if (returnMessage.getCode().equals("200")
                        || returnMessage.getCode().equals("00")) {
                    showToast("注册成功");
                    returnResult(true);
                } else {
                    showToast(returnMessage.getMessage());
                }
            } else {
                showToast("网络错误,请检查网络连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same success rule as onTelSuccess. On success the email held in m_lastId is
     * returned as the id.
     */
    protected void onMailSuccess(ReturnMessage returnMessage) {
        dismissProgress();
        try {
            if (returnMessage != null) {
                if (returnMessage.getCode().equals("200")
                        || returnMessage.getCode().equals("00")) {
                    showToast("注册成功");
                    returnResult(true);
                } else {
                    showToast(returnMessage.getMessage());
                }
            } else {
                showToast("网络错误,请检查网络连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * On success this only confirms the request with a toast. Unlike the registration handlers it
     * does not finish, so the user stays on the screen to type the code.
     */
    protected void onVerificationCodeSuccess(ReturnMessage returnMessage) {
        dismissProgress();
        try {
            if (returnMessage != null) {
                if (returnMessage.getCode().equals("200")
                        || returnMessage.getCode().equals("00")) {
                    showToast("验证码请求成功");
                } else {
                    showToast(returnMessage.getMessage());
                }
            } else {
                showToast("网络错误,请检查网络连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failed request, whatever its id, clears the progress and shows the network error
     * message.
     */
    @Override
    public void onFail(RequestJob requestJob) {
        dismissProgress();
        showToast("网络错误,请检查网络连接");
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // All four text fields share this watcher, so both button pairs are recomputed after any
        // edit to any field.
        setConfirmable(confirmableTest());
        setCodeable(verificationCodeTest());
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    /**
     * Checks the trimmed password first, against StringUtil.checkLength with bounds 6 and 12, and
     * stops at the first rule that fails, so each call shows at most one toast. After that, tel
     * mode needs a number that passes checkTel and a non-empty code, and mail mode needs an
     * address that passes checkEmail.
     */
    protected Boolean dataCheck() {
        Boolean isOK = true;
        if (!StringUtil.checkLength(m_txtPassWord.getText().toString().trim(),
                6, 12)) {
            showToast("密码长度不符合要求");
            isOK = false;
        } else {
            switch (m_type) {
            case TYPE_TEL:
                if (!StringUtil.checkTel(m_txtTel.getText().toString().trim())) {
                    showToast("请正确填写手机号");
                    isOK = false;
                } else if (m_txtCode.getText().toString().trim().isEmpty()) {
                    showToast("请填写验证码");
                    isOK = false;
                }
                break;
            case TYPE_MAIL:
                if (!StringUtil.checkEmail(m_txtMail.getText().toString()
                        .trim())) {
                    showToast("请正确填写邮箱");
                    isOK = false;
                }
                break;
            }
        }
        return isOK;
    }

    /**
     * The code button is live only in tel mode with a non-empty phone field. The length is taken
     * before trimming, so a single space is enough to enable it.
     */
    protected Boolean verificationCodeTest() {
        return m_type == TYPE_TEL ? (m_txtTel.getText().length() > 0 ? true
                : false) : false;
    }

    /**
     * Uses raw, untrimmed lengths, so it only decides which confirm button is shown; dataCheck
     * still applies the real rules when the button is tapped. Example: in mail mode, typing "a" in
     * the email field and "1" in the password field makes the live button appear, and dataCheck
     * decides on tap.
     */
    protected Boolean confirmableTest() {
        Boolean canConfirm = false;
        switch (m_type) {
        case TYPE_TEL:
            if (m_txtTel.getText().length() > 0
                    && m_txtPassWord.getText().length() > 0 && m_txtCode.getText().length() > 0)
                canConfirm = true;
            break;
        case TYPE_MAIL:
            if (m_txtMail.getText().length() > 0
                    && m_txtPassWord.getText().length() > 0)
                canConfirm = true;
            break;
        }
        return canConfirm;
    }

    /**
     * Only m_btnConfirm gets a click listener in initListener, so while the gray button is
     * showing, taps do nothing.
     */
    protected void setConfirmable(Boolean confirmable) {
        m_btnConfirm.setVisibility(confirmable ? View.VISIBLE : View.GONE);
        m_btnConfirmGray
                .setVisibility(confirmable ? View.GONE : View.VISIBLE);
    }

    protected void setCodeable(Boolean codeable) {
        m_btnCode.setVisibility(codeable ? View.VISIBLE : View.GONE);
        m_btnCodeGray.setVisibility(codeable ? View.GONE : View.VISIBLE);
    }

    /**
     * With true, the result carries the submitted id and password under "id" and "password" with
     * result code 111, the code that RegisterSwitchActivity.onActivityResult matches. With false,
     * the activity just finishes and leaves the default RESULT_CANCELED.
     */
    protected void returnResult(Boolean isOK) {
        if (isOK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("id", m_lastId);
            bundle.putString("password", m_lastPassWord);
            intent.putExtras(bundle);
            this.setResult(111, intent);
        }
        finish();
    }

    /**
     * getCurrentFocus can return null when no view has focus. The empty catch absorbs that, so a
     * confirm tap still goes on to send its request.
     */
    private void hideInput() {
        try {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            }
        } catch (Exception e) {
        }
    }
}
