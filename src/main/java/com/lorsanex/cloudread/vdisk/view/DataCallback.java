/*
 * Callback that receives true when the user confirmed a dialog.
 */
package com.lorsanex.cloudread.vdisk.view;

public interface DataCallback {
	void onChoice(Boolean isChange);
}
