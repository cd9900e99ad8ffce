/*
 * Shows a splash image fading in from transparent, then loads the game's shared resources and
 * moves on to the main screen. The constructor reports a device error instead of building the
 * stage if OpenGL ES 2.0 is missing, or if building the stage and texture throws
 * IllegalStateException. render draws the stage and raises the image's alpha each frame. When
 * alpha reaches 1 it runs loadGame, navigates to MainScreen and disposes its own stage and
 * texture.
 */
package fabrica.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fabrica.C;
import fabrica.DeviceException;
import fabrica.Settings;
import fabrica.assets.Assets;
import fabrica.audio.Audio;
import fabrica.g2d.UIButton;
import fabrica.game.effect.ClickUIEffect;
import fabrica.i18n.Translate;

import java.util.Locale;

public class SplashScreen implements Screen {
    private float alpha;
    private Stage stage;
    private Texture texture;
    private Image logo;

    public SplashScreen() {
        // The early return leaves stage, texture and logo null. render's matching check and
        // dispose's null checks rely on this.
        if (Gdx.gl20 == null) {
            C.appEvents.onDeviceError(new DeviceException("Sorry, this game requires OpenGL 2.0."));
            return;
        }
        try {
            stage = new Stage();
            texture = new Texture(C.getResolutionDependentFile("Splash.jpg"));
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            logo = new Image(texture);
            logo.setColor(1, 1, 1, 0);
            // Centres the image using the stage's size and the image's own size.
            logo.setPosition((stage.getWidth() - logo.getWidth()) / 2, (stage.getHeight() - logo.getHeight()) / 2);
            stage.addActor(logo);
        } catch (IllegalStateException ex) {
            C.appEvents.onDeviceError(new DeviceException("Sorry, your device is not supported."));
        }
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public void show() {}

    @Override
    public void render(float delta) {
        // Matches the constructor's guard, so nothing is drawn when OpenGL ES 2.0 is unavailable.
        if (Gdx.gl20 == null)
            return;
        GL20 gl = Gdx.gl20;
        gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        stage.act(delta);
        stage.draw();

        if (alpha < 1) {
            // Alpha rises by 3 per second, so the fade lasts about a third of a second. At 60
            // frames a second that is about 0.05 a frame, or roughly 20 frames.
            alpha += delta * 3;
            logo.setColor(1, 1, 1, alpha);
            if (alpha >= 1) {
                loadGame();
                C.navigate(new MainScreen());
                dispose();
                // Returning right after dispose avoids touching the stage and texture that were
                // just released and set to null.
                return;
            }
        }
    }

    private void loadGame() {
        // Any assets already loaded are released before the settings, translation, assets and
        // audio are created in this order.
        Assets.dispose();
        C.settings = new Settings();

        Translate translate = new Translate(Locale.ENGLISH, "en");
        translate.setDebug(C.debug);
        translate.loadFromFile(C.directory.child("translation.properties"));
        Translate.init(translate);

        Assets.create();

        C.audio = new Audio();

        UIButton.globalTouchEffect = new ClickUIEffect();
    }

    @Override
    public void hide() {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void dispose() {
        // Each resource is checked for null because the constructor may stop before creating it.
        // Setting it to null afterwards makes a second dispose call do nothing.
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
    }
}
