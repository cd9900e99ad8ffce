// Skinned meshes (SkinnedMeshRenderer): each vertex follows up to two bones. weight1 and weight2
// each hold a bone index and its weight; bones holds one skin matrix a bone (Armature.computeSkin).
attribute vec3 position;
attribute vec3 normal;
attribute vec2 texCoords;
attribute vec2 weight1;
attribute vec2 weight2;

uniform mat4 modelViewProjectionMatrix;
uniform mat3 normalMatrix;
uniform vec3 lightPosition;
uniform vec4 diffuseColor;
uniform mat4 bones[16];

varying vec2 v_texCoords;
varying vec4 v_color;

void main() {
	mat4 skin = bones[int(weight1.x)] * weight1.y + bones[int(weight2.x)] * weight2.y;
	vec3 skinNormal = mat3(skin[0].xyz, skin[1].xyz, skin[2].xyz) * normal;
	vec3 n = normalize(normalMatrix * skinNormal);
	float light = 0.6 + 0.4 * max(dot(n, normalize(lightPosition)), 0.0);
	v_color = vec4(diffuseColor.rgb * light, diffuseColor.a);
	v_texCoords = texCoords;
	gl_Position = modelViewProjectionMatrix * (skin * vec4(position, 1.0));
}
