package fabrica.test;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import fabrica.g3d.GLError;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Each window program runs a few frames through its own create and render in a window (a
 * display is needed: the build runs under Xvfb); a throw or a GL error fails the test.
 */
public class WindowProgramsTest {

	@Test
	public void testMeshDrawsFrames() throws Throwable {
		Frames.run(new TestMesh());
	}

	@Test
	public void testSkinnedMeshDrawsFrames() throws Throwable {
		Frames.run(new TestSkinnedMesh());
	}

	/** Hands create and five renders to the program, checking GL errors after each. */
	static class Frames implements ApplicationListener {
		private final ApplicationListener program;
		private Throwable failure;
		private int frames;

		Frames(ApplicationListener program) {
			this.program = program;
		}

		static void run(ApplicationListener program) throws Throwable {
			LwjglApplicationConfiguration.disableAudio = true;
			// The last window's GL stays in Gdx.gl, and a new window would call it before its
			// display exists.
			Gdx.gl = null;
			LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
			config.useGL20 = true;
			config.forceExit = false;
			config.width = 600;
			config.height = 600;
			Frames frames = new Frames(program);
			Window window = new Window(frames, config);
			assertTrue("the program did not stop", window.ended());
			if (frames.failure != null) throw frames.failure;
			assertTrue(frames.frames == 5);
		}

		@Override
		public void create() {
			try {
				program.create();
				GLError.checkGlError("create");
			} catch (Throwable e) {
				failure = e;
			}
		}

		@Override
		public void render() {
			if (failure == null) {
				try {
					program.render();
					GLError.checkGlError("render");
					frames++;
				} catch (Throwable e) {
					failure = e;
				}
			}
			if (failure != null || frames == 5) Gdx.app.exit();
		}

		@Override
		public void resize(int width, int height) {
			program.resize(width, height);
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
	}

	/** Gives the test the window's loop thread, to wait for its end. */
	static class Window extends LwjglApplication {
		Window(ApplicationListener listener, LwjglApplicationConfiguration config) {
			super(listener, config);
		}

		boolean ended() throws InterruptedException {
			mainLoopThread.join(TimeUnit.MINUTES.toMillis(1));
			return !mainLoopThread.isAlive();
		}
	}
}
