package com.lorsanex.cloudread.model.imagefilter;

/**
 * 冷色调滤镜 (as the filter grid names it): sepia-style toning through a color matrix, but toward
 * blue instead of brown, mixed with the original by intensity (0..1).
 */
public class SepiaFilter extends GPUImageFilter {

	private static final float INTENSITY = 1f;

	public SepiaFilter() {
		super(DEFAULT_VERTEX_SHADER, "sepia.frag");
	}

	@Override
	protected void onInit() {
		super.onInit();
		setFloat("intensity", INTENSITY);
	}
}
