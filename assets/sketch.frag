// Pencil sketch: Sobel edge strength of the luminance over the 3x3 neighbourhood
// (texelWidth/texelHeight apart), drawn as dark lines on white.
precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float texelWidth;
uniform float texelHeight;

const vec3 W = vec3(0.2125, 0.7154, 0.0721);

float lum(float dx, float dy)
{
    return dot(texture2D(inputImageTexture,
            textureCoordinate + vec2(dx * texelWidth, dy * texelHeight)).rgb, W);
}

void main()
{
    float tl = lum(-1.0, -1.0); float t = lum(0.0, -1.0); float tr = lum(1.0, -1.0);
    float l = lum(-1.0, 0.0);                             float r = lum(1.0, 0.0);
    float bl = lum(-1.0, 1.0);  float b = lum(0.0, 1.0);  float br = lum(1.0, 1.0);
    float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;
    float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;
    float edge = length(vec2(h, v));
    gl_FragColor = vec4(vec3(1.0 - clamp(edge, 0.0, 1.0)), 1.0);
}
