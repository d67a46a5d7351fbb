/* Stand-in for the iFlytek speech SDK (not served by any registry): one dictation result, as JSON text. */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
