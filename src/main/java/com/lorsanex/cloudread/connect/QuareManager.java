/*
 * Keeps one process-wide HttpClient, built by AbstractHttpApi.createHttpClient with the 5000 ms
 * read timeout, and gives each instance its own HttpApiWithBasicAuth wrapped around it. The
 * request methods forward to that HttpApi and return a parsed BaseType, a string or an entity. The
 * builder methods instead return HttpGet or HttpPost objects that have not been sent, with fixed
 * headers set, for callers to run themselves. Since the client is static, cookies and pooled
 * connections are shared by every instance.
 */
package com.lorsanex.cloudread.connect;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.CredentialsException;
import com.lorsanex.cloudread.exception.LogoutException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.BaseType;
import com.lorsanex.cloudread.module.login.sundries.LoginMessage;
import com.lorsanex.cloudread.parser.Parser;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class QuareManager {
    private static final String TAG = "QuareManager";
    // 接口地址前缀
    private static final String URL_PREFIX = "http://news-portal.example/";
    /**
     * Created once when the class loads and shared by all instances, together with their HttpApi
     * objects.
     */
    public static final DefaultHttpClient mHttpClient = AbstractHttpApi
            .createHttpClient(AbstractHttpApi.TIMEOUT);
    private final HttpApi mHttpApi;

    public QuareManager(String userAgent) {
        // API
        this.mHttpApi = new HttpApiWithBasicAuth(mHttpClient, userAgent);
    }

    /**
     * posttype selects the request kind: 1 for a POST form and 2 for a GET query.
     */
    public BaseType doHttpRequest(String url,
                                  List<NameValuePair> nvps, Parser<? extends BaseType> parser,
                                  int posttype) throws CredentialsException,
            com.lorsanex.cloudread.exception.ParseException, LogoutException, BaseException,
            IOException, InterruptedIOException {
        return mHttpApi.doHttpRequest(url, nvps, parser, posttype);
    }

    /**
     * 上传接口
     *
     * @param url
     * @param noUpLoadFileNvps
     * @param upLoadFileNvps
     * @param parser
     * @return
     * @throws ParseException if a parsing error occurs.
     */
    public BaseType doUploadRequest(String url,
                                    List<NameValuePair> noUpLoadFileNvps,
                                    List<NameValuePair> upLoadFileNvps, Parser<? extends BaseType> parser)
            throws com.lorsanex.cloudread.exception.ParseException, BaseException, IOException {

        return mHttpApi.doUploadRequest(url, noUpLoadFileNvps,upLoadFileNvps, parser);
    }

    /*
     * http get post
     */
    public String doHttpGet(String url, List<NameValuePair> nvps)
            throws CredentialsException, com.lorsanex.cloudread.exception.ParseException,
            LogoutException, BaseException, IOException, InterruptedIOException {

        return mHttpApi.doHttpGet(url, nvps);
    }

    public String doHttpPost(String url, List<NameValuePair> nvps)
            throws CredentialsException, com.lorsanex.cloudread.exception.ParseException,
            LogoutException, BaseException, IOException, InterruptedIOException {

        return mHttpApi.doHttpPost(url, nvps);
    }

    /**
     * The path is placed after URL_PREFIX, so "list" becomes URL_PREFIX + "list", and the
     * parameters are sent as a form body.
     */
    public HttpPost newsHttpPost(String url, List<NameValuePair> nvps) {
        HttpPost httpPost = mHttpApi.createHttpPost(URL_PREFIX + url, nvps);
        httpPost.addHeader("User-Agent", "user_agent");
        return httpPost;
    }

    public HttpGet newsHttpGet(String url, List<NameValuePair> nvps) {
        HttpGet httpGet = mHttpApi.createHttpGet(URL_PREFIX + url, nvps);
        httpGet.addHeader("User-Agent", "user_agent");
        return httpGet;
    }

    /**
     * Unlike newsHttpGet, the url is used unchanged, with no prefix added.
     */
    public HttpGet vdiskHttpGet(String url, List<NameValuePair> nvps) {
        HttpGet httpGet = mHttpApi.createHttpGet(url, nvps);
        httpGet.addHeader("User-Agent", "user_agent");
        return httpGet;
    }

    /**
     * Because the client is static, clearing its cookie store affects every instance and every
     * request that uses it afterwards.
     */
    public void clearCookie() {
        mHttpClient.getCookieStore().clear();
    }

    /*
     * for store download url
     */
    public HttpGet storedownload(String url) {
        // The request is built here rather than passed through getHttpEntity, so whoever executes
        // it must undo any gzip or deflate encoding themselves.
        HttpGet httpGet = mHttpApi.createHttpGet(url, null);
        httpGet.addHeader("User-Agent", "user_agent");
        httpGet.addHeader("Accept-Encoding", "gzip,deflate");
        return httpGet;
    }

    /**
     * length is the number of bytes already held. For example, 1024 adds "Range: bytes=1024-",
     * which asks for byte 1024 through the end; 0 adds no header and fetches the whole resource.
     */
    public HttpGet download(final long length, final String url,
                            final List<NameValuePair> nvps) throws ParseException,
            BaseException, IOException {
        HttpGet httpGet = mHttpApi.createHttpGet(url, nvps);
        if (0 != length)
            httpGet.addHeader("Range", "bytes=" + length + "-");
        return httpGet;
    }

    /**
     * With parameters, they are appended to url as a query string and url is used unchanged, with
     * no body. With null, URL_PREFIX is placed in front of url.
     */
    public HttpPost HttpPost(String url, List<NameValuePair> nvps) {
        HttpPost httpPost;
        if (nvps != null) {
            String params = URLEncodedUtils.format(nvps, HTTP.UTF_8);
            httpPost = new HttpPost(url + "?" + params);
        } else {
            httpPost = new HttpPost(URL_PREFIX + url);
        }
        return httpPost;
    }

    /**
     * The 1 means a POST form. The cast requires the parser to return a LoginMessage; any other
     * BaseType throws ClassCastException.
     */
    public LoginMessage doOauthLogin(String url,
                                     List<NameValuePair> noUpLoadFileNvps,
                                     Parser<? extends BaseType> parser)
            throws com.lorsanex.cloudread.exception.ParseException, BaseException, IOException {
        return (LoginMessage) mHttpApi.doHttpRequest(url, noUpLoadFileNvps,
                parser, 1);
    }
    /**
     * 离线下载时获取请求地址的响应实体
     * @param host
     * @return
     * @throws CredentialsException
     * @throws ParseException
     * @throws LogoutException
     * @throws BaseException
     * @throws IOException
     * @throws InterruptedIOException
     */
    public HttpEntity offlineDownLoad(String host) throws CredentialsException, ParseException, LogoutException, BaseException, IOException, InterruptedIOException {
        // The entity is returned unread, and the caller must read or consume it to free the pooled
        // connection.
        return mHttpApi.getHttpEntity(host);
    }
}
