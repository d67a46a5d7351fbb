/* Stand-in for the iFlytek speech SDK (not served by any registry): the dictation dialog. It shows no
 * window and records nothing. show() delivers, on the main thread, the value of the system property
 * "iflytek.text" as the recognised text, in the SDK's dictation JSON shape
 * {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"<text>"}]}]}, as one last result.
 * With the property unset or empty it reports a "no speech" SpeechError instead. A show() while a
 * result is still pending is ignored; dismiss() drops the pending result.
 */
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {

    /** The setting that holds the text the stand-in "recognises". */
    public static final String TEXT_PROPERTY = "iflytek.text";
    private static final int ERROR_NO_SPEECH = 10118;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecognizerDialogListener mListener;
    private Runnable mPending;

    public RecognizerDialog(Context context, final InitListener listener) {
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        mListener = listener;
    }

    public void show() {
        if (mPending != null) {
            return;
        }
        mPending = new Runnable() {
            @Override
            public void run() {
                mPending = null;
                deliver();
            }
        };
        mHandler.post(mPending);
    }

    public void dismiss() {
        if (mPending != null) {
            mHandler.removeCallbacks(mPending);
            mPending = null;
        }
    }

    private void deliver() {
        if (mListener == null) {
            return;
        }
        String text = System.getProperty(TEXT_PROPERTY);
        if (text == null || text.length() == 0) {
            mListener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
            return;
        }
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            JSONObject result = new JSONObject().put("sn", 1).put("ls", true).put("bg", 0)
                    .put("ed", 0).put("ws", new JSONArray().put(ws));
            mListener.onResult(new RecognizerResult(result.toString()), true);
        } catch (JSONException e) {
            mListener.onError(new SpeechError(ERROR_NO_SPEECH, e.getMessage()));
        }
    }
}
