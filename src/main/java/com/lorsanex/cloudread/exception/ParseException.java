/*
 * Subclass of BaseException with no extra state; only its type distinguishes it from the others.
 */
package com.lorsanex.cloudread.exception;

public class ParseException extends BaseException
{

    private static final long serialVersionUID = 1L;

    public ParseException (String detailMessage)
    {
        super(detailMessage);
    }
}
