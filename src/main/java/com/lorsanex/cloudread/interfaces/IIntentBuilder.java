/*
 * Contract for building an Intent, with a setter for the originating Context.
 */
package com.lorsanex.cloudread.interfaces;

import android.content.Context;
import android.content.Intent;

public interface IIntentBuilder {
	public Intent build();
	public void setFromContext(Context context);
}
