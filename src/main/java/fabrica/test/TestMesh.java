/*
 * Draws a single mesh from test_data's test.xml in a window, to test the mesh renderer on its own.
 * create loads a texture, the Entities.jet model data the renderer begins with, a mesh renderer
 * over the client folder, a camera looking at the origin and the renderable's mesh. render clears
 * to light grey, enables depth test and alpha blending, binds the texture and draws the renderable
 * in one begin, render and end pass, then checks for GL errors. dispose frees the mesh data,
 * model, renderer and texture.
 */
package fabrica.test;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;

import fabrica.assets.ComponentManager;
import fabrica.g3d.MeshData;
import fabrica.g3d.ModelData;
import fabrica.g3d.Renderable;
import fabrica.game.Environment;
import fabrica.game.renderer.MeshRenderer;
import fabrica.utils.GdxLogHandler;
import fabrica.utils.Log;

public class TestMesh extends Game {
	private Camera camera;
	private MeshData meshData;
	private MeshRenderer meshRenderer;
	private ModelData modelData;
	private Texture texture;

	private Renderable renderable = new Renderable();

	private final Vector3 lightPosition = new Vector3(0, 10, -15);
	private final Environment environment = new Environment();
	
	public static void main(String[] args) {
		new LwjglApplication(new TestMesh(), "Mesh test", 600, 600, true);
	}

	@Override
	public void create() {
		Log.init("TestMesh", new GdxLogHandler(), true);
		
		texture = new Texture(Gdx.files.internal("test_data/texture.png"));
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		modelData = new ModelData(Gdx.files.internal("game/Client/Models/Entities.jet"));
		meshData = new MeshData(modelData);
		meshRenderer = new MeshRenderer(Gdx.files.internal("game/Client"));
		// The light becomes a unit direction: (0, 10, -15) normalized.
		environment.lightPosition.set(lightPosition).nor();

		camera = new PerspectiveCamera(65, Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
		camera.position.set(0, 5, -5);
		camera.lookAt(0, 0, 0);

		// Errors left over from setup are only logged, while the check after each frame throws.
		int error = Gdx.gl.glGetError();
		if (error != GL20.GL_NO_ERROR) Gdx.app.log("TestMesh", "gl error: " + error);
		
		// Replaces the renderable made at field initialization and computes its model matrix
		// before the mesh is attached.
		renderable = new Renderable();
		renderable.spatial.updateModelMatrix();
		
		
		ComponentManager componentManager = new ComponentManager();
		componentManager.load(Gdx.files.internal("test_data"), "test.xml");
		renderable.mesh = componentManager.get("test/colorfulthing");
	}

	@Override
	public void render() {
		GL20 gl = Gdx.gl20;
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClearColor(0.75f, 0.75f, 0.75f, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		gl.glEnable(GL20.GL_DEPTH_TEST);
		gl.glEnable(GL20.GL_BLEND);
		// Standard alpha blending: each source pixel is weighted by its alpha and the existing
		// color by one minus it.
		gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		camera.update();
		
		// The texture must be bound before the renderer draws; begin binds the mesh data, and end
		// follows each render.
		texture.bind();
		
		meshRenderer.begin(meshData, environment);
		meshRenderer.render(renderable, camera.combined);
		meshRenderer.end();

		checkGlError("after shader");
	}

	@Override
	public void dispose() {

		meshData.dispose();
		modelData.dispose();
		meshRenderer.dispose();
		texture.dispose();
	}

	private void checkGlError(String op) {
		GL20 gl = Gdx.gl20;
		int error = gl.glGetError();
		if (error != GL20.GL_NO_ERROR) {
			Gdx.app.log("opengl", op + ": glError " + error);
			// Throws on the first GL error, after logging it under the opengl tag with op naming
			// the check point.
			throw new RuntimeException(op + ": glError " + error);
		}
	}
}
