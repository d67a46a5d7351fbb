package com.lorsanex.cloudread.module.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

/**
 * Views are held in static fields, so every instance's setters act on the dialog most recently
 * built by createDialog.
 */
public class RegisterAlertDialog extends Dialog {

    private static RegisterAlertDialog m_instance = null;
    private static TextView m_txtTitle;
    private static TextView m_txtDescription;
    private static TextView m_txtTel;
    private static Button m_btnConfirm;
    private static Button m_btnCancel;

    public RegisterAlertDialog(Context context) {
        super(context);
    }

    public RegisterAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static RegisterAlertDialog createDialog(Context context) {
        // Replaces the static instance and views on each call. Earlier dialogs lose their setters
        // to this one.
        m_instance = new RegisterAlertDialog(context, R.style.AlertDialog);
        m_instance.setContentView(R.layout.cloudread_dialog_register_alert);
        m_instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        m_txtTitle = (TextView) m_instance.findViewById(R.id.txt_title);
        m_txtDescription = (TextView) m_instance.findViewById(R.id.txt_description);
        m_txtTel = (TextView) m_instance.findViewById(R.id.txt_tel);
        m_btnConfirm = (Button) m_instance.findViewById(R.id.btn_confirm);
        m_btnCancel = (Button) m_instance.findViewById(R.id.btn_cancel);
        return m_instance;
    }

    public void setTitle(String title) {
        m_txtTitle.setText(title);
    }


    public void setTxt(String description, String tel) {
        // Does nothing until createDialog has run. setTitle and the callback setters have no such
        // guard.
        if (m_instance != null) {
            m_txtDescription.setText(description);
            m_txtTel.setText(tel);
        }
    }

    public void setConfirmCallback(View.OnClickListener callback){
        m_btnConfirm.setOnClickListener(callback);
    }

    public void setCancelCallback(View.OnClickListener callback){
        m_btnCancel.setOnClickListener(callback);
    }

}
