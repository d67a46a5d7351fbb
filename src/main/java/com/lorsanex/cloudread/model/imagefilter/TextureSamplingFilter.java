package com.lorsanex.cloudread.model.imagefilter;

/**
 * A filter that samples neighbouring pixels: sets texelWidth/texelHeight, the step between
 * samples, to lineSize pixels of the output.
 */
public class TextureSamplingFilter extends GPUImageFilter {

    private float mLineSize = 1.0f;

    public TextureSamplingFilter(String fragmentShader) {
        super(DEFAULT_VERTEX_SHADER, fragmentShader);
    }

    public void setLineSize(float size) {
        mLineSize = size;
        updateTexelValues();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        updateTexelValues();
    }

    private void updateTexelValues() {
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            setFloat("texelWidth", mLineSize / mOutputWidth);
            setFloat("texelHeight", mLineSize / mOutputHeight);
        }
    }
}
