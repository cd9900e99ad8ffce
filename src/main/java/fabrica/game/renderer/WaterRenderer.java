/*
 * Draws water meshes with a GLSL shader pair loaded from the base directory, resolving every
 * attribute and uniform location once in the constructor. A frame runs begin, then render for each
 * Renderable, then end. begin binds the shared MeshData, sets the vertex layout and per-frame
 * uniforms such as the light map origin, the water timer and the sampler units. render uploads
 * per-object matrices and issues an indexed draw into that MeshData, and end disables the
 * attributes and drops the mesh data reference.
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

public class WaterRenderer implements Disposable {
	static int FLOAT_SIZE = 4;
	/**
	 * Bytes per interleaved vertex: 3 floats of position, 3 further floats and 2 texture
	 * coordinates, 32 bytes in all, used as the stride for both attributes.
	 */
	static final int VERTEX_SIZE = FLOAT_SIZE * 3 +
		FLOAT_SIZE * 3 +
		FLOAT_SIZE * 2;
	
	final private ShaderProgram shader;
	final private int a_position;
	final private int a_texCoords;
	final private int u_lightCoords;
	final private int u_lightMap;
	final private int u_modelViewProjectionMatrix;
	final private int u_modelMatrix;
	final private int u_time;
	final private int u_waterTexture;
	
	
	/**
	 * Scratch matrix shared by every instance and overwritten on each render call, so its product
	 * is only valid until the next call.
	 */
	private static final Matrix4 modelViewProjectionMatrix = new Matrix4();
	
	private MeshData meshData;
	private GL20 gl;
	
	public WaterRenderer(FileHandle baseDirectory)  {
		shader = new ShaderProgram(baseDirectory.child("Shaders/WaterShader.vsh"), 
				baseDirectory.child("Shaders/WaterShader.fsh"));
		
		a_position = shader.getAttributeLocation("position");
		a_texCoords = shader.getAttributeLocation("texCoords");
		u_lightCoords = shader.getUniformLocation("lightCoords");
		u_lightMap = shader.getUniformLocation("lightMap");
		u_time = shader.getUniformLocation("time");
		u_waterTexture = shader.getUniformLocation("waterTexture");
		
		u_modelMatrix = shader.getUniformLocation("modelMatrix");
		u_modelViewProjectionMatrix = shader.getUniformLocation("modelViewProjectionMatrix");
		
		// A location of -1 means the shader has no active variable by that name; these six must
		// resolve or construction fails after logging the values.
		if (a_position  == -1 || a_texCoords  == -1 || u_time  == -1 ||
				u_waterTexture == -1 ||
				u_modelViewProjectionMatrix == -1 || u_modelMatrix == -1) {
			Log.e("Shader LOG: " + shader.getLog());
			Log.e(String.format("a_position = %d a_texCoords=%d u_lightCoords=%d u_lightMap=%d", 
					a_position,
					a_texCoords,
					u_lightCoords,
					u_lightMap
					));
			
			Log.e(String.format("u_time=%d u_modelViewProjectionMatrix=%d u_waterTexture=%d ", 
					u_time,
					u_modelViewProjectionMatrix,
					u_waterTexture
					));
			
			GLError.checkGlError("TerrainRenderer init");
			throw new IllegalStateException("MeshShaderAttributes were not mapped correctly to shader");
		}
	}
	
	public void begin(MeshData meshData, Environment environment) {
		this.gl = Gdx.graphics.getGL20();
		this.meshData = meshData;
		
		meshData.bind();
		
		shader.begin();
		shader.setVertexAttribute(a_position, 3, GL20.GL_FLOAT, false, VERTEX_SIZE, 0 );
		shader.enableVertexAttribute(a_position);
		// Texture coordinates start after six floats (24 bytes), skipping the three floats between
		// position and texture data.
		shader.setVertexAttribute(a_texCoords, 2, GL20.GL_FLOAT, false, VERTEX_SIZE, FLOAT_SIZE * 6);
		shader.enableVertexAttribute(a_texCoords);

		gl.glUniform3f(u_lightCoords, environment.lights.originX, environment.lights.originY, environment.lights.bounds);
		// The samplers read texture units 1 and 2, so the light map and water texture must be
		// bound to those units before drawing.
		gl.glUniform1i(u_lightMap, 1);
		
		gl.glUniform1f(u_time, environment.waterTimer);
		gl.glUniform1i(u_waterTexture, 2);
	}
	
	public void render(Renderable renderable, Matrix4 viewProjectionMatrix) {
		
		MatrixUtils.mul(modelViewProjectionMatrix, viewProjectionMatrix, renderable.spatial.modelMatrix );
		
		shader.setUniformMatrix4(u_modelViewProjectionMatrix, modelViewProjectionMatrix, false);
		shader.setUniformMatrix4(u_modelMatrix, renderable.spatial.modelMatrix, false);
		
		Mesh mesh = renderable.mesh;
		
		if (mesh == null) {
			throw new IllegalStateException("Model not found for " + renderable);
		}
		
		// The last argument is a byte offset into the bound index buffer: with indexOffset 300 and
		// indexByteCount 2 the draw starts at byte 600 and reads mesh.indices indices.
		Gdx.gl20.glDrawElements(GL20.GL_TRIANGLES, mesh.indices, meshData.drawType, mesh.indexOffset * meshData.indexByteCount);
	}
	
	public void end() {
		shader.disableVertexAttribute(a_position);
		shader.disableVertexAttribute(a_texCoords);
		shader.end();
		// Clearing the reference means render only works between begin and end, since it reads
		// meshData.
		meshData = null;
		
		
	}
	@Override
	public void dispose() {
		
		shader.dispose();
		
	}
	
}
