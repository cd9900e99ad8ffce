/*
 * Stress-tests the game renderer with 1000 randomly placed, scaled, colored and spinning entities,
 * drawn from four meshes in test_data's Entities.xml. create sets up the shared client state the
 * renderer needs and loads the components. Only then does it build the entities, since each one
 * reads the outer class's component manager. Every frame moves the camera from keys and lets each
 * entity rotate, run the renderer's visibility check and hand itself to the renderer's draw. It
 * then clears the screen and renders with the context's environment.
 */
package fabrica.test;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;

import fabrica.C;
import fabrica.Settings;
import fabrica.api.world.ChannelState;
import fabrica.assets.Assets;
import fabrica.assets.ComponentManager;
import fabrica.g3d.Renderable;
import fabrica.game.GameContext;
import fabrica.game.GameRenderer;

import java.util.ArrayList;

public class TestGameRenderer implements ApplicationListener {
	private ComponentManager componentManager;
	GameRenderer renderer;
	
	ArrayList<TestEntity> renderables = new ArrayList<TestEntity>();
	
	@Override
	public void create() {
		// The game's client folder, settings and a context on its map, as the game builds them;
		// GameAssets finds the armatures through Assets.components.
		C.directory = Gdx.files.internal("game/Client");
		C.settings = new Settings();
		ChannelState mapState = new ChannelState();
		mapState.mapName = "Map1";
		C.context = new GameContext("test", mapState);
		C.context.environment.lights.ambientColor.set(1, 1, 1, 1);
		Assets.components = componentManager = new ComponentManager();
		componentManager.load(Gdx.files.internal("test_data"), "Entities.xml");
		renderer = new GameRenderer(C.directory);
		
		for (int i = 0; i < 1000; i++) {
			renderables.add(new TestEntity());
		}
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		// W and S move the camera along z, and A and D along x, at 5 units per second.
		if (Gdx.input.isKeyPressed(Keys.W)) renderer.camera.position.add(0, 0, 5 * delta);
		if (Gdx.input.isKeyPressed(Keys.S)) renderer.camera.position.add(0, 0, -5 * delta);
		if (Gdx.input.isKeyPressed(Keys.A)) renderer.camera.position.add(5 * delta, 0, 0);
		if (Gdx.input.isKeyPressed(Keys.D)) renderer.camera.position.add(-5 * delta, 0, 0);
		
		for (TestEntity e : renderables) e.update(delta);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		renderer.render(C.context.environment);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		renderer.dispose();
	}
	
	public static void main(String[] args) {
		new LwjglApplication(new TestGameRenderer(), "TestGameRenderer", 1000, 1000, true);
	}
	
	/**
	 * Inner, not static: it uses the enclosing test's componentManager and renderer, so it must be
	 * built after create has set both.
	 */
	class TestEntity extends Renderable {
		private float angle;
		private final float angleSpeed;
		
		public TestEntity() {
			// x and z are whole numbers from -100 to 100, while y lies between 0 and 1.
			spatial.position.set(MathUtils.random(-100, 100), MathUtils.random(), MathUtils.random(-100, 100));
			
			float s = MathUtils.random(0.1f, 0.5f);
			spatial.scale.set(s, s, s);
			
			angleSpeed = MathUtils.random(0.0f, 10.0f);
			
			// random(3) gives 0 to 3 inclusive, so each of the four meshes is equally likely.
			int r = MathUtils.random(3);
			if (r == 0) mesh = componentManager.get("Entities/Dirt");
			else if (r == 1) mesh = componentManager.get("Entities/Grass");
			else if (r == 2) mesh = componentManager.get("Entities/Ocean");
			else mesh = componentManager.get("Entities/GrassToSandLine");
		
			color.set(
				MathUtils.random(),
				MathUtils.random(),
				MathUtils.random(),
				MathUtils.random());
		}
		
		public void update(float dt) {
			// Rotation is about the y axis only, and the model matrix is rebuilt after it, before
			// the visibility check and draw.
			angle += angleSpeed * dt;
			
			spatial.rotation.setFromAxis(0, 1, 0, angle);
			spatial.updateModelMatrix();
			
			renderer.calculateVisibility(this);
			renderer.draw(this);
		}
	}
}
