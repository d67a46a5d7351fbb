package com.lorsanex.cloudread.module.interactive;

/**
 * A survey, topic or FAQ item; it uses only the shared fields.
 */
public class Survey extends BaseInteractive {

	private static final long serialVersionUID = 1L;
}
