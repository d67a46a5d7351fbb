/*
 * Gives three distinct int codes, 0 to 2, for reload, toast and delete callbacks.
 */
package com.lorsanex.cloudread.constant;

public class CallbackConstants {
	public final static int CB_RELOAD = 0;
	public final static int CB_TOAST = 1;
	public final static int CB_DELETE = 2;

}
