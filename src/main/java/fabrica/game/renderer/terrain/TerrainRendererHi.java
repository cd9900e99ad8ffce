/*
 * Draws the terrain grid from TerrainData as one libGDX Mesh, using a shader that blends four
 * terrain textures with a light map. The index buffer is uploaded once at construction, while
 * refresh regenerates and uploads vertices for a new origin. render binds textures and uniforms
 * and draws, doing nothing when no vertices were produced.
 */
package fabrica.game.renderer.terrain;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.assets.TerrainAssets;
import fabrica.g3d.GLError;
import fabrica.game.Terrain;
import fabrica.game.light.LightMap;
import fabrica.game.renderer.LightRenderer;

public class TerrainRendererHi implements TerrainRenderer {
	private final ShaderProgram shader;
	private final Mesh mesh;
	private final TerrainData terrainData;
	
	public TerrainRendererHi(Terrain terrain, FileHandle baseDirectory) {
		shader = new ShaderProgram(baseDirectory.child("Shaders/TerrainHiShader.vsh"),
				baseDirectory.child("Shaders/TerrainHiShader.fsh"));
		
		terrainData = new TerrainData(terrain);
		
		if (!shader.isCompiled()) {
			throw new IllegalStateException("TerrainRendererHi shader error: " + shader.getLog());
		}
		
		int numVertices = terrainData.vertices.length / 3;
		int numIndices = terrainData.indices.length;
		
		// vertices are regenerated on every refresh, so the mesh is not static;
		// each vertex is packed into a single 4-component attribute
		mesh = new Mesh(false, numVertices, numIndices, new VertexAttribute(
				1, 4, "a_position"));
		
		// Indices never change after TerrainData is built, so they are uploaded once here.
		mesh.setIndices(terrainData.indices);
		
		// Assets.terrain is global and kept across renderers; it is rebuilt only when missing or
		// built for another tile set.
		if (Assets.terrain == null) {
			Assets.terrain = new TerrainAssets(terrain.tileSet);
		}
		else if (Assets.terrain.tileSet != terrain.tileSet) {
			Assets.terrain.dispose();
			Assets.terrain = new TerrainAssets(terrain.tileSet);
		}

		GLError.checkGlError("TerrainRendererHi()", false);
	}
	
	@Override
	public void refresh(Vector2 origin) {
		terrainData.update(origin);
		// Vertex data is uploaded only when update produced drawable vertices; otherwise the mesh
		// keeps its previous contents and render returns early.
		if (terrainData.hasData) {
			mesh.setVertices(terrainData.vertices);
		}
	}
	
	@Override
	public void render(Matrix4 modelViewMatrix, LightMap lightMap, LightRenderer lightRenderer) {
		if (!terrainData.hasData)
			return;
		
		int index = 0;
		
		// Units are bound in the same order as the sampler uniforms below: light map on unit 0,
		// terrain textures on units 1 to 4.
		lightRenderer.frameBuffer.getColorBufferTexture().bind(index++);
		Assets.terrain.texture1.bind(index++);
		Assets.terrain.texture2.bind(index++);
		Assets.terrain.texture3.bind(index++);
		Assets.terrain.texture4.bind(index++);

		shader.begin();

		shader.setUniformf("u_tile", C.terrainInfo.tile);
		
		index = 0;
		shader.setUniformi("s_lightMap", index++);
		shader.setUniformi("s_texture1", index++);
		shader.setUniformi("s_texture2", index++);
		shader.setUniformi("s_texture3", index++);
		shader.setUniformi("s_texture4", index++);
		
		shader.setUniformMatrix("u_worldView", modelViewMatrix);
		
		
		shader.setUniformf("u_lightCoords", lightMap.originX, lightMap.originY, lightMap.bounds);

		mesh.render(shader, GL20.GL_TRIANGLES);
		shader.end();
	}
	
	@Override
	public void dispose() {
		// Assets.terrain is not disposed here because it is shared and reused by later renderers.
		mesh.dispose();
		shader.dispose();
	}
}
