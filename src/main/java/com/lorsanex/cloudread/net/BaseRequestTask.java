/*
 * Runs one HTTP request off the UI thread with up to three attempts, parses the reply with an
 * AbsJsonParser and reports to a RequestCallback on the UI thread. doInBackground leaves the last
 * failure in mException, and onPostExecute reads it to choose between success and error.
 * setCallback must be called before the task finishes, or nothing is delivered.
 */
package com.lorsanex.cloudread.net;

import android.os.AsyncTask;
import android.os.Build;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

public abstract class BaseRequestTask<T> extends
		AsyncTask<Void, Void, RespEntity<T>> {
	protected abstract List<NameValuePair> stringPairs();

	protected abstract List<NameValuePair> filePairs();

	protected abstract HttpMethodEnum method();

	private AbsJsonParser<T> mParser;
	private boolean mTokenInvalid = false;

	private RequestCallback<T> mCallback;
	/**
	 * Shared by the retry loop; each pass uses one, so at most three sends.
	 */
	private int mAttemptsLeft = 3;
	private Exception mException;
	private XHHttpClient mClient = XHHttpClient.getInstance();

	private String mUrl;

	public BaseRequestTask(String url, AbsJsonParser<T> parser) {
		mUrl = url;
		mParser = parser;
	}

	@Override
	protected final RespEntity<T> doInBackground(Void... params) {
		String json = null;
		HttpMethodEnum method = method();
		RespEntity<T> entity;
		while (mAttemptsLeft > 0) {
			mAttemptsLeft--;
			try {
				List<NameValuePair> stringParams = stringPairs();
				// A null method is sent as a POST.
				if (method == null)
					json = mClient.post(mUrl, stringParams);
				else
					switch (method.value()) {
					case 0:// POST
						json = mClient.post(mUrl, stringParams);
						break;
					case 1:// GET
						json = mClient.get(mUrl, stringParams);
						break;
					case 2:// UPLOAD
						json = mClient.upload(mUrl, stringParams, filePairs());
						break;
					}

				if (mParser == null) {
					entity = new RespEntity<T>();
					entity.mCode = -1;
					entity.mResp = null;
					mException = null;
				} else {
					entity = mParser.getRespEntity(json);
					mException = null;
				}
				return entity;
			} catch (UnknownHostException e) {
				mException = e;
				e.printStackTrace();
			} catch (NullPointerException e) {
				mException = e;
				e.printStackTrace();
			} catch (TimeoutException e) {
				mException = e;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				mException = e;
				e.printStackTrace();
			}catch (XHTokenInvalidException e) {
				mTokenInvalid = true;
				mException = e;
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				mException = e;
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(RespEntity<T> result) {
		if (mCallback == null)
			return;
		if (mException == null) {
			mCallback.onTaskSucceed(result.mCode, result.mResp);
		} else {
			// A token failure is first reported through onTokenInvalid when the callback is a
			// RequestCallback2, and then still goes to onTaskErr.
			if(mTokenInvalid && mCallback instanceof RequestCallback2) {
				RequestCallback2<T> callback2 = (RequestCallback2<T>) mCallback;
				callback2.onTokenInvalid();
			}
			mCallback.onTaskErr(mException);
		}
	}

	public final void execute() {
		// From Honeycomb on, AsyncTask runs tasks one at a time by default, so the thread pool
		// executor lets requests run side by side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			super.execute();
		}
	}

	public final void setCallback(RequestCallback<T> callback) {
		mCallback = callback;
	}
}
