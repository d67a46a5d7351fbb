/*
 * Root checked exception for the app's errors; it only carries a message, and the other exceptions
 * here extend it.
 */
package com.lorsanex.cloudread.exception;

public class BaseException extends Exception
{

    private static final long serialVersionUID = 1L;

    public BaseException(String detailMessage)
    {
        super(detailMessage);
    }
}
