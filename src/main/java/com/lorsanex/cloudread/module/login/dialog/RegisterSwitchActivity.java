/*
 * Chooser screen that opens RegisterByTelActivity in phone or email mode and passes a successful
 * registration back up. It starts the register screen for a result. When that screen returns code
 * 111, it copies the "id" and "password" extras into its own result with the same code and
 * finishes, so its own caller receives the new credentials.
 */
package com.lorsanex.cloudread.module.login.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;

public class RegisterSwitchActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout m_btnBack;
    private Button m_btnTel;
    private Button m_btnMail;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudread_activity_register_switch);
        initView();
        initListener();
    }

    protected void initView() {
        m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        m_btnTel = (Button) findViewById(R.id.btn_tel);
        m_btnMail = (Button) findViewById(R.id.btn_mail);
        mTitle = (TextView) findViewById(R.id.top_title);
        mTitle.setText(R.string.login_xuan);
    }

    protected void initListener() {
        m_btnBack.setOnClickListener(this);
        m_btnTel.setOnClickListener(this);
        m_btnMail.setOnClickListener(this);
    }

    @Override
    public void onClick(View btn) {
        switch (btn.getId()) {
        case R.id.left_top_button:
            finish();
            break;
        case R.id.btn_tel:
            intentToRegisterByTelActivity(RegisterByTelActivity.TYPE_TEL);
            break;
        case R.id.btn_mail:
            intentToRegisterByTelActivity(RegisterByTelActivity.TYPE_MAIL);
            break;
        }
    }

    /**
     * Request code 0 is not checked in onActivityResult; only the result code decides what
     * happens.
     */
    public void intentToRegisterByTelActivity(int type) {
        Intent intent = new Intent();
        intent.setClass(this, RegisterByTelActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a cancelled register screen, leaves this chooser open.
        // data is not null for 111, because RegisterByTelActivity.returnResult always attaches an
        // intent with that code.
        switch (resultCode) {
        case 111:
            returnResult(data.getStringExtra("id"),
                    data.getStringExtra("password"));
            break;
        }
    }

    protected void returnResult(String id, String passWord) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("password", passWord);
        intent.putExtras(bundle);
        this.setResult(111, intent);
        finish();
    }

}
