/* Stand-in for the iFlytek speech SDK (not served by any registry): the dictation engine. It records
 * nothing; it keeps the parameters it is given and reports a successful start-up to the InitListener
 * on the main thread, as the SDK does once its engine is ready. The recognised text comes from the
 * dialog (see com.iflytek.cloud.ui.RecognizerDialog).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Map<String, String> mParams = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** key "params" with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    /** Releases the engine; the parameters are dropped. */
    public boolean destroy() {
        mParams.clear();
        return true;
    }
}
