/*
 * Adds nothing to BaseException but a separate type that callers can catch on its own.
 */
package com.lorsanex.cloudread.exception;

public class NoSdException extends BaseException
{

    private static final long serialVersionUID = 1L;

    public NoSdException(String detailMessage)
    {
        super(detailMessage);
    }
}
