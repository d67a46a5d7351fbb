/*
 * Fragment form of the registration chooser, where two rows open RegisterByTelActivity in phone or
 * email mode. The inflated view is cached in m_view and reused on later onCreateView calls, so
 * initView and initListener run only once per fragment instance.
 */
package com.lorsanex.cloudread.module.login.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.fragment.BaseFragment;

public class RegisterSwitchFragment extends BaseFragment implements
        View.OnClickListener {
    static final String TAG = "RegisterSwitchFragment";
    private View m_view;
    private Context m_context;
    private RelativeLayout m_btnTel;
    private RelativeLayout m_btnMail;

    public static RegisterSwitchFragment getInstance() {
        RegisterSwitchFragment fragment = new RegisterSwitchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures the host activity as the context; it is used later to build the register
        // intent.
        this.m_context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (m_view != null) {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again. Adding it to a new container while it still
            // has a parent would throw IllegalStateException.
            if (m_view.getParent() != null) {
                ((ViewGroup) m_view.getParent()).removeView(m_view);
            }
        } else {
            // Inflated with a null root, so no container supplies layout parameters for the root
            // view at this point.
            m_view = inflater.inflate(R.layout.fragment_register_switch, null);
            initView();
            initListener();
        }
        return m_view;
    }

    private void initView() {
        m_btnTel = (RelativeLayout) m_view.findViewById(R.id.layout_tel);
        m_btnMail = (RelativeLayout) m_view.findViewById(R.id.layout_mail);
    }

    private void initListener() {
        m_btnTel.setOnClickListener(this);
        m_btnMail.setOnClickListener(this);
    }

    @Override
    public void onClick(View btn) {
        switch (btn.getId()) {
        case R.id.layout_tel:
                intentToRegisterActivity(RegisterByTelActivity.TYPE_TEL);
            break;
        case R.id.layout_mail:
                    intentToRegisterActivity(RegisterByTelActivity.TYPE_MAIL);
            break;
        }
    }

    private void intentToRegisterActivity(int type) {
        Intent intent = new Intent();
        intent.setClass(m_context, RegisterByTelActivity.class);
        intent.putExtra("type", type);
        // Started through the fragment, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, 0);
    }
}
