/*
 * Runs the game screen in a desktop window on local data, with a free-flying camera for render
 * testing. create loads the components from the base folder's game.xml and builds the game screen.
 * Each frame, render moves a target point from keys and drags and eases the real camera toward it.
 * It then renders the game and logs the frame rate once per second.
 */
package fabrica.test;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.assets.ComponentManager;
import fabrica.game.GameScreen;
import fabrica.utils.GdxLogHandler;
import fabrica.utils.Log;

public class TestGame implements ApplicationListener {
	
	private float fpsTimer;
	
	private final Vector3 camPos = new Vector3();
	
	private final String baseDir;
	
	public TestGame(String baseDir) {
		this.baseDir = baseDir; 
	}

	@Override
	public void create() {
		Log.init("TestGame", new GdxLogHandler(), true);
		
		try {
			C.directory = new FileHandle(baseDir);
			Assets.components = new ComponentManager();
			Assets.components.load(C.directory, "game.xml");
			C.game = new GameScreen(null);
	
			camPos.set(C.game.renderer.camera.position);
		} catch (Throwable e) {
			e.printStackTrace();
			Gdx.app.exit();
		}
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		
		// Keys move the target 15 units per second along the ground diagonals: W and S along one,
		// A and D along the other. Q and E move it up and down.
		float speed = 15 * delta;
		if (Gdx.input.isKeyPressed(Input.Keys.W)) {
			camPos.add(-speed, 0, -speed);
		}
		if (Gdx.input.isKeyPressed(Input.Keys.S)) {
			camPos.add(speed, 0, speed);
		}
		if (Gdx.input.isKeyPressed(Input.Keys.A)) {
			camPos.add(-speed, 0, speed);
		}
		if (Gdx.input.isKeyPressed(Input.Keys.D)) {
			camPos.add(speed, 0, -speed);
		}
		
		if (Gdx.input.isKeyPressed(Input.Keys.Q)) {
			camPos.add(0, speed, 0);
		}
		if (Gdx.input.isKeyPressed(Input.Keys.E)) {
			camPos.add(0, -speed, 0);
		}
		
		if (Gdx.input.isTouched()) {
			camPos.add(Gdx.input.getDeltaY() * -speed, 0, Gdx.input.getDeltaY() * -speed);
			camPos.add(Gdx.input.getDeltaX() * -speed, 0, Gdx.input.getDeltaX() * speed);
		}
		
		Camera camera = C.game.renderer.camera;
		// Each axis closes the fraction delta of its remaining gap, e.g. one sixtieth per frame at
		// 60 fps, so the camera eases in rather than jumping.
		camera.position.x += (camPos.x - camera.position.x) * delta;
		camera.position.y += (camPos.y - camera.position.y) * delta;
		camera.position.z += (camPos.z - camera.position.z) * delta;
		
		C.game.render(delta);
		
		fpsTimer += delta;
		if (fpsTimer >= 1.0f) {
			fpsTimer = 0;
			Log.i("FPS: " + Gdx.graphics.getFramesPerSecond() + " - Render count: " + C.game.renderer.getLastRenderCount());
		}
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
	}
	
	public static void main(String[] args) {
		// A single argument names the data folder; otherwise test_data is used.
		new LwjglApplication(new TestGame(args.length == 1 ? args[0] : "test_data"), "TestGameRenderer", 1000, 1000, true);
	}
}
