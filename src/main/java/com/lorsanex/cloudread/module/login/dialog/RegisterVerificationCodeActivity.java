/*
 * Code-entry screen with a countdown before a resend is offered. onCreate sets the counter to
 * TIME_MAX and posts a Runnable that lowers it by one each second until it reaches zero, when the
 * countdown text gives way to the reget button. Each of the three buttons finishes the screen with
 * a result intent carrying "isOK" and the trimmed code, using RESULT_CANCELED, RESULT_OK or
 * RegisterByTelActivity.RESULT_REGET.
 */
package com.lorsanex.cloudread.module.login.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;

public class RegisterVerificationCodeActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher {
    /**
     * Starting value of the countdown. The first run happens right away, so the text shows 61
     * almost at once and reaches 0 after about 61 more seconds.
     */
    private static final int TIME_MAX = 62;

    private int m_time = TIME_MAX;
    private TextView m_txtTime;
    private TextView m_txtTel;
    private Button m_btnNext;
    private Button m_btnReget;
    private Button m_btnBack;
    private EditText m_txtCode;

    private Handler m_handler;
    private Runnable m_runner;

    /**
     * Clamps negative values to 0. The countdown text and the reget button are never visible
     * together; they swap exactly when the value reaches 0.
     */
    protected void setTime(int time) {
        time = (time < 0) ? 0 : time;
        m_time = time;
        m_txtTime.setVisibility((m_time == 0) ? View.GONE : View.VISIBLE);
        m_btnReget.setVisibility((m_time == 0) ? View.VISIBLE : View.GONE);

        if (time > 0) {
            m_txtTime.setText("接到短信还需要" + String.valueOf(time) + "秒");
        } else {
            m_txtTime.setText("如果未收到验证码，请点击重新发送");
        }
    }

    protected int getTime() {
        return m_time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudread_activity_register_verification_code);
        initView();
        initListener();
        initData();
        initTimer();
    }

    protected void initView() {
        m_btnBack = (Button) findViewById(R.id.btn_back);
        m_btnNext = (Button) findViewById(R.id.btn_next);
        m_btnReget = (Button) findViewById(R.id.btn_reget);
        m_txtTel = (TextView) findViewById(R.id.txt_tel);
        m_txtTime = (TextView) findViewById(R.id.txt_time);
        m_txtCode = (EditText) findViewById(R.id.txt_input_code);
    }

    protected void initListener() {
        m_btnBack.setOnClickListener(this);
        m_btnNext.setOnClickListener(this);
        m_btnReget.setOnClickListener(this);
        m_txtCode.addTextChangedListener(this);
    }

    /**
     * Must run after initView, because resetTime writes to the time views.
     */
    protected void initData() {
        String tel = this.getIntent().getStringExtra("tel");
        m_txtTel.setText(tel);
        resetTime();
    }

    protected void resetTime() {
        setTime(TIME_MAX);
    }

    /**
     * Only one chain of callbacks exists. Each run posts itself again while time remains and stops
     * once setTime has reached 0.
     */
    protected void initTimer() {
        m_handler = new Handler();
        m_runner = new Runnable() {
            @Override
            public void run() {
                setTime(getTime() - 1);
                if (getTime() > 0)
                    m_handler.postDelayed(m_runner, 1000);
            }
        };
        m_handler.post(m_runner);
    }

    /**
     * Both extras are set even when cancelling, so the caller can read the typed code whatever the
     * result code is.
     */
    protected void returnResult(int resultCode, Boolean isOK) {
        Intent intent = new Intent();
        intent.putExtra("isOK", isOK);
        intent.putExtra("verificationCode", m_txtCode.getText().toString()
                .trim());
        this.setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending run, so the countdown does not touch the views after the activity is
        // destroyed.
        m_handler.removeCallbacks(m_runner);
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View btn) {
        switch (btn.getId()) {
        case R.id.btn_back:
            returnResult(RESULT_CANCELED, false);
            break;
        case R.id.btn_next:
            returnResult(RESULT_OK, true);
            break;
        case R.id.btn_reget:
            returnResult(RegisterByTelActivity.RESULT_REGET, false);
            break;
        }
    }
}
