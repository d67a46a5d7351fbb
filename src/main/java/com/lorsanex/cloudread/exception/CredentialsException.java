/*
 * Subclass of BaseException adding no behavior; its type alone lets callers catch this case
 * separately.
 */
package com.lorsanex.cloudread.exception;

public class CredentialsException extends BaseException
{

    private static final long serialVersionUID = 1L;

    public CredentialsException (String detailMessage)
    {
        super(detailMessage);
    }
}
