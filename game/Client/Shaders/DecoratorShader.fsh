// The texture on unit 0 times the vertex colour and the light map on unit 1.
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D diffuseTexture;
uniform sampler2D lightMap;

varying vec2 v_texCoords;
varying vec2 v_lightCoords;
varying vec4 v_color;

void main() {
	vec4 light = vec4(texture2D(lightMap, v_lightCoords).rgb, 1.0);
	gl_FragColor = texture2D(diffuseTexture, v_texCoords) * v_color * light;
}
