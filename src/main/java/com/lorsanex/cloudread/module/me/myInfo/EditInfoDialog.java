/*
 * Full-screen dialog that shows one profile or address field and, unless opened read-only, lets
 * the user edit it. show() is the entry point and is called again for each field: it resets the
 * text field, then applies the input type and length limit for the edit type. Only the signature
 * type gets the emoticon bar. Taps on the field or its area raise the soft keyboard through
 * showInputDialog. The face button toggles between keyboard and emoticon panel, and a chosen
 * emoticon is inserted at the cursor and re-rendered as an image. The done item rejects blank text
 * and passes the rest to OnEditDoneListener, closing only when the listener accepts; the back
 * arrow closes without saving.
 */
package com.lorsanex.cloudread.module.me.myInfo;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.input.EmotionView;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;

/**
 * 编辑资料基本信息对话框
 */
public class EditInfoDialog extends Dialog implements View.OnClickListener, EmotionView.OnItemClickListener, Toolbar.OnMenuItemClickListener {

    private Context mContext;
    private InputMethodManager imm;
    private MenuItem mActionDone;
    /**
     * Starts read-only; each show() call overrides it.
     */
    private boolean mOnlyRead = true;
    /**
     * Stored by show() so the done action can report which field was edited.
     */
    private int mEditType;

    private Toolbar mToolbar;
    private TextView mTvEditPrompt;
    private RelativeLayout mLayoutContent;
    private EditText mEtContent;
    private ImageView mImgContentCancel;

    private LinearLayout mInputView;
    private ImageButton mBtKeyboard;
    private EmotionView mEvEmotion;

    /**
     * Edit type codes chosen by the caller, each selecting the limits applied in show(). Types
     * without a branch there, such as TYPE_EMAIL, keep the plain multi-line setup.
     */
    public static final int TYPE_NICKNAME = 1;
    public static final int TYPE_SIGN = 2;
    public static final int TYPE_EMAIL = 3;
    public static final int TYPE_QQ = 4;
    public static final int TYPE_ADDRESS_NAME = 9;
    public static final int TYPE_ADDRESS_PHONE = 10;
    public static final int TYPE_ADDRESS_CONTENT = 11;
    public static final int TYPE_ADDRESS_CODE = 12;

    /**
     * Character limits applied through LengthFilter in show(), for example 15 for a nickname and
     * 11 digits for a phone number.
     */
    public static final int NICK_MIN_NUM = 2;
    public static final int NICK_MAX_NUM = 15;
    public static final int SIGN_MAX_NUM = 140;
    public static final int QQ_MAX_NUM = 30;
    public static final int ADDRESS_PHONE_MAX = 11;
    public static final int ADDRESS_CONTENT_MAX = 50;
    public static final int ADDRESS_NAME_MAX = 20;
    public static final int ADDRESS_POSTAL_MAX = 6;

    private OnEditDoneListener mOnEditDoneListener;

    public EditInfoDialog(Context context) {
        super(context, R.style.dialog_no_title);
        mContext = context;
        initView();
    }

    public EditInfoDialog(Context mContext, int theme) {
        super(mContext, theme);
        this.mContext = mContext;
        initView();
    }

    private void initView() {
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.edit_userinfo_view);
        // Stretches the window to the full screen in both directions instead of the dialog's
        // default size.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);

        initToolbar();
        mTvEditPrompt = (TextView) findViewById(R.id.tv_edit_prompt);
        mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mImgContentCancel = (ImageView) findViewById(R.id.img_content_cancel);

        mInputView = (LinearLayout) findViewById(R.id.input_view);
        mBtKeyboard = (ImageButton) findViewById(R.id.bt_face_keyboard);
        mEvEmotion = (EmotionView) findViewById(R.id.emotion);
        // The face button toggles the emoticon panel; its clicks are handled in onClick.
        mBtKeyboard.setOnClickListener(this);
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(this);
        mToolbar.inflateMenu(R.menu.action_done);
        // Kept so show() can hide the done item in read-only mode.
        mActionDone = mToolbar.getMenu().findItem(R.id.action_done);
        mToolbar.setOnMenuItemClickListener(this);
    }

    /**
     * 显示编辑信息对话框， OnlyRead 状态只用于展示信息
     * @param type       编辑type
     * @param onlyRead   为 true 时隐藏 editToolbar 右上角的 done
     * @param editTitle  EditToolbar title
     * @param editPrompt 编辑提示
     */
    public void show(final int type, boolean onlyRead, CharSequence content, int editTitle, int editPrompt, OnEditDoneListener onEditDoneListener) {

        // Listener and type are stored for the later done tap. The content argument must not be
        // null, since its length and text are read below.
        mOnEditDoneListener = onEditDoneListener;
        mEditType = type;
        mOnlyRead = onlyRead;

        // Both input panels start hidden on each show, so a panel left open for the previous field
        // does not carry over.
        mInputView.setVisibility(View.GONE);
        mEvEmotion.setVisibility(View.GONE);
        if (!mOnlyRead) {
            // 可以编辑状态
            mActionDone.setVisible(true);
            mEtContent.setEnabled(true);
            mImgContentCancel.setVisibility(View.VISIBLE);
            mTvEditPrompt.setVisibility(View.VISIBLE);
            mImgContentCancel.setOnClickListener(this);
            mEtContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInputDialog(type, v.getId());
                }
            });
            // Returns false so the touch still reaches the views inside the layout. Only
            // ACTION_DOWN opens the input, so a gesture causes one call instead of one per move
            // event.
            mLayoutContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showInputDialog(type, v.getId());
                    }
                    return false;
                }
            });
            mEvEmotion.setOnItemClickListener(this);

        } else {
            mActionDone.setVisible(false);
            // Read-only mode drops the area's touch listener and disables the field so it cannot
            // be edited.
            mLayoutContent.setOnTouchListener(null);
            mEtContent.setEnabled(false);
            mInputView.setVisibility(View.GONE);
            mImgContentCancel.setVisibility(View.GONE);
            mTvEditPrompt.setVisibility(View.GONE);
        }
        mToolbar.setTitle(editTitle);

        // A prompt id of 0 means no prompt and clears any prompt left by an earlier call.
        if (editPrompt != 0) {
            mTvEditPrompt.setText(editPrompt);
        } else {
            mTvEditPrompt.setText("");
        }

        // Filters and input type are reset before the type-specific branch; otherwise a limit or
        // number keyboard from the previous field would stay on this reused field.
        mEtContent.setFilters(new InputFilter[]{});
        mEtContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEtContent.setMinLines(2);
        mEtContent.setMaxLines(10);

        mEtContent.setText(content);
        mEtContent.setSelection(content.length());
        if (mEditType == TYPE_ADDRESS_NAME) {
            mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ADDRESS_NAME_MAX)});
        } else if (mEditType == TYPE_ADDRESS_PHONE) {
            mEtContent.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ADDRESS_PHONE_MAX)});
        } else if (mEditType == TYPE_ADDRESS_CONTENT) {
            mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ADDRESS_CONTENT_MAX)});
        } else if (mEditType == TYPE_ADDRESS_CODE) {
            mEtContent.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ADDRESS_POSTAL_MAX)});
        } else if (mEditType == TYPE_NICKNAME) {
            mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NICK_MAX_NUM)});
        } else if (mEditType == TYPE_SIGN) {
            // The signature is set again with emoticon codes turned into images sized to the
            // field's font, and the cursor moves to the end of that converted text.
            SpannableString scontent = StringUtil.getComplexPicStr2(mContext, content.toString(), mEtContent.getTextSize());
            mEtContent.setText(scontent);
            mEtContent.setSelection(scontent.length());
            mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SIGN_MAX_NUM)});
        } else if (mEditType == TYPE_QQ) {
            mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(QQ_MAX_NUM)});
        }

        // The dialog appears only after the field is fully configured.
        show();
    }

    private void showInputDialog(int type, int viewId) {
        // For the signature, the bar is shown in keyboard mode, with the face icon and the panel
        // hidden. This is skipped when the tap came from the content area while the bar is already
        // up, so touching the area does not close an open emoticon panel. A tap on the field
        // itself always returns to the keyboard, and other types get only the keyboard.
        if (type == TYPE_SIGN) {
            if (!(viewId == R.id.layout_content && mInputView.isShown())) {
                mEvEmotion.setVisibility(View.GONE);
                mBtKeyboard.setImageResource(R.drawable.btn_insert_face);
                mInputView.setVisibility(View.VISIBLE);
                if (imm != null) {
                    imm.showSoftInput(mEtContent, InputMethodManager.SHOW_FORCED);
                }
            }
        } else {
            mInputView.setVisibility(View.GONE);
            if (imm != null) {
                imm.showSoftInput(mEtContent, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    private void dismissEditDialog() {
        // The keyboard is hidden through the field's window token before dismiss(), so it does not
        // stay up once the dialog closes.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
        }
        if (mInputView != null) {
            mInputView.setVisibility(View.GONE);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case View.NO_ID: //mToolbar back
                dismissEditDialog();
                break;

            case R.id.img_content_cancel:
                mEtContent.setText("");
                break;

            case R.id.bt_face_keyboard:
                // The button image shows the mode a tap switches to: the face icon while the
                // keyboard is up, the keyboard icon while the emoticon panel is up.
                if (mEvEmotion.isShown()) {
                    mEvEmotion.setVisibility(View.GONE);
                    mBtKeyboard.setImageResource(R.drawable.btn_insert_face);
                    if (imm != null) {
                        imm.showSoftInput(mEtContent, InputMethodManager.SHOW_FORCED);
                    }
                } else {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
                    }
                    mBtKeyboard.setImageResource(R.drawable.btn_insert_keyboard);
                    mEvEmotion.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position, String content, int resId) {
        // Inserts the emoticon code at the selection start, then re-renders the whole text so the
        // new code also becomes an image. For example, text of length 4 with the cursor at 2 and a
        // 3-character code puts the cursor at 5. Math.min keeps the cursor within the text
        // actually set.
        StringBuilder newContent = new StringBuilder(mEtContent.getText());
        int start = mEtContent.getSelectionStart();
        newContent.insert(start, content);
        SpannableString sptr = StringUtil.getComplexPicStr2(mContext, newContent.toString(), mEtContent.getTextSize());
        mEtContent.setText(sptr);
        mEtContent.setSelection(Math.min(start + content.length(), mEtContent.length()));
    }

    public void showToast(String s) {
        ToastUtil.showToast(s, Toast.LENGTH_LONG);
    }

    public void showToast(int resId) {
        this.showToast(mContext.getString(resId));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_done:
                // Empty or whitespace-only text is refused with a tip, and the dialog stays open.
                if (mEtContent == null || TextUtils.isEmpty(mEtContent.getText()) ||
                        TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                    showToast(mContext.getString(R.string.text_edit_tips));
                } else {
                    // The text is passed untrimmed. The dialog closes only when a listener exists
                    // and returns true, so a listener can reject the value and keep the editor
                    // open.
                    if (mOnEditDoneListener != null && mOnEditDoneListener.onEditDone(mEditType, mEtContent.getText().toString())) {
                        dismissEditDialog();
                    }
                }
                break;
            default:
                // Other menu items are reported as not handled.
                result = false;
                break;
        }
        return result;
    }

    /**
     * Returns true to accept the edited text and close the dialog, or false to keep it open.
     */
    public interface OnEditDoneListener {
        boolean onEditDone(int editType, String content);
    }
}
