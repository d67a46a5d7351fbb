/*
 * Raised when the server answers with status 1302; its message is fixed.
 */
package com.lorsanex.cloudread.net;

public class XHTokenInvalidException extends Exception {
	private static final long serialVersionUID = 132218395023761978L;

	@Override
	public String getMessage() {
		return "登陆信息过期，请重新登陆";
	}
	
}
