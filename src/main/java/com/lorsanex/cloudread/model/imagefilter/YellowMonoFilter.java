/*
 * Monochrome filter built with argument 1 and the colour {0.6, 0.45, 0.3, 1}.
 */
package com.lorsanex.cloudread.model.imagefilter;

public class YellowMonoFilter extends GPUImageMonochromeFilter {

	/**
	 * 暖阳滤镜
	 */
	public YellowMonoFilter() {
		super(1,new float[]{0.6f,0.45f,0.3f,1f});
	}
}
