/*
 * Message-only subclass of BaseException whose distinct type lets callers handle this case apart.
 */
package com.lorsanex.cloudread.exception;

public class LogoutException extends BaseException
{

    private static final long serialVersionUID = 1L;

    public LogoutException(String detailMessage)
    {
        super(detailMessage);
    }
}
