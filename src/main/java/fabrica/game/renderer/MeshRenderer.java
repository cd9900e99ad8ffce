/*
 * Draws static meshes from one shared vertex and index buffer per batch. begin binds the MeshData,
 * starts the shader, maps position, normal and texture coordinates onto the interleaved layout and
 * uploads the light position. render uploads each Renderable's matrices and color and issues one
 * indexed draw, and end disables the attributes, ends the shader and clears the buffer reference.
 * Calls must run begin, render any number of times, then end, because render uses the gl and
 * meshData fields that only begin sets. All shader locations are resolved once in the constructor.
 */
package fabrica.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

import fabrica.g3d.Mesh;
import fabrica.g3d.MeshData;
import fabrica.g3d.Renderable;
import fabrica.g3d.ShaderProgram;
import fabrica.game.Environment;
import fabrica.utils.Log;
import fabrica.utils.MatrixUtils;

public class MeshRenderer implements Disposable {

    static int FLOAT_SIZE = 4;
    /**
     * 32 bytes per vertex: 12 for position, 12 for the normal and 8 for texture coordinates, used
     * as the stride for all three attributes.
     */
    static final int VERTEX_SIZE = FLOAT_SIZE * 3 + FLOAT_SIZE * 3 + FLOAT_SIZE * 2;

    /**
     * Shared scratch matrix for the per-object product; being static, every instance writes the
     * same matrix, and each render fills it right before uploading it.
     */
    private static final Matrix4 modelViewProjectionMatrix = new Matrix4();
    private final ShaderProgram shader;

    private GL20 gl;
    private MeshData meshData;

    private final int a_position;
    private final int a_normal;
    private final int a_texCoords;

    private final int u_lightPosition;
    private final int u_normalMatrix;
    private final int u_diffuseColor;
    private final int u_modelViewProjectionMatrix;


    public MeshRenderer(FileHandle baseDirectory) {
        // Pairs the mesh vertex shader with the same fragment shader file that SkinnedMeshRenderer
        // loads.
        shader = new ShaderProgram(baseDirectory.child("Shaders/MeshShader.vsh"), baseDirectory.child("Shaders/FragmentShader.fsh"));

        a_position = shader.getAttributeLocation("position");
        a_normal = shader.getAttributeLocation("normal");
        a_texCoords = shader.getAttributeLocation("texCoords");
        u_lightPosition = shader.getUniformLocation("lightPosition");
        u_normalMatrix = shader.getUniformLocation("normalMatrix");
        u_diffuseColor = shader.getUniformLocation("diffuseColor");
        u_modelViewProjectionMatrix = shader.getUniformLocation("modelViewProjectionMatrix");

        // Any checked location of -1 aborts construction, after the shader log and all looked-up
        // locations have been logged.
        if (a_position == -1 || a_normal == -1 || a_texCoords == -1
                || u_normalMatrix == -1
                || u_lightPosition == -1
                || u_diffuseColor == -1
                || u_modelViewProjectionMatrix == -1) {

            Log.e("Shader LOG: " + shader.getLog());
            Log.e(String.format("a_position = %d a_normal = %d a_texCoords=%d", a_position, a_normal, a_texCoords));
            Log.e(String.format("u_lightPosition=%d u_normalMatrix=%d u_diffuseColor=%d u_modelViewProjectionMatrix=%d ", u_lightPosition, u_normalMatrix, u_diffuseColor, u_modelViewProjectionMatrix));

            throw new IllegalStateException("MeshShaderAttributes were not mapped correctly to shader");
        }

    }

    public void begin(MeshData meshData, Environment environment) {
        gl = Gdx.graphics.getGL20();
        this.meshData = meshData;
        this.meshData.bind();

        shader.begin();
        shader.setVertexAttribute(a_position, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, 0);
        shader.enableVertexAttribute(a_position);
        // The normal starts after the 3 position floats (byte 12), and texture coordinates start
        // after 6 floats (byte 24).
        shader.setVertexAttribute(a_normal, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, 3 * FLOAT_SIZE);
        shader.enableVertexAttribute(a_normal);
        shader.setVertexAttribute(a_texCoords, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, 6 * FLOAT_SIZE);
        shader.enableVertexAttribute(a_texCoords);

        // The light position is set once per begin and holds for every draw until end.
        gl.glUniform3f(u_lightPosition, environment.lightPosition.x, environment.lightPosition.y, environment.lightPosition.z);
    }

    public void render(Renderable renderable, Matrix4 viewProjectionMatrix) {

        // viewProjection × model is computed per object, while the normal matrix is taken
        // ready-made from the spatial rather than derived here.
        MatrixUtils.mul(modelViewProjectionMatrix, viewProjectionMatrix, renderable.spatial.modelMatrix);
        shader.setUniformMatrix4(u_modelViewProjectionMatrix, modelViewProjectionMatrix, false);
        shader.setUniformMatrix3(u_normalMatrix, renderable.spatial.normalMatrix, false);
        gl.glUniform4f(u_diffuseColor, renderable.diffuseColor.r, renderable.diffuseColor.g, renderable.diffuseColor.b, renderable.diffuseColor.a);

        Mesh mesh = renderable.mesh;
        // A missing mesh throws with the Renderable in the message, after its uniforms have
        // already been set.
        if (mesh == null) {
            throw new IllegalStateException("Model not found for " + renderable);
        }
        // The last argument is a byte offset into the bound index buffer, for example indexOffset
        // 120 with 4-byte indices starts at byte 480.
        Gdx.gl20.glDrawElements(GL20.GL_TRIANGLES, mesh.indices, meshData.drawType, mesh.indexOffset * meshData.indexByteCount);
    }

    public void end() {
        shader.disableVertexAttribute(a_position);
        shader.disableVertexAttribute(a_normal);
        shader.disableVertexAttribute(a_texCoords);
        shader.end();
        // With the reference cleared, a render after end fails on the null meshData rather than
        // using the previous buffer.
        meshData = null;
    }

    @Override
    public void dispose() {
        shader.dispose();
    }

}
