// Static meshes (MeshRenderer): the vertex colour is the renderable's diffuse colour, lit by the
// environment light direction.
attribute vec3 position;
attribute vec3 normal;
attribute vec2 texCoords;

uniform mat4 modelViewProjectionMatrix;
uniform mat3 normalMatrix;
uniform vec3 lightPosition;
uniform vec4 diffuseColor;

varying vec2 v_texCoords;
varying vec4 v_color;

void main() {
	vec3 n = normalize(normalMatrix * normal);
	float light = 0.6 + 0.4 * max(dot(n, normalize(lightPosition)), 0.0);
	v_color = vec4(diffuseColor.rgb * light, diffuseColor.a);
	v_texCoords = texCoords;
	gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}
