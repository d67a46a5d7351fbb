// Darken blend: keeps the darker of the image and the overlay (inputImageTexture2),
// weighted by the overlay's alpha.
precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate);
    vec3 darker = min(base.rgb, overlay.rgb);
    gl_FragColor = vec4(mix(base.rgb, darker, overlay.a), base.a);
}
