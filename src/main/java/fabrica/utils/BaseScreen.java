/*
 * Base screen whose render clears the whole window to opaque black before its stage draws;
 * subclasses add their controls to the stage.
 */
package fabrica.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

import fabrica.g2d.UIStage;

/**
 * A screen drawn by one UIStage, which gets the input while the screen is shown.
 */
public class BaseScreen implements Screen {

	protected final UIStage stage = new UIStage();

	@Override
	public void render(float delta) {
		GL20 gl = Gdx.gl20;
		// The viewport is reset every frame from the current window size, so resize needs no work
		// here.
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		stage.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// The stage becomes the input processor from show onwards; hide does not take it back.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// The stage is disposed together with the screen.
		stage.dispose();
	}

}
