/*
 * A waiting screen that shows a background, a centred logo and a resume button, and returns to the
 * screen it replaced when the button is tapped. If the hud assets or the audio are not available,
 * it sends the user to the splash screen instead. On resume, restart reloads the game mesh data
 * and resumes the earlier screen. For a game screen it then either goes to the main screen or
 * discards the game and marks the connection for reinitialisation. Any other earlier screen is
 * simply navigated back to.
 */
package fabrica.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g3d.GLError;
import fabrica.game.GameScreen;
import fabrica.i18n.Translate;
import fabrica.session.ConnectionStatus;
import fabrica.utils.BaseScreen;
import fabrica.utils.Log;

public class LoadingScreen extends BaseScreen {

	private final Screen previousScreen;

	public LoadingScreen(Screen previousScreen) {
		this.previousScreen = previousScreen;

		// Without hud assets the stage stays empty and navigation goes to the splash screen.
		if (Assets.hud == null) {
			C.navigate(new SplashScreen());
		} else {
			stage.add(new UIImage(Assets.hud.progressBarBack));

			UIImage logo = new UIImage(Assets.hud.logo);
			logo.setSize(300, 100);
			logo.x.center();
			logo.y.center();
			stage.add(logo);

			UIButton closeButton = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);
			closeButton.setSize(190, 80);
			closeButton.y.set(20, Position.BOTTOM);
			closeButton.add(new UILabel(Translate.translate("Hud.Options.Resume"), Assets.font.normal, true));
			closeButton.x.set(20, Position.RIGHT);
			closeButton.listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer) {
					// A GLError or IllegalStateException during restart falls back to the splash
					// screen.
					try {
						restart();
					} catch (GLError e) {
						C.navigate(new SplashScreen());
					} catch (IllegalStateException e) {
						C.navigate(new SplashScreen());
					}
				}
			};
			stage.add(closeButton);
		}
	}

	private void restart() {
		if (Assets.game != null) {
			Assets.game.reloadMeshData();
		}

		previousScreen.resume();
		if (previousScreen instanceof GameScreen) {
			// With no session the game cannot continue, so it goes to the main menu.
			if (C.session == null) {
				C.navigate(new MainScreen());
			} else {
				if (C.game != null) {
					C.game.dispose();
					C.game = null;
				}
				// Only an Initialized connection is set back to Initializing, which leads to the
				// game screen being rebuilt.
				if (C.connectionStatus == ConnectionStatus.Initialized) {
					C.connectionStatus = ConnectionStatus.Initializing;
					if (Log.verbose) {
						Log.v("Paused during game, will reinitialize GameScreen on resume");
					}
				}
			}
		} else {
			C.navigate(previousScreen);
		}
	}

	@Override
	public void show() {
		// Without audio it redirects. Otherwise it stops the music and catches the back key before
		// the base screen is shown.
		if (C.audio == null) {
			C.navigate(new SplashScreen());
		} else {
			C.audio.stopMusic(true);
			Gdx.input.setCatchBackKey(true);
			super.show();
		}
	}
}
