/*
 * Wraps one shared Apache HttpClient used by every request task. It pools connections for http and
 * https, sends GET, form POST or multipart upload requests with a fixed User-Agent, and returns
 * the reply body as text. A status of 1302 aborts the request and raises XHTokenInvalidException,
 * which BaseRequestTask turns into a token callback. Redirects are not followed, and other status
 * codes go unchecked, so their bodies are returned as-is.
 */
package com.lorsanex.cloudread.net;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

class XHHttpClient {

	/**
	 * Built eagerly when the class loads, so the pool and settings are created once and shared by
	 * all threads.
	 */
	private static XHHttpClient sInstance = new XHHttpClient();

	public static XHHttpClient getInstance() {
		return sInstance;
	}

	// 设置缓冲区的大小
	private static final int SOCKET_BUFFER_SIZE = 8192;
	// 最大连接数
	private static final int MAX_TOTAL_CONNECTIONS = 800;
	// 获取连接的最大等待时间
	private static final int TIMEOUT = 5000;
	// 连接超时时间
	private static final int CONNECT_TIMEOUT = 30000;
	// 客户端和服务器进行数据交互的等待时间
	private static final int SO_TIMEOUT = 600000;
	// 每个路由的最大连接数
	private static final int MAX_ROUTE_CONNECTIONS = 400;
	// 请求重试的最大次数
	private static final int MAX_EXECUTION_COUNT = 3;

	private static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.0; zh-cn;) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30 xinhuanews";

	private DefaultHttpClient mHttpClient;

	/**
	 * Sets a 30 s connect limit, a 600 s wait for data and an 8 KB socket buffer. Stale checking
	 * is off, which saves a check per request, but a pooled connection the server has closed shows
	 * up only when it is used.
	 */
	private HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();
		// Turn off stale checking.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
		return params;
	}

	// 请求失败后，重新请求的处理对象
	private HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		// Decides whether HttpClient resends after an I/O error. It refuses once executionCount
		// passes 3, always retries a dropped connection with no response, never retries a failed
		// SSL handshake, and otherwise retries only requests that carry no body. Example: a GET
		// reset on its 2nd execution is resent, while a form POST failing the same way is not.
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			boolean retry = false;
			if (executionCount > MAX_EXECUTION_COUNT) {
				// 如果超过最大的重试次数，则不再进行重新请求
				return false;
			}
			if (exception instanceof NoHttpResponseException) {
				// 如果服务器丢掉了连接，那么就进行重试
				retry = true;
			} else if (exception instanceof SSLHandshakeException) {
				// 不要重试SSL握手异常
				return false;
			} else {
				HttpRequest request = (HttpRequest) context
						.getAttribute(ExecutionContext.HTTP_REQUEST);
				// Requests with a body (POST, upload) count as not idempotent, because replaying
				// them could apply a change twice.
				boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);

				if (idempotent) {
					// 如果请求被认为是幂等的，那么就进行重试
					retry = true;
				}
			}
			return retry;
		}
	};

	/**
	 * Registers plain sockets on port 80 and the default SSL factory on 443, then applies the pool
	 * limits and turns off redirects and Expect: 100-continue before building the client.
	 */
	private XHHttpClient() {
		SchemeRegistry schemeReg = new SchemeRegistry();
		SocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
		schemeReg.register(new Scheme("http", socketFactory, 80));
		schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		HttpParams params = createHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
		// Waits at most 5 s for a free pooled connection. With 800 in total and 400 per route, one
		// host can use half the pool.
		ConnManagerParams.setTimeout(params, TIMEOUT);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
				MAX_ROUTE_CONNECTIONS);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		HttpClientParams.setRedirecting(params, false);
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				schemeReg);
		mHttpClient = new DefaultHttpClient(ccm, params);
		mHttpClient.setHttpRequestRetryHandler(requestRetryHandler);
		// Without this, a POST may send only its headers first and wait for a 100 Continue reply
		// before sending its body.
		HttpProtocolParams.setUseExpectContinue(mHttpClient.getParams(), false);
	}

	/**
	 * Shared by get, post and upload. The 1302 check comes before the body is read, and abort
	 * drops the connection rather than returning it to the pool with an unread body.
	 */
	protected HttpResponse executeRequest(HttpRequestBase request)
			throws ClientProtocolException, IOException, XHTokenInvalidException {
		HttpResponse response = mHttpClient.execute(request);
		int code = response.getStatusLine().getStatusCode();
		if(1302 == code) {
			request.abort();
			throw new XHTokenInvalidException();
		}
		return response;
	}

	/**
	 * Appends the pairs as a UTF-8 encoded query, so [a=1, b=x y] becomes url?a=1&b=x+y.
	 */
	private HttpGet createHttpGet(String url, List<NameValuePair> nvps) {
		HttpGet httpGet;
		if (nvps != null && !nvps.isEmpty()) {
			String params = URLEncodedUtils.format(nvps, HTTP.UTF_8);
			httpGet = new HttpGet(url + "?" + params);
		} else {
			httpGet = new HttpGet(url);
		}
		httpGet.addHeader("User-Agent", USER_AGENT);
		httpGet.addHeader("Connection", "Keep-Alive");
		return httpGet;
	}

	/**
	 * Sends the pairs as a UTF-8 form-encoded body; with no pairs the POST has no body.
	 */
	private HttpPost createHttpPost(String url, List<NameValuePair> nvps) throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(url);
		if (nvps != null && !nvps.isEmpty()) {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		}
		httpPost.addHeader("User-Agent", USER_AGENT);
		httpPost.addHeader("Connection", "Keep-Alive");
		return httpPost;
	}

	/**
	 * Each string pair becomes a UTF-8 text part. Each file pair gives a field name and a file
	 * path, and that file is attached under the name.
	 */
	private HttpPost createUploadRequest(String url,
			List<NameValuePair> nvps, List<NameValuePair> files) 
					throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("User-Agent", USER_AGENT);
		httpPost.addHeader("Connection", "Keep-Alive");

		MultipartEntity mpEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		if (nvps != null && !nvps.isEmpty()) {
			for (NameValuePair nvp : nvps) {
				StringBody stringBody = new StringBody(nvp.getValue(),
						Charset.forName(HTTP.UTF_8));
				mpEntity.addPart(nvp.getName(), stringBody);
			}
		}
		if (files != null && !files.isEmpty()) {
			for (NameValuePair nvp : files) {
				FileBody fileBody = new FileBody(new File(nvp.getValue()));
				mpEntity.addPart(nvp.getName(), fileBody);
			}
		}
		httpPost.setEntity(mpEntity);
		return httpPost;
	}

	/**
	 * Reads the whole body into memory using the reply's declared charset, falling back to UTF-8;
	 * I/O errors go up to the caller's retry loop.
	 */
	protected String get(String url, List<NameValuePair> nvps) throws 
		XHTokenInvalidException, ClientProtocolException, IOException {
		HttpRequestBase httpRequest = createHttpGet(url, nvps);
		HttpResponse httpResponse = executeRequest(httpRequest);
		return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
	}

	/**
	 * Same flow as get, but with a form-encoded body.
	 */
	protected String post(String url, List<NameValuePair> nvps) throws 
		XHTokenInvalidException, ClientProtocolException, 
		UnsupportedEncodingException, IOException {
		HttpRequestBase httpRequest = createHttpPost(url, nvps);
		HttpResponse httpResponse = executeRequest(httpRequest);
		return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
	}

	/**
	 * Same flow, but with a multipart body; the files are read while the request is sent.
	 */
	protected String upload(String url, List<NameValuePair> nvps,
			List<NameValuePair> files) throws XHTokenInvalidException, 
			ClientProtocolException, UnsupportedEncodingException, IOException {
		HttpRequestBase httpRequest = createUploadRequest(url, nvps, files);
		HttpResponse httpResponse = executeRequest(httpRequest);
		return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
	}
}
