// Mosaic: every fragment takes the color at the center of its block of pixel x pixel output
// pixels; imageWidthFactor and imageHeightFactor are 1 / output width and height.
precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float imageWidthFactor;
uniform float imageHeightFactor;
uniform float pixel;

void main()
{
    vec2 block = vec2(pixel * imageWidthFactor, pixel * imageHeightFactor);
    vec2 center = (floor(textureCoordinate / block) + 0.5) * block;
    gl_FragColor = texture2D(inputImageTexture, min(center, vec2(1.0)));
}
