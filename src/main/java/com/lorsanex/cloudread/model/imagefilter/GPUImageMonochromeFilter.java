package com.lorsanex.cloudread.model.imagefilter;

/**
 * Tints the luminance with a color (overlay blend), mixed with the original by intensity (0..1).
 * The color is {r, g, b, a}; only rgb is used.
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {

    private final float mIntensity;
    private final float[] mColor;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        super(DEFAULT_VERTEX_SHADER, "monochrome.frag");
        mIntensity = intensity;
        mColor = color;
    }

    @Override
    protected void onInit() {
        super.onInit();
        setFloat("intensity", mIntensity);
        setFloatVec4("filterColor", mColor);
    }
}
