/*
 * Draws meshes that carry per-object bone matrices. begin binds a MeshData whose vertices hold two
 * extra pairs of weight floats, starts the skin shader, maps all five attributes onto that layout
 * and sets the light position. render uploads each Renderable's matrices, color and bone matrix
 * array, then issues one indexed draw, and end disables all five attributes, ends the shader and
 * clears the buffer reference. The gl and meshData fields are set only by begin, so render is
 * valid only between begin and end.
 */
package fabrica.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

import fabrica.g3d.GLError;
import fabrica.g3d.Mesh;
import fabrica.g3d.MeshData;
import fabrica.g3d.Renderable;
import fabrica.g3d.ShaderProgram;
import fabrica.game.Environment;
import fabrica.utils.Log;
import fabrica.utils.MatrixUtils;

public class SkinnedMeshRenderer implements Disposable {

    static int FLOAT_SIZE = 4;
    /**
     * 48 bytes per vertex: position 12, normal 12 and texture coordinates 8, followed by two
     * 2-float weight attributes of 8 bytes each.
     */
    static final int VERTEX_SIZE = FLOAT_SIZE * 3 + FLOAT_SIZE * 3 + FLOAT_SIZE * 2 + FLOAT_SIZE * 2 + FLOAT_SIZE * 2;

    private final ShaderProgram shader;

    private final int a_position;
    private final int a_normal;
    private final int a_texCoords;
    private final int a_weight1;
    private final int a_weight2;

    private final int u_lightPosition;
    private final int u_normalMatrix;
    private final int u_diffuseColor;
    private final int u_modelViewProjectionMatrix;
    private final int u_bones;


    /**
     * Public static scratch matrix for viewProjection × model; every instance of this class writes
     * this same object on each render.
     */
    public static final Matrix4 modelViewProjectionMatrix = new Matrix4();

    private GL20 gl;
    private MeshData meshData;


    public SkinnedMeshRenderer(FileHandle baseDirectory) {
        // Uses the same fragment shader file as MeshRenderer, with the skin vertex shader in
        // front.
        shader = new ShaderProgram(baseDirectory.child("Shaders/SkinShader.vsh"), baseDirectory.child("Shaders/FragmentShader.fsh"));

        a_position = shader.getAttributeLocation("position");
        a_normal = shader.getAttributeLocation("normal");
        a_texCoords = shader.getAttributeLocation("texCoords");
        a_weight1 = shader.getAttributeLocation("weight1");
        a_weight2 = shader.getAttributeLocation("weight2");

        u_lightPosition = shader.getUniformLocation("lightPosition");
        u_normalMatrix = shader.getUniformLocation("normalMatrix");
        u_diffuseColor = shader.getUniformLocation("diffuseColor");
        u_modelViewProjectionMatrix = shader.getUniformLocation("modelViewProjectionMatrix");
        u_bones = shader.getUniformLocation("bones");

        // One of the checked locations being -1 stops construction with an exception, after the
        // shader log and every location, including both weight attributes, have been logged.
        if (a_position == -1 || a_normal == -1 || a_texCoords == -1
                || u_normalMatrix == -1
                || u_lightPosition == -1
                || u_diffuseColor == -1
                || u_modelViewProjectionMatrix == -1
                || u_bones == -1) {

            Log.e("Shader LOG: " + shader.getLog());
            Log.e(String.format("a_position = %d a_normal = %d a_texCoords=%d a_weight1=%d a_weight2=%d", a_position, a_normal, a_texCoords, a_weight1, a_weight2));
            Log.e(String.format("u_lightPosition=%d u_normalMatrix=%d u_diffuseColor=%d u_modelViewProjectionMatrix=%d ", u_lightPosition, u_normalMatrix, u_diffuseColor, u_modelViewProjectionMatrix));
            Log.e(String.format("u_bones=%d", u_bones));
            GLError.checkGlError("SkinnedMeshRenderer init");
            throw new IllegalStateException("SkinMeshShaderAttributes was not mapped correctly to shader");
        }

    }

    public void begin(MeshData meshData, Environment environment) {
        this.meshData = meshData;
        this.meshData.bind();

        gl = Gdx.graphics.getGL20();

        shader.begin();
        // Byte offsets within the 48-byte vertex are position 0, normal 12, texture coordinates
        // 24, weight1 32 and weight2 40.
        shader.setVertexAttribute(a_position, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, 0);
        shader.enableVertexAttribute(a_position);
        shader.setVertexAttribute(a_normal, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, 3 * FLOAT_SIZE);
        shader.enableVertexAttribute(a_normal);
        shader.setVertexAttribute(a_texCoords, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, 6 * FLOAT_SIZE);
        shader.enableVertexAttribute(a_texCoords);
        shader.setVertexAttribute(a_weight1, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, 8 * FLOAT_SIZE);
        shader.enableVertexAttribute(a_weight1);
        shader.setVertexAttribute(a_weight2, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, 10 * FLOAT_SIZE);
        shader.enableVertexAttribute(a_weight2);
        // The light position is uploaded once per begin and applies to every render until end.
        gl.glUniform3f(u_lightPosition, environment.lightPosition.x, environment.lightPosition.y, environment.lightPosition.z);

    }

    public void render(Renderable renderable, Matrix4 viewProjectionMatrix) {

        MatrixUtils.mul(modelViewProjectionMatrix, viewProjectionMatrix, renderable.spatial.modelMatrix);
        shader.setUniformMatrix4(u_modelViewProjectionMatrix, modelViewProjectionMatrix, false);
        shader.setUniformMatrix3(u_normalMatrix, renderable.spatial.normalMatrix, false);
        gl.glUniform4f(u_diffuseColor, renderable.diffuseColor.r, renderable.diffuseColor.g, renderable.diffuseColor.b, renderable.diffuseColor.a);
        // Uploads boneCount 4×4 matrices from the skin's array into the bones uniform, so three
        // bones send 48 floats.
        shader.setUniformMatrix4fv(u_bones, renderable.skin.boneMatrices, renderable.skin.boneCount, false);

        Mesh mesh = renderable.mesh;
        // The byte offset is indexOffset times the index size, for example 60 × 2 = 120, into the
        // index buffer bound in begin.
        gl.glDrawElements(GL20.GL_TRIANGLES, mesh.indices, meshData.drawType, mesh.indexOffset * meshData.indexByteCount);

    }

    public void end() {
        shader.disableVertexAttribute(a_position);
        shader.disableVertexAttribute(a_normal);
        shader.disableVertexAttribute(a_texCoords);
        // Both weight attributes are disabled too, so a renderer that runs later with a smaller
        // vertex layout does not find them still enabled.
        shader.disableVertexAttribute(a_weight1);
        shader.disableVertexAttribute(a_weight2);
        shader.end();
        // With the reference cleared, a stray render after end fails instead of drawing from the
        // previous buffer.
        meshData = null;
    }

    @Override
    public void dispose() {
        // Only the shader is owned here; this class never disposes the MeshData passed to begin.
        shader.dispose();
    }

}
