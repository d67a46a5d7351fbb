/*
 * Message-only checked exception extending BaseException, with no extra state or behavior.
 */
package com.lorsanex.cloudread.exception;

/**
 * 服务器重定向过多时发出的异常
 */
public class RedirectsException extends BaseException
{

    private static final long serialVersionUID = 1L;

    public RedirectsException(String detailMessage)
    {
        super(detailMessage);
    }
}
