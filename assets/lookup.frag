// Color lookup: inputImageTexture2 is a 512x512 table of 8x8 tiles of 64x64. The tile is chosen
// by blue (two neighbouring tiles, mixed), the position inside the tile by red (x) and green (y).
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

vec2 tilePosition(float tile, vec3 color)
{
    float row = floor(tile / 8.0);
    float column = tile - row * 8.0;
    // Half a texel inset so that neighbouring tiles do not bleed in.
    return vec2(column * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.r,
                row * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.g);
}

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float blue = color.b * 63.0;
    vec4 low = texture2D(inputImageTexture2, tilePosition(floor(blue), color.rgb));
    vec4 high = texture2D(inputImageTexture2, tilePosition(ceil(blue), color.rgb));
    gl_FragColor = vec4(mix(low.rgb, high.rgb, fract(blue)), color.a);
}
