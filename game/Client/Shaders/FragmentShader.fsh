// Shared by MeshShader and SkinShader: the texture bound on unit 0 times the vertex colour.
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D diffuseTexture;

varying vec2 v_texCoords;
varying vec4 v_color;

void main() {
	gl_FragColor = texture2D(diffuseTexture, v_texCoords) * v_color;
}
