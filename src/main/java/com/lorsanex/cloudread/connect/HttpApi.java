/*
 * Declares blocking HTTP calls: doHttpRequest and the first doUploadRequest return a BaseType
 * built by the given Parser, the other calls return the reply body as a String or the raw entity,
 * and two factory methods build request objects. Every request method declares the same six
 * checked exceptions; InterruptedIOException extends IOException, so a catch for it has to come
 * before one for IOException.
 */
package com.lorsanex.cloudread.connect;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.CredentialsException;
import com.lorsanex.cloudread.exception.LogoutException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.BaseType;
import com.lorsanex.cloudread.parser.Parser;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * The HTTP calls QuareManager makes; AbstractHttpApi implements them.
 */
public interface HttpApi {

    /** type 1 posts a form, type 2 sends a GET with a query string. */
    BaseType doHttpRequest(String host, List<NameValuePair> nvps,
                           Parser<? extends BaseType> parser, int type) throws CredentialsException,
            ParseException, InterruptedIOException, LogoutException, BaseException, IOException;

    /**
     * Takes the same two lists as the String overload below, but runs the reply through parser and
     * returns a BaseType.
     */
    BaseType doUploadRequest(String host, List<NameValuePair> noUpLoadFileNvps,
                             List<NameValuePair> upLoadFileNvps, Parser<? extends BaseType> parser)
            throws CredentialsException, ParseException, LogoutException, BaseException,
            IOException, InterruptedIOException;

    /**
     * Returns the reply body as text, leaving any parsing to the caller.
     */
    String doUploadRequest(String host, List<NameValuePair> noUpLoadFileNvps,
                           List<NameValuePair> upLoadFileNvps) throws CredentialsException,
            ParseException, InterruptedIOException, LogoutException, BaseException, IOException;

    /**
     * Returns the body of a POST made from host and nvps as text.
     */
    String doHttpPost(String host, List<NameValuePair> nvps) throws CredentialsException,
            ParseException, InterruptedIOException, LogoutException, BaseException, IOException;

    /**
     * Returns the body of a GET made from host and nvps as text.
     */
    String doHttpGet(String host, List<NameValuePair> nvps) throws CredentialsException,
            ParseException, InterruptedIOException, LogoutException, BaseException, IOException;

    /** The raw response entity of a GET, as the offline download reads it. */
    HttpEntity getHttpEntity(String host) throws CredentialsException, ParseException,
            InterruptedIOException, LogoutException, BaseException, IOException;

    /**
     * Only builds the request and sends nothing; it declares no checked exceptions.
     */
    HttpGet createHttpGet(String url, List<NameValuePair> nameValuePairs);

    /**
     * Builds the POST without sending it, like createHttpGet.
     */
    HttpPost createHttpPost(String url, List<NameValuePair> nameValuePairs);
}
