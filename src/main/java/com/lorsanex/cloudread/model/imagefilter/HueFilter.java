package com.lorsanex.cloudread.model.imagefilter;

/**
 * 变色滤镜: turns every color's hue by a fixed angle (degrees), keeping brightness and saturation.
 */
public class HueFilter extends GPUImageFilter {

	private static final float HUE = 90f;

	public HueFilter() {
		super(DEFAULT_VERTEX_SHADER, "hue.frag");
	}

	@Override
	protected void onInit() {
		super.onInit();
		// The shader works in radians.
		setFloat("hueAdjust", (float) Math.toRadians(HUE));
	}
}
