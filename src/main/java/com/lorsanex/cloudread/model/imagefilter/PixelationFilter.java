package com.lorsanex.cloudread.model.imagefilter;

/**
 * 马赛克滤镜: shows the image in square blocks of PIXEL output pixels, each the color at its
 * center.
 */
public class PixelationFilter extends GPUImageFilter {

	private static final float PIXEL = 10f;

	public PixelationFilter() {
		super(DEFAULT_VERTEX_SHADER, "pixelation.frag");
	}

	@Override
	protected void onInit() {
		super.onInit();
		setFloat("pixel", PIXEL);
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		if (width > 0 && height > 0) {
			setFloat("imageWidthFactor", 1.0f / width);
			setFloat("imageHeightFactor", 1.0f / height);
		}
	}
}
