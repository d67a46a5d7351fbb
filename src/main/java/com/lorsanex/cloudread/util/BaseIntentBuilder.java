/*
 * Base for intent builders: callers set the source Context with setFromContext before calling
 * build, which subclasses implement using m_context.
 */
package com.lorsanex.cloudread.util;

import android.content.Context;
import android.content.Intent;

import com.lorsanex.cloudread.interfaces.IIntentBuilder;

public abstract class BaseIntentBuilder implements IIntentBuilder {

	protected Context m_context;
	
	public void setFromContext(Context c) {
		m_context = c;
	}

	
	public abstract Intent build() ;
}
