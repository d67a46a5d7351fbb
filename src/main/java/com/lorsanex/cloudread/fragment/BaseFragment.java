/*
 * Base fragment that dismisses the shared loading view whenever the page is hidden or paused. It
 * also offers helpers to show toasts and to open the login screen for a result.
 */
package com.lorsanex.cloudread.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

public class BaseFragment extends Fragment {
    protected boolean mIsVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is kept for subclasses. Hiding the page dismisses the spinner, so one started
        // here does not stay over another pager page.
        mIsVisibleToUser = isVisibleToUser;
        if (!isVisibleToUser) {
            dismissProgress();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        dismissProgress();
        super.onPause();
    }

    public void showProgress() {
        CustomLoadView.getInstance(getActivity()).showProgress();
    }

    public void dismissProgress() {
        CustomLoadView.getInstance(getActivity()).dismissProgress();
    }

    /**
     * A stringId of 0 falls back to the default not-logged-in message, and a requestCode of 0
     * becomes 500. The result is delivered to the given fragment's onActivityResult.
     */
    public void showLogin(Fragment fragment, int stringId, int requestCode) {
        if (0 != stringId) {
            ToastUtil.showToast(stringId);
        } else {
            ToastUtil.showToast(R.string.no_login);
        }
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), LoginActivityNew2.class);
        if (0 == requestCode) {
            fragment.startActivityForResult(intent, 500);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 显示toast
     * 
     * @param text
     */
    public void showToast(String text) {
        // Skips the toast when the fragment is detached or its activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ToastUtil.showToast(text, Toast.LENGTH_LONG);
        }
    }

    public void showToast(int textRid) {
        // getString needs the fragment to be attached to an activity.
        showToast(getString(textRid));
    }
}
