/*
 * Declares the contract for string parsers: turn a raw response into a BaseType model, or throw
 * BaseException or ParseException.
 */
package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.BaseType;

public interface Parser<T extends BaseType> {
    
    public T parse(String response)throws BaseException, ParseException;

}
