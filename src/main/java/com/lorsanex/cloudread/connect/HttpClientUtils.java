/*
 * Sends this app's own HTTP requests apart from the shared API client. One is a GET that hands
 * back a raw entity for downloads. The other is a multipart POST that returns the reply body as
 * text. Both build a request, run it through execute on the one client made for this instance's
 * timeout, then pass it to checkStatus, which lets only 200 and 206 through and turns other codes
 * into BaseException subclasses. The POST path reads the login flag and token from
 * SharedPreferencesUtil and adds the token as a form field.
 */
package com.lorsanex.cloudread.connect;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.CredentialsException;
import com.lorsanex.cloudread.exception.RedirectsException;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP client with its own timeout, for the multipart uploads (album, avatar, weibo, voice
 * messages) and the offline-package download.
 */
public class HttpClientUtils {
    /**
     * In milliseconds (30 * 1000 = 30 s), handed unchanged to AbstractHttpApi.createHttpClient by
     * the no-argument constructor.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * The timeout mHttpClient was built with; getHttpClient compares requests against it.
     */
    private final int mTimeout;
    private final DefaultHttpClient mHttpClient;

    public HttpClientUtils() {
        this(DEFAULT_TIMEOUT);
    }

    public HttpClientUtils(int timeout) {
        mTimeout = timeout;
        mHttpClient = AbstractHttpApi.createHttpClient(timeout);
    }

    /**
     * Returns the instance's client only when timeout equals mTimeout; any other value builds a
     * fresh client on every call, and that client is not kept here. E.g. new
     * HttpClientUtils().getHttpClient(30000) is mHttpClient, while getHttpClient(10000) is a new
     * client each time.
     */
    public DefaultHttpClient getHttpClient(int timeout) {
        if (timeout == mTimeout) {
            return mHttpClient;
        }
        return AbstractHttpApi.createHttpClient(timeout);
    }

    /**
     * GETs the url and returns the raw (possibly gzipped) entity of a 200 answer.
     */
    public HttpEntity offlineDownLoad(String url) throws BaseException, IOException {
        // The entity is returned as received, still compressed if the server used gzip, because no
        // GzipDecompressingEntity wraps it here; the caller must read or consume it so the
        // connection is released.
        HttpGet get = new HttpGet(url);
        get.addHeader("Accept-Encoding", "gzip,deflate");
        HttpResponse response = execute(get);
        checkStatus(response);
        return response.getEntity();
    }

    /**
     * Posts a multipart form: each pair of strings as a text part, each pair of files as a file
     * part whose value is a local path. The stored token is added as "tk" when logged in.
     * Returns the body of a 200 answer.
     */
    public String imgUpload(String url, List<NameValuePair> strings, List<NameValuePair> files)
            throws BaseException, IOException {
        // UTF-8 is used for the part headers, so field and file names with Chinese text go out as
        // UTF-8 bytes.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                Charset.forName(HTTP.UTF_8));
        for (NameValuePair nvp : withToken(strings)) {
            // Null or empty values are left out of the form entirely rather than sent as empty
            // parts.
            if (!TextUtils.isEmpty(nvp.getValue())) {
                entity.addPart(nvp.getName(), new StringBody(nvp.getValue(), Charset.forName(HTTP.UTF_8)));
            }
        }
        if (files != null) {
            for (NameValuePair nvp : files) {
                // A path that is empty, does not exist or names a directory is skipped without
                // error, so the post can go out with no file part at all.
                if (!TextUtils.isEmpty(nvp.getValue()) && new File(nvp.getValue()).isFile()) {
                    entity.addPart(nvp.getName(), new FileBody(new File(nvp.getValue())));
                }
            }
        }
        HttpPost post = new HttpPost(url);
        post.addHeader("Accept-Encoding", "gzip,deflate");
        post.setEntity(entity);
        HttpResponse response = execute(post);
        checkStatus(response);
        HttpEntity body = response.getEntity();
        Header encoding = body.getContentEncoding();
        // Only a gzip Content-Encoding is unwrapped; the text is then decoded as UTF-8.
        if (encoding != null && encoding.getValue() != null && encoding.getValue().contains("gzip")) {
            body = new GzipDecompressingEntity(body);
        }
        return EntityUtils.toString(body, HTTP.UTF_8);
    }

    /**
     * Works on a copy, so the caller's list is never changed. The token is added only when
     * loginFlag is true and the stored token is non-empty; the first existing "tk" entry is
     * replaced in place, otherwise one is appended. E.g. [uid=5, tk=old] becomes [uid=5,
     * tk=<stored token>], and with loginFlag false the copy keeps tk=old.
     */
    private List<NameValuePair> withToken(List<NameValuePair> strings) {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        if (strings != null) {
            result.addAll(strings);
        }
        String token = SharedPreferencesUtil.readString("token", "");
        if (!SharedPreferencesUtil.readBoolean("loginFlag", false) || TextUtils.isEmpty(token)) {
            return result;
        }
        for (int i = 0; i < result.size(); i++) {
            if ("tk".equals(result.get(i).getName())) {
                result.set(i, new BasicNameValuePair("tk", token));
                return result;
            }
        }
        result.add(new BasicNameValuePair("tk", token));
        return result;
    }

    private HttpResponse execute(HttpRequestBase request) throws IOException {
        try {
            // Closes pooled connections whose keep-alive has run out before this request, so it is
            // not sent on one the server has already closed.
            mHttpClient.getConnectionManager().closeExpiredConnections();
            return mHttpClient.execute(request);
        } catch (IOException e) {
            // Aborting releases the connection held by the failed request before the exception is
            // passed up.
            request.abort();
            throw e;
        }
    }

    /**
     * A code other than 200 or 206 first has its body consumed, so the connection can return to
     * the pool. It is then mapped: 302 to RedirectsException, 401 to CredentialsException, and
     * 404, 500 and every other code to BaseException with differing messages.
     */
    private static void checkStatus(HttpResponse response) throws BaseException, IOException {
        int code = response.getStatusLine().getStatusCode();
        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_PARTIAL_CONTENT) {
            return;
        }
        EntityUtils.consume(response.getEntity());
        switch (code) {
            case HttpStatus.SC_MOVED_TEMPORARILY:
                throw new RedirectsException("服务器内部错误");
            case HttpStatus.SC_UNAUTHORIZED:
                throw new CredentialsException("网络站点访问未经授权");
            case HttpStatus.SC_NOT_FOUND:
                throw new BaseException("网络地址错误");
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                throw new BaseException("服务器内部错误");
            default:
                throw new BaseException("连接服务器错误，请稍候.");
        }
    }
}
