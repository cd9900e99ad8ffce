/*
 * Runs a program's listener in an LWJGL window with audio off, GL20, 600 by 600 pixels and
 * forceExit off, so exiting ends only the window loop and not the test JVM. create and each render
 * call the program and then check for a GL error; the first Throwable is stored instead of thrown,
 * because it happens on the window's loop thread. After a failure or the fifth frame, render asks
 * the application to exit. run waits up to a minute for the loop thread, rethrows any stored
 * failure on the test thread, and requires exactly five frames. Resize is passed through, while
 * pause, resume and dispose never reach the program.
 */
package fabrica.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import fabrica.g3d.GLError;

import java.util.concurrent.TimeUnit;

/**
 * Runs a window program's own create and five renders in a window (the build runs under Xvfb),
 * checking GL errors after each; the first throw or GL error is thrown to the test.
 */
class WindowFrames implements ApplicationListener {
	private static final int FRAMES = 5;
	private final ApplicationListener program;
	/**
	 * Set on the loop thread and read by the test only after that thread has been joined.
	 */
	private Throwable failure;
	/**
	 * Counts only renders that finished without a throw or GL error.
	 */
	private int frames;

	private WindowFrames(ApplicationListener program) {
		this.program = program;
	}

	static void run(ApplicationListener program) throws Throwable {
		LwjglApplicationConfiguration.disableAudio = true;
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.useGL20 = true;
		config.forceExit = false;
		config.width = 600;
		config.height = 600;
		WindowFrames frames = new WindowFrames(program);
		// Returns false if the loop is still running after a minute.
		assertTrue("the program did not stop", new Window(frames, config).ended());
		if (frames.failure != null) throw frames.failure;
		assertEquals(FRAMES, frames.frames);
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
		// After a failure, including one in create, the program is no longer called and the frame
		// only triggers the exit.
		if (failure == null) {
			try {
				program.render();
				GLError.checkGlError("render");
				frames++;
			} catch (Throwable e) {
				failure = e;
			}
		}
		if (failure != null || frames == FRAMES) Gdx.app.exit();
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

	/** Gives the test the window's loop thread, to wait for its end. */
	static class Window extends LwjglApplication {
		Window(ApplicationListener listener, LwjglApplicationConfiguration config) {
			super(listener, config);
		}

		boolean ended() throws InterruptedException {
			// mainLoopThread is protected in LwjglApplication, so it is reached through this
			// subclass.
			mainLoopThread.join(TimeUnit.MINUTES.toMillis(1));
			return !mainLoopThread.isAlive();
		}
	}
}
