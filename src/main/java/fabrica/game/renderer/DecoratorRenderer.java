/*
 * Draws static meshes with a light-map shader. begin binds one shared MeshData buffer, starts the
 * shader, points the position, normal and texture attributes into the interleaved vertex layout
 * and uploads the per-frame lighting uniforms. render then uploads each Renderable's matrices and
 * color and issues one indexed draw, and end disables the attributes, ends the shader and clears
 * the buffer reference. Calls must run begin, any number of render, then end, because render
 * relies on the gl and meshData fields that only begin sets. Attribute and uniform locations are
 * looked up once in the constructor and kept for the renderer's lifetime.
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

public class DecoratorRenderer implements Disposable {

    static int FLOAT_SIZE = 4;
    /**
     * Bytes per interleaved vertex: 3 position floats, 3 normal floats and 2 texture floats at 4
     * bytes each, so 12 + 12 + 8 = 32, used as the stride for every attribute set in begin.
     */
    static final int VERTEX_SIZE = FLOAT_SIZE * 3 + FLOAT_SIZE * 3 + FLOAT_SIZE * 2;

    /**
     * Scratch product of view-projection and model matrix, overwritten on each render call just
     * before upload; being static, all instances share this one matrix.
     */
    private static final Matrix4 modelViewProjectionMatrix = new Matrix4();

    private final ShaderProgram shader;

    private GL20 gl;
    private MeshData meshData;

    private final int a_position;
    private final int a_normal;
    private final int a_texCoords;

    private final int u_lightPosition;
    private final int u_lightCoords;
    private final int u_lightMap;

    private final int u_normalMatrix;
    private final int u_modelMatrix;
    private final int u_diffuseColor;
    private final int u_modelViewProjectionMatrix;


    public DecoratorRenderer(FileHandle baseDirectory) {
        shader = new ShaderProgram(baseDirectory.child("Shaders/DecoratorShader.vsh"), baseDirectory.child("Shaders/DecoratorShader.fsh"));

        a_position = shader.getAttributeLocation("position");
        a_normal = shader.getAttributeLocation("normal");
        a_texCoords = shader.getAttributeLocation("texCoords");
        u_lightPosition = shader.getUniformLocation("lightPosition");
        u_lightCoords = shader.getUniformLocation("lightCoords");
        u_lightMap = shader.getUniformLocation("lightMap");
        u_normalMatrix = shader.getUniformLocation("normalMatrix");
        u_modelMatrix = shader.getUniformLocation("modelMatrix");
        u_diffuseColor = shader.getUniformLocation("diffuseColor");
        u_modelViewProjectionMatrix = shader.getUniformLocation("modelViewProjectionMatrix");

        // A location of -1 for any of the checked names ends construction with an exception, after
        // the shader log and every looked-up location have been logged.
        if (a_position == -1 || a_normal == -1 || a_texCoords == -1
                || u_normalMatrix == -1
                || u_lightPosition == -1
                || u_diffuseColor == -1
                || u_modelViewProjectionMatrix == -1
                || u_modelMatrix == -1) {

            Log.e("Shader LOG: " + shader.getLog());
            Log.e(String.format("a_position = %d a_normal = %d a_texCoords=%d u_lightCoords=%d u_lightMap=%d", a_position, a_normal, a_texCoords, u_lightCoords, u_lightMap));
            Log.e(String.format("u_lightPosition=%d u_normalMatrix=%d u_diffuseColor=%d u_modelViewProjectionMatrix=%d ", u_lightPosition, u_normalMatrix, u_diffuseColor, u_modelViewProjectionMatrix));
            GLError.checkGlError("TerrainRenderer init");
            throw new IllegalStateException("MeshShaderAttributes were not mapped correctly to shader");
        }
    }

    public void begin(MeshData meshData, Environment environment) {
        gl = Gdx.graphics.getGL20();
        this.meshData = meshData;
        this.meshData.bind();

        shader.begin();
        // Offsets follow the vertex layout: position at byte 0, normal at byte 12 and texture
        // coordinates at byte 24, all with the 32-byte stride.
        shader.setVertexAttribute(a_position, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, 0);
        shader.enableVertexAttribute(a_position);
        shader.setVertexAttribute(a_normal, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, 3 * FLOAT_SIZE);
        shader.enableVertexAttribute(a_normal);
        shader.setVertexAttribute(a_texCoords, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, 6 * FLOAT_SIZE);
        shader.enableVertexAttribute(a_texCoords);

        // These uniforms are set once per begin and stay in effect for every render until end.
        gl.glUniform3f(u_lightPosition, environment.lightPosition.x, environment.lightPosition.y, environment.lightPosition.z);
        // Packs the light map's origin X, origin Y and bounds into one three-component uniform.
        gl.glUniform3f(u_lightCoords, environment.lights.originX, environment.lights.originY, environment.lights.bounds);
        // The light map sampler reads texture unit 1, so the light map texture has to be bound to
        // that unit before drawing.
        gl.glUniform1i(u_lightMap, 1);


    }

    public void render(Renderable renderable, Matrix4 viewProjectionMatrix) {

        // The model-view-projection matrix is viewProjection × model for this object; the model
        // matrix is then also uploaded on its own.
        MatrixUtils.mul(modelViewProjectionMatrix, viewProjectionMatrix, renderable.spatial.modelMatrix);
        shader.setUniformMatrix4(u_modelViewProjectionMatrix, modelViewProjectionMatrix, false);
        shader.setUniformMatrix4(u_modelMatrix, renderable.spatial.modelMatrix, false);
        shader.setUniformMatrix3(u_normalMatrix, renderable.spatial.normalMatrix, false);
        gl.glUniform4f(u_diffuseColor, renderable.diffuseColor.r, renderable.diffuseColor.g, renderable.diffuseColor.b, renderable.diffuseColor.a);

        Mesh mesh = renderable.mesh;
        // A Renderable without a mesh raises an exception that names it; its uniforms have already
        // been uploaded by then.
        if (mesh == null) {
            throw new IllegalStateException("Model not found for " + renderable);
        }
        // Draws mesh.indices indices from the bound index buffer starting at a byte offset, for
        // example indexOffset 300 with a 2-byte index type starts at byte 600.
        Gdx.gl20.glDrawElements(GL20.GL_TRIANGLES, mesh.indices, meshData.drawType, mesh.indexOffset * meshData.indexByteCount);
    }


    public void end() {
        shader.disableVertexAttribute(a_position);
        shader.disableVertexAttribute(a_normal);
        shader.disableVertexAttribute(a_texCoords);

        shader.end();

        // With the reference cleared, a render after end fails on the null meshData rather than
        // drawing with the previous buffer.
        meshData = null;
    }

    @Override
    public void dispose() {
        shader.dispose();
    }

}
