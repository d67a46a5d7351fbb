/*
 * Single-pass filter pairing the default vertex shader with oldyellow.frag.
 */
package com.lorsanex.cloudread.model.imagefilter;

public class ReminiscenceFilter extends GPUImageFilter {

	/**
	 * 怀旧滤镜
	 */
	public ReminiscenceFilter() {
		super("default.vert", "oldyellow.frag");
	}
}
