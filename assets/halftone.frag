// Multiplies the image with the halftone map (inputImageTexture2): the map's dots and grain
// darken the image, white parts of the map leave it unchanged.
precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec4 map = texture2D(inputImageTexture2, textureCoordinate);
    vec3 multiplied = base.rgb * map.rgb;
    gl_FragColor = vec4(mix(base.rgb, multiplied, map.a), base.a);
}
