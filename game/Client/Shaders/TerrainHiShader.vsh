// Terrain (TerrainRendererHi): a_position is x, height, z and the terrain's texture number; 0 to 3
// pick s_texture1 to s_texture4 and fractions blend two neighbours. Textures repeat every u_tile
// units; the light map covers u_lightCoords.z units from (u_lightCoords.x, u_lightCoords.y).
attribute vec4 a_position;

uniform mat4 u_worldView;
uniform vec3 u_lightCoords;
uniform float u_tile;

varying vec2 v_texCoords;
varying vec2 v_lightCoords;
varying vec4 v_weights;

void main() {
	float t = clamp(a_position.w, 0.0, 3.0);
	v_weights = clamp(1.0 - abs(vec4(t) - vec4(0.0, 1.0, 2.0, 3.0)), 0.0, 1.0);
	v_texCoords = a_position.xz / u_tile;
	v_lightCoords = (a_position.xz - u_lightCoords.xy) / u_lightCoords.z;
	gl_Position = u_worldView * vec4(a_position.xyz, 1.0);
}
