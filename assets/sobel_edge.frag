// Sobel edge detection on a grayscale input (red channel): light edges on black. Neighbours
// are texelWidth/texelHeight apart.
precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float texelWidth;
uniform float texelHeight;

float gray(float dx, float dy)
{
    return texture2D(inputImageTexture,
            textureCoordinate + vec2(dx * texelWidth, dy * texelHeight)).r;
}

void main()
{
    float tl = gray(-1.0, -1.0); float t = gray(0.0, -1.0); float tr = gray(1.0, -1.0);
    float l = gray(-1.0, 0.0);                              float r = gray(1.0, 0.0);
    float bl = gray(-1.0, 1.0);  float b = gray(0.0, 1.0);  float br = gray(1.0, 1.0);
    float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;
    float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;
    gl_FragColor = vec4(vec3(length(vec2(h, v))), 1.0);
}
