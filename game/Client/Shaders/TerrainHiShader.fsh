// The four terrain textures (units 1 to 4) mixed by weight, lit by the light map (unit 0).
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D s_lightMap;
uniform sampler2D s_texture1;
uniform sampler2D s_texture2;
uniform sampler2D s_texture3;
uniform sampler2D s_texture4;

varying vec2 v_texCoords;
varying vec2 v_lightCoords;
varying vec4 v_weights;

void main() {
	vec4 color = texture2D(s_texture1, v_texCoords) * v_weights.x
		+ texture2D(s_texture2, v_texCoords) * v_weights.y
		+ texture2D(s_texture3, v_texCoords) * v_weights.z
		+ texture2D(s_texture4, v_texCoords) * v_weights.w;
	gl_FragColor = vec4(color.rgb * texture2D(s_lightMap, v_lightCoords).rgb, 1.0);
}
