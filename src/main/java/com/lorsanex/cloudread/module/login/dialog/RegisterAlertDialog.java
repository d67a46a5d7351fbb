/*
 * Shows a confirmation popup with a description line, a phone-number line and confirm and cancel
 * buttons whose actions the caller supplies. createDialog builds it with the register layout
 * centered on screen and stores the looked-up views in the new instance. The setters then write to
 * those stored views, so each must be called after createDialog.
 */
package com.lorsanex.cloudread.module.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

/**
 * Each dialog holds its own views, so its setters act on that dialog only.
 */
public class RegisterAlertDialog extends Dialog {

    private TextView m_txtTitle;
    private TextView m_txtDescription;
    private TextView m_txtTel;
    private Button m_btnConfirm;
    private Button m_btnCancel;

    public RegisterAlertDialog(Context context) {
        super(context);
    }

    public RegisterAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static RegisterAlertDialog createDialog(Context context) {
        RegisterAlertDialog dialog = new RegisterAlertDialog(context, R.style.AlertDialog);
        dialog.setContentView(R.layout.cloudread_dialog_register_alert);
        // Writes gravity straight into the window's current attributes object, not through a
        // copied set of attributes.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.m_txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
        dialog.m_txtDescription = (TextView) dialog.findViewById(R.id.txt_description);
        dialog.m_txtTel = (TextView) dialog.findViewById(R.id.txt_tel);
        dialog.m_btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        dialog.m_btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        return dialog;
    }

    public void setTitle(String title) {
        m_txtTitle.setText(title);
    }


    public void setTxt(String description, String tel) {
        // Does nothing on a dialog not built by createDialog. setTitle and the callback setters
        // have no such guard.
        if (m_txtDescription != null) {
            m_txtDescription.setText(description);
            m_txtTel.setText(tel);
        }
    }

    /**
     * The buttons do not close the dialog by themselves; each callback must call dismiss, as the
     * activity's callbacks do.
     */
    public void setConfirmCallback(View.OnClickListener callback){
        m_btnConfirm.setOnClickListener(callback);
    }

    public void setCancelCallback(View.OnClickListener callback){
        m_btnCancel.setOnClickListener(callback);
    }

}
