// Terrain decorators (DecoratorRenderer): lit by the light direction and by the light map, which
// covers lightCoords.z world units from (lightCoords.x, lightCoords.y) on the x/z plane.
attribute vec3 position;
attribute vec3 normal;
attribute vec2 texCoords;

uniform mat4 modelViewProjectionMatrix;
uniform mat4 modelMatrix;
uniform mat3 normalMatrix;
uniform vec3 lightPosition;
uniform vec3 lightCoords;
uniform vec4 diffuseColor;

varying vec2 v_texCoords;
varying vec2 v_lightCoords;
varying vec4 v_color;

void main() {
	vec4 world = modelMatrix * vec4(position, 1.0);
	vec3 n = normalize(normalMatrix * normal);
	float light = 0.6 + 0.4 * max(dot(n, normalize(lightPosition)), 0.0);
	v_color = vec4(diffuseColor.rgb * light, diffuseColor.a);
	v_texCoords = texCoords;
	v_lightCoords = (world.xz - lightCoords.xy) / lightCoords.z;
	gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}
