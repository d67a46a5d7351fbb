/*
 * Static HTTP helpers built on the Apache HTTP client and HttpURLConnection. get and post return
 * the response entity only on status 200, otherwise null. getJSON picks one of them by HttpMethod
 * and parses the body into a JSONObject. post turns the query string of the URL into form fields
 * sent in the request body. uploadImage streams one file as a multipart body through
 * imageContentToUpload and parses the reply as JSON; the remaining helpers read streams or files
 * and build a query URL from name-value pairs, leaving out null values.
 */
package com.lorsanex.cloudread.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Milliseconds, applied both to connecting and to waiting for data in get and post, so each
	 * phase may wait up to a minute.
	 */
	final static int TIMEOUT = 60000;

	final static String TAG = "HttpUtil";

	/**
	 * Chooses which request getJSON sends.
	 */
	public static enum HttpMethod {
		GET,
		POST
	}

	/**
	 * Returns the entity only for status 200; any other status or a caught exception is logged,
	 * the client is shut down and null is returned.
	 */
	public static HttpEntity get(String url) {
	    HttpClient client = new DefaultHttpClient();
	    HttpGet request = new HttpGet(url);
	    client.getParams().setParameter("http.connection.timeout", TIMEOUT);
    	client.getParams().setParameter("http.socket.timeout", TIMEOUT);
	    try {
	      HttpResponse response = client.execute(request);
	      // Returning here skips the shutdown below, so the connection stays open while the caller
	      // reads the entity.
	      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	        return response.getEntity();
	    } catch (ClientProtocolException e) {
	    	Log.e(TAG, e.toString());
	    } catch (IOException e) {
	    	Log.e(TAG, e.toString());
	    } catch (ParseException e) {
	    	Log.e(TAG, e.toString());
		}

	    client.getConnectionManager().shutdown();
	    return null;
	}

	/**
	 * Sends the URL's query as form fields using the entity's default encoding.
	 */
	public static HttpEntity post(String url) {
	    return post(url, null);
	}

	/**
	 * Defaults to POST, so the query string travels as a form body.
	 */
	public static JSONObject getJSON(String url) {

		return getJSON(url, HttpMethod.POST);
	}

	public static JSONObject getJSON(String url, HttpMethod method) {
		return getJSON(url, method, null);
	}

	/**
	 * Returns null when the request fails, the status is not 200 or the body is not valid JSON;
	 * errors are only logged. charsetName affects only POST.
	 */
	public static JSONObject getJSON(String url, HttpMethod method,
			String charsetName) {
		JSONObject json = null;
		HttpEntity httpEntity = null;
		switch (method) {
		case GET:
			httpEntity = HttpUtil.get(url);
			break;
		case POST:
			if (charsetName == null) {
				httpEntity = HttpUtil.post(url);
			} else {
				httpEntity = HttpUtil.post(url, charsetName);
			}
			break;
		}
		if (httpEntity != null) {
			try {
				// Decodes the body with the charset the entity declares, or the library default
				// when none is declared.
				String respStr = EntityUtils.toString(httpEntity);
				json = new JSONObject(respStr);
			} catch (ParseException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Rewrites a GET-style URL into a form POST: the part before '?' becomes the target and each
	 * name=value pair after it becomes a field. Pairs without '=' are dropped, and split with
	 * limit 2 keeps any later '=' inside the value.
	 */
	public static HttpEntity post(String url, String charsetName) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A mblog.content field takes a separate path so its value may hold '&'. Example:
		// host/p?a=1&mblog.content=x&y&mblog.fromType=2 posts to host/p with a=1,
		// mblog.content=x&y and mblog.fromType=2.
		int beginContentIndex = url.indexOf("mblog.content");
		if (beginContentIndex != -1) {
			// The -1 drops the '&' before mblog.content; the same is done below for
			// mblog.fromType.
			String partUrl = url.substring(0, beginContentIndex - 1);
			String partStr = url.substring(beginContentIndex);

			int beginFromTypeIndex = partStr.indexOf("mblog.fromType");
			String content = partStr.substring(0, beginFromTypeIndex - 1);
			String other = partStr.substring(beginFromTypeIndex);

			String[] partStr1 = partUrl.split("\\?");
			String[] otherParams = null;
			if (partStr1.length > 1) {
				url = partStr1[0];
				otherParams = partStr1[1].split("&");
			}
			if (otherParams != null) {
				for (String s : otherParams) {
					String[] pair = s.split("=", 2);
					if (pair.length > 1) {
						params.add(new BasicNameValuePair(pair[0], pair[1]));
					}
				}
			}

				// Splits at the first '=', so everything after it, including any '&', is the
				// content value.
				int lastIndex = content.indexOf('=');
				String name = content.substring(0, lastIndex);
				String value = content.substring(lastIndex + 1);
				params.add(new BasicNameValuePair(name, value));

			// Fields from mblog.fromType onward are parsed as ordinary pairs.
			String[] otherParams1 = other.split("&");
			if (otherParams1 != null) {
				for (String s : otherParams1) {
					String[] pair = s.split("=", 2);
					if (pair.length > 1) {
						params.add(new BasicNameValuePair(pair[0], pair[1]));
					}
				}
			}

		} else {
			// Without mblog.content every field comes from a plain split on '&'; a URL without '?'
			// is posted with an empty form.
			String[] partStr = url.split("\\?");
			String[] otherParams = null;
			if (partStr.length > 1) {
				url = partStr[0];
				otherParams = partStr[1].split("&");
			}
			if (otherParams != null) {
				for (String s : otherParams) {
					String[] pair = s.split("=", 2);
					if (pair.length > 1) {
						params.add(new BasicNameValuePair(pair[0], pair[1]));
					}
				}
			}
		}

		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
		// Set the flag for connection open
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost request = new HttpPost(url);
		try {
			HttpEntity paramEntity = null;
			// A null charsetName leaves the encoding to the entity's default.
			if (charsetName == null) {
				paramEntity = new UrlEncodedFormEntity(params);
			} else {
				paramEntity = new UrlEncodedFormEntity(params, charsetName);
			}
			request.setEntity(paramEntity);
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// Non-200 responses fall through to null; every exception is logged and also yields
			// null.
			if (statusCode == HttpStatus.SC_OK) {
				return response.getEntity();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the file as one multipart part named pic and parses the reply as JSON. If any step
	 * throws, it closes the file, disconnects and returns null.
	 */
	public static JSONObject uploadImage(String urlStr, File file) {
		JSONObject jObject = null;
		HttpURLConnection conn = null;
		FileInputStream fileinputstream = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);// 允许输出
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// This boundary must match the one imageContentToUpload writes, or the server cannot
			// split the body.
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=7d4a6d158c9");
			conn.setRequestProperty(
					"User-Agent",
					"Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.1.4) Gecko/20091111 Gentoo Firefox/3.5.4");

			OutputStream out = conn.getOutputStream();
			BufferedOutputStream bufout = new BufferedOutputStream(out);
			DataOutputStream dout = new DataOutputStream(bufout);
			fileinputstream = new FileInputStream(file);
			imageContentToUpload(dout, fileinputstream, file.getName());

			// Getting the input stream completes the request and waits for the response.
			InputStream in = conn.getInputStream();
			int charAt;
			StringBuilder buff = new StringBuilder();
			while ((charAt = in.read()) != -1) {
				buff.append((char) charAt);
			}
			// Each byte became one char from 0 to 255; encoding back as ISO-8859-1 restores the
			// exact bytes, which are then decoded as UTF-8 so multi-byte characters survive.
			String body = new String(buff.toString().getBytes("iso-8859-1"),
					"utf-8");
			conn.disconnect();
			jObject = new JSONObject(body);

			if (fileinputstream != null) {
				fileinputstream.close();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			if (fileinputstream != null) {
				try {
					fileinputstream.close();
				} catch (IOException e1) {
					Log.e(TAG, e1.toString());
				}
			}
			if (conn != null)
				conn.disconnect();
		}

		return jObject;
	}

	/**
	 * Writes one multipart part: the boundary line, a Content-Disposition for field pic with the
	 * given file name, a Content-Type, a blank line, the raw file bytes and the closing boundary.
	 * Closing the buffered wrapper also closes in; out is flushed but left open.
	 */
	public static void imageContentToUpload(OutputStream out, InputStream in,
			String fileName) throws IOException {
		StringBuilder header = new StringBuilder();
		String BOUNDARY = "7d4a6d158c9"; // 定义数据分隔线
		header.append("--").append(BOUNDARY).append("\r\n");
		header.append(
				"Content-Disposition: form-data; name=\"pic\"; filename=\"")
				.append(fileName).append("\"\r\n");
		byte[] end_data = ("\r\n--" + BOUNDARY + "--").getBytes();// 定义最后数据分隔线

		String filetype = "application/octet-stream";
		BufferedInputStream bInput = null;
		byte[] buffer = null;
		// The extension check ignores case. All five types are labelled image/jpeg; any other
		// file is sent as application/octet-stream.
		String lowerName = fileName.toLowerCase(Locale.ROOT);
		// Example: photo.PNG becomes photo.png, matches, and is labelled image/jpeg.
		if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg")
				|| lowerName.endsWith(".png") || lowerName.endsWith(".bmp")
				|| lowerName.endsWith(".gif")) {
			filetype = "image/jpeg";
		}

		header.append("Content-Type: ").append(filetype).append("\r\n\r\n");

		// Header bytes use the platform default charset, so non-ASCII file names depend on it.
		byte[] data = header.toString().getBytes();
		out.write(data);
		bInput = new BufferedInputStream(in);
		// Copies in 10 KB chunks; read returns -1 only at end of stream.
		int bufferSize = 10 * 1024;
		buffer = new byte[bufferSize];
		int length = 0;
		while ((length = bInput.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		bInput.close();
		out.write(end_data);
		out.flush();

	}

	/**
	 * Decodes the whole stream with the named charset. Returns null only for a null stream; on a
	 * read or charset error it returns what was read so far, possibly empty.
	 */
	public static String getString(InputStream is, String charset) {
		String result = null;
		if (is != null) {
			StringBuffer sb = new StringBuffer();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is, charset));
				char[] buffer = new char[1024 * 4];
				int len;
				while ((len = br.read(buffer)) > 0) {
					sb.append(new String(buffer, 0, len));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			result = sb.toString();
		}
		return result;
	}
	
	/**
	 * Builds one text part: boundary line, Content-Disposition with the field name, blank line,
	 * value and CRLF.
	 */
	private static String buildFormParameter(String paramName,String value,String BOUNDARY)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("--");
		sb.append(BOUNDARY);
		sb.append("\r\n");
		sb.append("Content-Disposition: form-data;"+"name=\"" + paramName + "\"\r\n\r\n");
		sb.append(value);
		sb.append("\r\n");
		
		return sb.toString();
	}
	
	/**
	 * Builds only the header of a file part named mpf with type video/3gp, followed by one extra
	 * CRLF after the blank line; the file bytes are not included.
	 */
	private static String buildFormFile(File file,String BOUNDARY)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("--");
		sb.append(BOUNDARY);
		sb.append("\r\n");
		
		sb.append("Content-Disposition: form-data;" + "name=\"mpf\";filename=\"" + file.getName() + "\"\r\n");
		sb.append( "Content-Type: video/3gp\r\n\r\n");
		sb.append("\r\n");
		
		return sb.toString();
	}
	
	/**
	 * Loads the whole file into memory in 1 KB reads; returns null if the file is missing or a
	 * read fails.
	 */
	public static byte[] getBytes(File f) {  
        byte[] result = null;
		try {
			FileInputStream in = new FileInputStream(f);
	        ByteArrayOutputStream out=new ByteArrayOutputStream(); 
	        byte buffer[] = new byte[1024];
	        int n;  
	        while ((n = in.read(buffer)) != -1) {  
	            out.write(buffer, 0, n);  
	        }  
	        in.close();  
	        out.close();  
	        result =out.toByteArray();  
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return result;  
    } 
	
	/**
	 * Keeps the pairs whose value is non-null, in their original order; an empty argument list
	 * gives an empty list.
	 */
	public static List<NameValuePair> stripNulls(NameValuePair...nameValuePairs) {  
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
        for(int i=0;i<nameValuePairs.length;i++){  
            NameValuePair param = nameValuePairs[i];  
            if(param.getValue() != null){  
                params.add(param);  
            }  
        }  
        return params;  
    }  
	
	/**
	 * Builds the thumbnail view URL with fields interface=1, fid, ct, ext and s, in that order;
	 * null arguments are left out of the query.
	 */
	public static String getThumbUrl(String fid,String createTime,String type,String fileEnd){
		String base_url = "http://vdisk.example/vdiskapi/vdisk/control/view.do";
		String url = getPairUrl(base_url, 
				new BasicNameValuePair("interface","1"),
				new BasicNameValuePair("fid",fid),
				new BasicNameValuePair("ct",createTime),
				new BasicNameValuePair("ext",fileEnd),
				new BasicNameValuePair("s",type));
		return url;
	}
	
	/**
	 * Appends '?' and the UTF-8 form-encoded pairs. The '?' is added even when every value was
	 * null and the query is empty; only a null array returns the URL unchanged.
	 */
	private static String getPairUrl(String url, NameValuePair...nameValuePairs) {  
        String fullurl = url;  
        if(nameValuePairs != null){  
            List<NameValuePair> params = stripNulls(nameValuePairs);  
            String query = URLEncodedUtils.format(params,"UTF-8");  
            fullurl = url +'?'+ query;  
        }  
        return fullurl;  
    } 
}
