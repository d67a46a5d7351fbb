// Emboss: the difference to the pixel up-left, as gray around mid-gray. The step is a fixed
// fraction of the image, since this filter gets no texel size.
precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

const vec2 STEP = vec2(0.002, 0.002);
const vec3 W = vec3(0.2125, 0.7154, 0.0721);

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec4 upLeft = texture2D(inputImageTexture, textureCoordinate - STEP);
    float relief = dot(color.rgb - upLeft.rgb, W) * 2.0 + 0.5;
    gl_FragColor = vec4(vec3(clamp(relief, 0.0, 1.0)), color.a);
}
