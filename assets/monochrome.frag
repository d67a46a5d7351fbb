// Monochrome: the luminance toned with filterColor (overlay blend), mixed with the original
// by intensity.
precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float intensity;
uniform vec4 filterColor;

const vec3 W = vec3(0.2125, 0.7154, 0.0721);

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float luminance = dot(color.rgb, W);
    vec3 dark = 2.0 * luminance * filterColor.rgb;
    vec3 light = 1.0 - 2.0 * (1.0 - luminance) * (1.0 - filterColor.rgb);
    vec3 toned = mix(dark, light, step(0.5, luminance));
    gl_FragColor = vec4(mix(color.rgb, toned, intensity), color.a);
}
