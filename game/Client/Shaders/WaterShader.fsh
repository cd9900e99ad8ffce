// The mean of the two water layers (unit 2), lit by the light map (unit 1); its alpha is the
// water texture's.
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D waterTexture;
uniform sampler2D lightMap;

varying vec2 v_waterCoords1;
varying vec2 v_waterCoords2;
varying vec2 v_lightCoords;

void main() {
	vec4 water = (texture2D(waterTexture, v_waterCoords1) + texture2D(waterTexture, v_waterCoords2)) * 0.5;
	gl_FragColor = vec4(water.rgb * texture2D(lightMap, v_lightCoords).rgb, water.a);
}
