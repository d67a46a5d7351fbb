/*
 * Describes a GET request whose reply VdiskParser turns into a VidskMessage for the given
 * callback. Unlike the other tasks, it takes no user id, so the request carries only one fixed
 * parameter.
 */
package com.lorsanex.cloudread.module.me;

import com.lorsanex.cloudread.model.VidskMessage;
import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.parser.VdiskParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VdiskSizeTask extends AsyncRequestTask<VidskMessage>{

	private static final String TASK_URL = "http://storage.example/vdiskapi/vdisk/control/userDiskInfo.do";

	public VdiskSizeTask(RequestCallback<VidskMessage> requestCallback) {
		super(TASK_URL, new VdiskParser());
		setCallback(requestCallback);
	}

	@Override
	public List<NameValuePair> genStringPairs() {
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		// The only query parameter, interface, is always the string "1".
		nameValueParams.add(new BasicNameValuePair("interface", "1"));
		return nameValueParams;
	}

	@Override
	public List<NameValuePair> genFilePairs() {
		return null;
	}

	@Override
	public HttpMethodEnum methodEnum() {
		return HttpMethodEnum.GET;
	}
}
