// Stand-in for the AMap location SDK (not served by any registry): only the members this app calls.
package com.amap.api.location.core;

/** Why a location attempt failed; error code 0 means no error. */
public class AMapLocException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public AMapLocException() {
        this(0, "");
    }

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
