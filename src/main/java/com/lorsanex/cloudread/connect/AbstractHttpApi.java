/*
 * Sends form, query-string and multipart requests through a shared Apache HttpClient and turns the
 * responses into entities, strings or parsed BaseType objects. The request methods that take a
 * host pass through getHttpEntity, which runs three steps in order: setTokenRequest puts the
 * stored login token into the parameter list as "tk", resetHttpRequestBase builds the request with
 * preferred User-Agent and gzip/deflate headers, and executeHttpRequest sends it. The status code
 * then picks a result: on 200 the body is unwrapped from gzip or deflate, and most other codes
 * release the connection and throw. The static createHttpClient builds the pooled, non-redirecting
 * client that callers pass in, with a retry handler that resends failed requests that carry no
 * body.
 */
package com.lorsanex.cloudread.connect;

import android.content.Intent;
import android.text.TextUtils;

import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.CredentialsException;
import com.lorsanex.cloudread.exception.LogoutException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.exception.RedirectsException;
import com.lorsanex.cloudread.model.BaseType;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.parser.Parser;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.DeflateDecompressingEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 *
 * @see HttpApiWithBasicAuth
 */
public abstract class AbstractHttpApi implements HttpApi {
    protected static final boolean DEBUG = false;
    protected static final Logger LOG = Logger.getLogger(AbstractHttpApi.class
            .getCanonicalName());
    /**
     * retryRequest refuses once executionCount reaches this value; failures on attempts one to
     * four may be retried, so one request runs at most five times.
     */
    private static final int MAX_EXECUTION_COUNT = 5;
    // 链接超时
    public static final int TIMEOUT = 5*1000;
    // The maximum number of active connections for a single route
    public static final int MAX_ROUTE_CONNECTIONS = 400;
    // The maximum number of active connections in total
    public static final int MAX_TOTAL_CONNECTIONS = 800;
    /**
     * Every request built here runs on this client, so its pool, cookies and retry handler are
     * shared with whoever else holds it.
     */
    private final DefaultHttpClient mHttpClient;

    // httpRequest
    private static final int HTTPPOST_TYPE = 1; // post类型
    private static final int HTTPGET_TYPE = 2; //get类型
    /**
     * The GET/POST choice is left to the posttype argument: 1 gives a POST form and 2 gives a GET
     * query.
     */
    private static final int HTTPREQUEST_TYPE = 3; // request里面的请求类型
    private static final int UPLOAD_REQUEST_TYPE = 0; // 上传类型
    /**
     * The request is a plain GET, and on 200 the entity is returned undecoded, whatever
     * Content-Encoding the server sends.
     */
    private static final int REQUEST_ZIP_TYPE = 4;


    public AbstractHttpApi(DefaultHttpClient mHttpClient) {
        this.mHttpClient = mHttpClient;
    }

    public AbstractHttpApi(DefaultHttpClient client, String userAgent) {
        this.mHttpClient = client;
    }

    /**
     * type is passed on as posttype with HTTPREQUEST_TYPE, so 1 sends the parameters as a POST
     * form and 2 sends them as a GET query.
     */
    @Override
    public BaseType doHttpRequest(String host, List<NameValuePair> nvps,
                                  Parser<? extends BaseType> parser, int type) throws CredentialsException,
            com.lorsanex.cloudread.exception.ParseException, InterruptedIOException, LogoutException,
            BaseException, IOException {
        return executeHttpRequest(host, nvps, parser, type);
    }

    @Override
    public BaseType doUploadRequest(String host, List<NameValuePair> noUpLoadFileNvps,List<NameValuePair> upLoadFileNvps,
                                    Parser<? extends BaseType> parser) throws CredentialsException,
            com.lorsanex.cloudread.exception.ParseException, LogoutException,
            BaseException, IOException, InterruptedIOException {
        return executeUploadRequest(host, noUpLoadFileNvps,upLoadFileNvps, parser);
    }


    /**
     * Builds a browser-compatible multipart POST. Plain parameters become UTF-8 text parts, and
     * the values in upLoadFileNvps are file paths that are attached as file parts. Entries with a
     * null or empty value are skipped. Both lists are iterated, so both must be non-null. By the
     * time this runs, setTokenRequest may already have added "tk" to noUpLoadFileNvps, so the
     * token goes along as a text part.
     */
    private HttpPost setLoadHttpRequestBase(String host, List<NameValuePair> noUpLoadFileNvps,List<NameValuePair> upLoadFileNvps)
            throws UnsupportedEncodingException {
        HttpPost req = createHttpPost(host);
        // 添加上传文件的参数
        MultipartEntity multipartEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        for (NameValuePair nvp : noUpLoadFileNvps) {
            if (!TextUtils.isEmpty(nvp.getValue())) {
                multipartEntity
                        .addPart(
                                nvp.getName(),
                                new StringBody(nvp.getValue(), Charset
                                        .forName(HTTP.UTF_8)));
            }
        }
        for (NameValuePair nvp : upLoadFileNvps) {
            if (!TextUtils.isEmpty(nvp.getValue())) {
                multipartEntity.addPart(nvp.getName(), new FileBody(new File(nvp
                        .getValue())));
            }
        }
        req.setEntity(multipartEntity);
        return req;
    }

    /**
     * Unlike resetHttpRequestBase, this method gets the request kind from posttype, which is the
     * caller's type argument.
     */
    private HttpRequestBase setHttpRequestBase( String host, List<NameValuePair> nvps,
                                                int type) {
        // 获取
        HttpRequestBase req = null;
        if (type == HTTPPOST_TYPE) {
            req = createHttpPost(host, nvps);
        } else if (type == HTTPGET_TYPE) {
            req = createHttpGet(host, nvps);
        }
        return req;
    }

    /**
     * An empty host returns null without sending anything; otherwise the whole body is read as
     * UTF-8 text, and reading it consumes the entity.
     */
    @Override
    public String doUploadRequest(String host, List<NameValuePair> noUpLoadFileNvps,List<NameValuePair> upLoadFileNvps)
            throws CredentialsException, com.lorsanex.cloudread.exception.ParseException,
            InterruptedIOException, LogoutException, BaseException,
            IOException {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        HttpEntity response = getHttpEntity(host, noUpLoadFileNvps,upLoadFileNvps,-1, UPLOAD_REQUEST_TYPE);
        return EntityUtils.toString(response, HTTP.UTF_8);
    }

    @Override
    public String doHttpPost(String host, List<NameValuePair> nvps)
            throws CredentialsException, com.lorsanex.cloudread.exception.ParseException,
            InterruptedIOException, LogoutException, BaseException,
            IOException {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        HttpEntity response = getHttpEntity(host, nvps, null,-1, HTTPPOST_TYPE);
        return EntityUtils.toString(response, HTTP.UTF_8);
    }

    /**
     * A null nvps gives a bare URL with no query string and also skips token injection, since
     * setTokenRequest ignores a null list.
     */
    @Override
    public String doHttpGet(String host, List<NameValuePair> nvps)
            throws CredentialsException, com.lorsanex.cloudread.exception.ParseException,
            InterruptedIOException, LogoutException, BaseException,
            IOException {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        HttpEntity response = getHttpEntity(host, nvps,null, -1, HTTPGET_TYPE);
        return EntityUtils.toString(response, HTTP.UTF_8);
    }

    /**
     * Returns null for an empty host or a null entity; otherwise the parser receives the whole
     * body decoded as UTF-8.
     */
    public BaseType executeUploadRequest(String host, List<NameValuePair> noUpLoadFileNvps,List<NameValuePair> upLoadFileNvps,
                                         Parser<? extends BaseType> parser) throws CredentialsException,
            com.lorsanex.cloudread.exception.ParseException, InterruptedIOException, LogoutException,
            BaseException, IOException {
        BaseType result = null;
        if (TextUtils.isEmpty(host)) {
            return result;
        }
        HttpEntity response = getHttpEntity(host, noUpLoadFileNvps,upLoadFileNvps, -1, UPLOAD_REQUEST_TYPE);
        if (null == response) {
            return null;
        } else {
            result = parser.parse(EntityUtils.toString(response, HTTP.UTF_8));
        }
        return result;
    }

    /**
     * The caller's type becomes posttype, while HTTPREQUEST_TYPE makes resetHttpRequestBase defer
     * to setHttpRequestBase.
     */
    public BaseType executeHttpRequest(String host, List<NameValuePair> nvps,
                                       Parser<? extends BaseType> parser, int type)
            throws CredentialsException, com.lorsanex.cloudread.exception.ParseException,
            BaseException, IOException, InterruptedIOException, LogoutException {
        BaseType result = null;
        if (TextUtils.isEmpty(host)) {
            return result;
        }
        HttpEntity response = getHttpEntity(host, nvps, null,
                type, HTTPREQUEST_TYPE);
        if (null != response) {
            result = parser
                    .parse(EntityUtils.toString(response, HTTP.UTF_8));
        }
        return result;
    }

    /**
     * Both parameter lists are null, so no token is added, and REQUEST_ZIP_TYPE returns the 200
     * entity unread and undecoded; the caller must read or consume it to free the pooled
     * connection.
     */
    @Override
    public HttpEntity getHttpEntity(String host) throws CredentialsException,
            com.lorsanex.cloudread.exception.ParseException, InterruptedIOException, LogoutException,
            BaseException, IOException {
        HttpEntity entity = null;
        if (TextUtils.isEmpty(host)) {
            return entity;
        }
        entity = getHttpEntity(host, null, null,-1, REQUEST_ZIP_TYPE);
        return entity;
    }

    /**
     * The intent is started from the application context rather than an Activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is needed. Nothing is thrown afterwards, so the pending request still
     * goes out without a token.
     */
    private void doReConnectLogin() throws CredentialsException,
            com.lorsanex.cloudread.exception.ParseException, BaseException, IOException,
            InterruptedIOException, LogoutException {
        Intent intent = new Intent(AppApplication.getInstance(), LoginActivityNew2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppApplication.getInstance().startActivity(intent);
    }


    /**
     * For the GET and POST types, noUpLoadFileNvps doubles as the ordinary parameter list, and
     * upLoadFileNvps is read only by the upload type.
     */
    private HttpRequestBase resetHttpRequestBase(String host,
                                                 List<NameValuePair> noUpLoadFileNvps,List<NameValuePair> upLoadFileNvps, int posttype, int type)
            throws CredentialsException, com.lorsanex.cloudread.exception.ParseException,
            BaseException, IOException, InterruptedIOException, LogoutException {
        HttpRequestBase httpRequest ;
        // start 获取HTTPREQUEST
        switch (type) {
            case UPLOAD_REQUEST_TYPE:
                httpRequest = setLoadHttpRequestBase(host, noUpLoadFileNvps,upLoadFileNvps);
                break;
            case HTTPGET_TYPE:
                httpRequest = createHttpGet(host,noUpLoadFileNvps);
                break;
            case HTTPPOST_TYPE: // post
                httpRequest = createHttpPost(host, noUpLoadFileNvps);
                break;
            case HTTPREQUEST_TYPE:
                httpRequest = setHttpRequestBase(host, noUpLoadFileNvps, posttype);
                break;
            case REQUEST_ZIP_TYPE:// zip
                httpRequest = new HttpGet(host);
                break;
            default: // 默认使用get
                httpRequest = new HttpGet(host);
                break;

        }
        // end 获取HTTPREQUEST
        String user_agent = SharedPreferencesUtil.readString("user_agent",
                "Mozilla/5.0 (Linux; U; Android 4.0; zh-cn;) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30 newsapp");
        // The User-Agent comes from the "user_agent" preference, and the built-in mobile browser
        // string is used when that preference is absent.
        httpRequest.addHeader("User-Agent", user_agent);
        // Because gzip and deflate are advertised, getHttpEntity checks Content-Encoding on 200
        // responses and wraps the entity to match.
        httpRequest.addHeader("Accept-Encoding", "gzip,deflate");
        return httpRequest;
    }
    // 获取http的response实体
    public HttpEntity getHttpEntity(String host,
                                              List<NameValuePair> noUpLoadFileNvps,List<NameValuePair> upLoadFileNvps, int posttype, int type)
            throws CredentialsException, com.lorsanex.cloudread.exception.ParseException,
            BaseException, IOException, InterruptedIOException, LogoutException {
        // Token injection has to run before the request is built, because createHttpGet and
        // createHttpPost encode the parameter list when they are called; a "tk" added afterwards
        // would not be sent.
        HttpEntity entity = null;
        // 设置请求参数
        setTokenRequest(noUpLoadFileNvps);
        // 获取request
        HttpRequestBase httpRequest = resetHttpRequestBase(host,
                noUpLoadFileNvps,upLoadFileNvps, posttype, type);
        // 请求
        HttpResponse response = executeHttpRequest(httpRequest);
        // The pooled client follows no redirects, so every status lands here. Each branch that
        // throws calls consumeContent first, which releases the connection back to the pool.
        int statusCode = response.getStatusLine().getStatusCode();
        switch (statusCode) {
            case HttpStatus.SC_OK:
                // Returned undecoded so that a compressed payload such as an archive reaches the
                // caller byte for byte.
                if (REQUEST_ZIP_TYPE == type) {
                    entity = response.getEntity();
                } else {
                    Header[] encoding = response
                            .getHeaders("Content-Encoding");
                    // Only the first Content-Encoding header is checked, and it must match
                    // exactly; for example "gzip" is unwrapped, but "GZIP" or "gzip, deflate" is
                    // returned still encoded.
                    if (encoding.length > 0) {
                        if ("gzip".equals(encoding[0].getValue())) {
                            entity = new GzipDecompressingEntity(
                                    response.getEntity());
                        } else if ("deflate".equals(encoding[0].getValue())) {
                            entity = new DeflateDecompressingEntity(
                                    response.getEntity());
                        } else {
                            entity = response.getEntity();
                        }
                    } else {
                        entity = response.getEntity();
                    }
                }
                break;
            // Redirects are turned off in createHttpClient, so a 302 reaches this branch and is
            // reported as RedirectsException.
            case HttpStatus.SC_MOVED_TEMPORARILY:
                response.getEntity().consumeContent();
                throw new RedirectsException("服务器内部错误");
            case HttpStatus.SC_UNAUTHORIZED:
                response.getEntity().consumeContent();
                throw new CredentialsException("网络站点访问未经授权");
            case 1302:
                response.getEntity().consumeContent();
            // Status 1303 returns the entity as it is, with no Content-Encoding handling.
            case 1303:
                entity = response.getEntity();
                break;
            case HttpStatus.SC_NOT_FOUND:
                response.getEntity().consumeContent();
                throw new BaseException("网络地址错误");
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                response.getEntity().consumeContent();
                throw new BaseException("服务器内部错误");
            // Any other status, including 2xx codes other than 200, is reported as BaseException
            // after the connection is released.
            default:
                response.getEntity().consumeContent();
                throw new BaseException("连接服务器错误，请稍候.");
        }
        // The entity is returned unread; callers such as doHttpPost read it with
        // EntityUtils.toString, which consumes it.
        return entity;
    }
    // 已登录时为请求参数设置tk，没有token且非oauth登录时跳转到登录页
    public void setTokenRequest(final List<NameValuePair> noUpLoadFileNvps)
            throws CredentialsException, com.lorsanex.cloudread.exception.ParseException,
            BaseException, IOException, InterruptedIOException, LogoutException {
        // A null list means there is nowhere to put the token, as with getHttpEntity(host) or
        // doHttpGet called without parameters.
        if (null == noUpLoadFileNvps) {
            return;
        }
        // When "loginFlag" is false, the list is left unchanged and the request goes out
        // anonymously.
        if (!SharedPreferencesUtil.readBoolean("loginFlag",false)) {
            return;
        }
        String token = SharedPreferencesUtil.readString("token", "");
        // The login screen opens only when the token is empty and "oauth" is false; when oauth is
        // set, "tk" is still written, even if it is empty.
        if (TextUtils.isEmpty(token) && !SharedPreferencesUtil.readBoolean("oauth", false)) {
            doReConnectLogin();
        } else {
            // The caller's list is changed in place, so it must be mutable. For example, [a=1,
            // tk=old] becomes [a=1, tk=<stored token>], while [a=1] becomes [a=1, tk=<stored
            // token>]. Replacing the value in place keeps a reused list from building up duplicate
            // "tk" entries.
            boolean tkismodify = false;
            int length = noUpLoadFileNvps.size();
            for (int i = 0; i < length; i++) {
                if ("tk"
                        .equals(noUpLoadFileNvps.get(i).getName())) {
                    noUpLoadFileNvps.set(
                            i,
                            new BasicNameValuePair("tk",
                                    SharedPreferencesUtil.readString("token", "")));
                    tkismodify = true;
                    // Only the first "tk" entry is replaced; any later ones are left as they are.
                    break;
                }
            }
            if (!tkismodify) { // 不存在重被替换的值再插入新的
                noUpLoadFileNvps
                        .add(new BasicNameValuePair("tk",
                                SharedPreferencesUtil.readString("token", "")));
            }
        }
    }

    /**
     * Retries by the handler happen inside execute, so an IOException that reaches this point is
     * final. Calling abort releases the request's connection before the exception is rethrown.
     */
    public HttpResponse executeHttpRequest(HttpRequestBase request) throws IOException {
        try {
            return mHttpClient.execute(request);
        } catch (IOException e) {
            request.abort();
            throw e;
        }
    }

    /**
     * URLEncodedUtils encodes the parameters as UTF-8 and joins them with "&"; for example [a=1,
     * b="x y"] gives url?a=1&b=x+y. An empty list still appends a lone "?".
     */
    @Override
    public HttpGet createHttpGet(String url, List<NameValuePair> nameValuePairs) {
        HttpGet httpGet = null;
        if (nameValuePairs != null) {
            String params = URLEncodedUtils.format(nameValuePairs,
                    HTTP.UTF_8);
            httpGet = new HttpGet(url + "?" + params);
        } else {
            httpGet = new HttpGet(url);
        }
        return httpGet;
    }

    /**
     * The parameters become a UTF-8 application/x-www-form-urlencoded body, and an encoding
     * failure is rethrown unchecked as IllegalArgumentException.
     */
    @Override
    public HttpPost createHttpPost(String url, List<NameValuePair> nameValuePairs) {
        final HttpPost httpPost = new HttpPost(url);
        try {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
                    nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(formEntity);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(
                    "Unable to encode http parameters.");
        }
        return httpPost;
    }

    /**
     * Returns a POST with no entity; setLoadHttpRequestBase attaches the multipart body
     * afterwards.
     */
    public HttpPost createHttpPost(String url) {
        final HttpPost httpPost = new HttpPost(url);
        return httpPost;
    }

    /**
     * create {@link DefaultHttpClient}
     *
     * @return
     */
    // 配置http
    public static DefaultHttpClient createHttpClient(int timeout) {
        // http uses the plain socket factory on port 80, and https uses the default SSL socket
        // factory on port 443.
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        final HttpParams httpParams = createHttpParams(timeout);
        // The pool allows 800 connections in total and 400 per route. A thread waits at most 1000
        // ms for a free pooled connection before the request fails.
        ConnManagerParams.setMaxTotalConnections(httpParams,
                MAX_TOTAL_CONNECTIONS);
        ConnManagerParams.setTimeout(httpParams, 1000);
        final ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
                MAX_ROUTE_CONNECTIONS);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
        // 不重定向httpclient默认处理重定向
        HttpClientParams.setRedirecting(httpParams, false);
        // The thread-safe manager lets one client, such as a static one, serve requests from
        // several threads at the same time.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                httpParams, supportedSchemes);
        DefaultHttpClient httpclient = new DefaultHttpClient(ccm, httpParams);

        // From here on, every request on this client runs through the retry rules in
        // requestRetryHandler.
        httpclient.setHttpRequestRetryHandler(requestRetryHandler);
        // With Expect: 100-continue off, POST and upload bodies are sent straight away instead of
        // waiting for the server's go-ahead.
        HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), false);
        return httpclient;
    }

    /**
     * The connect timeout is fixed at 2000 ms, while the timeout argument sets only the read
     * (SO_TIMEOUT) wait; QuareManager passes TIMEOUT, so reads wait up to 5000 ms. With stale
     * checking off, a pooled connection is not probed before reuse; if the server has closed it,
     * the failure shows up as NoHttpResponseException, which the handler retries.
     */
    private static HttpParams createHttpParams(int timeout) {
        final HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 2 * 1000;
        HttpConnectionParams.setConnectionTimeout(params,
                timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, timeout);
        // Sets an 8192-byte socket buffer for each connection.
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }

    /**
     * configure {@link HttpRequestRetryHandler} for the given HttpClient.
     */
    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
        // 重试机制
        @Override
        public boolean retryRequest(final IOException e,
                                    final int executionCount, final HttpContext context) {
            // Do not retry if over max retry count. If the retry count exceeds
            // the
            // maximum, the application will receive an IOException.
            if (executionCount >= MAX_EXECUTION_COUNT) {
                // With the limit of five, executionCount values 1 to 4 reach the checks below, and
                // 5 stops.
                return false;
            }
            // Do not retry if the exception was thrown while SSL handshaking.
            if (e instanceof SSLHandshakeException) {
                return false;
            }
            // Condition 1: The server has closed the underlying stream. That
            // can happen
            // when a keep-alive connection has been idle for too long and times
            // out,
            // or the server decided to terminate the connection.
            if (e instanceof NoHttpResponseException) {
                return true;
            }
            // Condition 2: Requests that enclose an entity (e.g. a form
            // submission) are not retried, since it is unknown whether the
            // remote machine got all the data. Other requests are retried.
            final HttpRequest currentRequest = (HttpRequest) context
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            // The value is true for POST and multipart requests, which carry an entity, and false
            // for GET; so GETs are retried below and entity-carrying requests are not.
            final boolean idempotent = (currentRequest instanceof HttpEntityEnclosingRequest);
            if (!idempotent) {
                return true;
            }
            return false;
        }
    };

}
