// Hue turn: the color goes to YIQ, its chroma (I, Q) is turned by hueAdjust radians, and back.
precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float hueAdjust;

const vec3 toY = vec3(0.299, 0.587, 0.114);
const vec3 toI = vec3(0.595716, -0.274453, -0.321263);
const vec3 toQ = vec3(0.211456, -0.522591, 0.311135);

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float y = dot(color.rgb, toY);
    float i = dot(color.rgb, toI);
    float q = dot(color.rgb, toQ);
    float c = cos(hueAdjust);
    float s = sin(hueAdjust);
    float i2 = i * c - q * s;
    float q2 = i * s + q * c;
    vec3 rgb = vec3(y + 0.9563 * i2 + 0.6210 * q2,
                    y - 0.2721 * i2 - 0.6474 * q2,
                    y - 1.1070 * i2 + 1.7046 * q2);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
