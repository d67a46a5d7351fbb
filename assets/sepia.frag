// Cool tone: a sepia-like color matrix whose weights lean to blue, mixed with the original by
// intensity.
precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float intensity;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 toned = vec3(dot(color.rgb, vec3(0.272, 0.534, 0.131)),
                      dot(color.rgb, vec3(0.349, 0.686, 0.168)),
                      dot(color.rgb, vec3(0.393, 0.769, 0.189)));
    gl_FragColor = vec4(mix(color.rgb, min(toned, vec3(1.0)), intensity), color.a);
}
