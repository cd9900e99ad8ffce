// Water (WaterRenderer): two layers of the water texture drift apart with time; the light map
// covers lightCoords.z world units from (lightCoords.x, lightCoords.y) on the x/z plane.
attribute vec3 position;
attribute vec2 texCoords;

uniform mat4 modelViewProjectionMatrix;
uniform mat4 modelMatrix;
uniform vec3 lightCoords;
uniform float time;

varying vec2 v_waterCoords1;
varying vec2 v_waterCoords2;
varying vec2 v_lightCoords;

void main() {
	vec4 world = modelMatrix * vec4(position, 1.0);
	v_waterCoords1 = texCoords + vec2(time * 5.0, 0.0);
	v_waterCoords2 = world.xz * 0.25 + vec2(0.0, time * 5.0);
	v_lightCoords = (world.xz - lightCoords.xy) / lightCoords.z;
	gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}
