/* Stand-in for the iFlytek speech SDK (not served by any registry): the engine start-up callback. */
package com.iflytek.cloud;

public interface InitListener {

    /** code 0 means the engine is ready; anything else is an error code. */
    void onInit(int code);
}
