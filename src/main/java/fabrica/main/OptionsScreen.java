/*
 * Builds the options screen, which can be opened from a game or from another screen, and returns
 * to that earlier screen when closed. The constructor lays out a logo, a pause countdown label,
 * seven setting checkboxes in two columns and a footer of navigation buttons. Each checkbox tap
 * flips its box, copies the new value into the matching field of C.settings and saves at once.
 * Which footer buttons appear, and where, depends on whether the earlier screen is a GameScreen
 * and whether C.connectionStatus is Initialized. render drives the countdown only when it was
 * armed in the constructor, then hands drawing to the base screen.
 */
package fabrica.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICheck;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.GameScreen;
import fabrica.glossary.GlossaryScreen;
import fabrica.i18n.Translate;
import fabrica.session.ConnectionStatus;
import fabrica.store.StoreScreen;
import fabrica.utils.BaseScreen;

public class OptionsScreen extends BaseScreen {

    /**
     * The screen that close() navigates back to, and whose type decides the countdown, the
     * glossary button and part of the close button's behaviour.
     */
    private final Screen previousScreen;
    private UILabel pausingLabel;
    /**
     * Seconds gathered toward the next countdown tick; reset to 0 after each tick.
     */
    private float pauseTimer;
    /**
     * Seconds still to show in the countdown. It stays 0 unless the screen was opened from a game,
     * and 0 makes render skip the countdown.
     */
    private int pauseSeconds;

    public OptionsScreen(Screen previousScreen) {
        this.previousScreen = previousScreen;

        stage.add(new UIImage(Assets.hud.progressBarBack));

        UIImage logo = new UIImage(Assets.hud.logo);
        logo.setSize(300, 100);
        logo.x.center();
        logo.y.set(10, Position.TOP);

        pausingLabel = new UILabel("", Assets.font.light);
        pausingLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        pausingLabel.y.set(110, Position.TOP);
        // The pausing label and its countdown exist only when the options were opened over a game.
        pausingLabel.visible = previousScreen instanceof GameScreen;
        if (pausingLabel.visible) {
            // Starting the timer at 10 rather than 0 makes the first render call tick at once. It
            // then shows 9 seconds instead of leaving the label blank for a second.
            pauseTimer = 10f;
            pauseSeconds = (int) pauseTimer;
        }

        UIGroup innerGroup = new UIGroup();
        innerGroup.add(logo);
        innerGroup.add(pausingLabel);
        innerGroup.margin(10);

        UIGroup scrollGroup = new UIGroup();
        scrollGroup.margin(0, 130, 0, 150);
        scrollGroup.width.set(800);
        scrollGroup.x.center();
        scrollGroup.add(new UIImage(Assets.hud.panel));

        UIGroup optionsList = new UIGroup();
        optionsList.margin(40, 20, 20, 20);

        final CheckBox soundButton = new CheckBox(Translate.translate("Hud.Options.Sound"));
        soundButton.checked = C.settings.soundEnabled;
        soundButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                // The toggles below all follow the same pattern: flip the box, mirror it into
                // settings, persist immediately, so closing the screen needs no separate save
                // step.
                soundButton.checked = !soundButton.checked;
                C.settings.soundEnabled = soundButton.checked;
                C.settings.save();
            }
        };

        final CheckBox musicButton = new CheckBox(Translate.translate("Hud.Options.Music"));
        musicButton.checked = C.settings.musicEnabled;
        musicButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                musicButton.checked = !musicButton.checked;
                C.settings.musicEnabled = musicButton.checked;
                C.settings.save();
                // Turning music off also stops whatever is playing now. Turning it back on starts
                // nothing here.
                if (!C.settings.musicEnabled)
                    C.audio.stopMusic(true);
            }
        };

        final CheckBox vibrateButton = new CheckBox(Translate.translate("Hud.Options.Vibrate"));
        vibrateButton.checked = C.settings.vibrateEnabled;
        vibrateButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                vibrateButton.checked = !vibrateButton.checked;
                C.settings.vibrateEnabled = vibrateButton.checked;
                C.settings.save();
            }
        };

        final CheckBox virtualPadButton = new CheckBox(Translate.translate("Hud.Options.VirtualPad"));
        virtualPadButton.checked = (C.settings.virutalPad);
        virtualPadButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                virtualPadButton.checked = !virtualPadButton.checked;
                C.settings.virutalPad = virtualPadButton.checked;
                C.settings.save();
            }
        };

        final CheckBox helpersButton = new CheckBox(Translate.translate("Hud.Options.ShowHelpers"));
        helpersButton.checked = C.settings.showHelpers;
        helpersButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                helpersButton.checked = !helpersButton.checked;
                C.settings.showHelpers = helpersButton.checked;
                C.settings.save();
            }
        };

        final CheckBox lowEndButton = new CheckBox(Translate.translate("Hud.Options.LowEndMode"));
        lowEndButton.checked = C.settings.lowEndMode;
        lowEndButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                lowEndButton.checked = !lowEndButton.checked;
                C.settings.lowEndMode = lowEndButton.checked;
                C.settings.save();
            }
        };

        final CheckBox quickChatButton = new CheckBox(Translate.translate("Hud.Options.QuickChat"));
        quickChatButton.checked = C.settings.quickChatButtons;
        quickChatButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                quickChatButton.checked = !quickChatButton.checked;
                C.settings.quickChatButtons = quickChatButton.checked;
                C.settings.save();
            }
        };

        // Rows are 60 apart: the 50-high checkbox plus a 10 gap. The left column takes four rows
        // (0, 60, 120, 180) at the default x, and the right column takes three at 350 from the
        // left. Because each box is 400 wide, the columns overlap horizontally unless the group's
        // layout narrows them.
        soundButton.y.set(0, Position.TOP);
        musicButton.y.set(60, Position.TOP);
        vibrateButton.y.set(120, Position.TOP);
        quickChatButton.y.set(180, Position.TOP);

        virtualPadButton.x.set(350, Position.LEFT);
        virtualPadButton.y.set(0, Position.TOP);
        helpersButton.x.set(350, Position.LEFT);
        helpersButton.y.set(60, Position.TOP);

        lowEndButton.x.set(350, Position.LEFT);
        lowEndButton.y.set(120, Position.TOP);

        optionsList.add(soundButton);
        optionsList.add(musicButton);
        optionsList.add(vibrateButton);
        optionsList.add(quickChatButton);

        optionsList.add(virtualPadButton);
        optionsList.add(helpersButton);
        optionsList.add(lowEndButton);

        scrollGroup.add(optionsList);

        UIGroup footer = new UIGroup();
        // The footer matches the 800-wide panel, so LEFT, RIGHT and CENTER button positions line
        // up with the panel's edges.
        footer.setSize(scrollGroup.width.value, 100);
        footer.x.center();

        UIButton closeButton = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);
        closeButton.setSize(190, 80);
        closeButton.y.set(10, Position.BOTTOM);

        closeButton.x.set(0, Position.RIGHT);

        // Initialized means an exit button will also be shown, so this button reads Resume;
        // otherwise it reads Back.
        if (C.connectionStatus == ConnectionStatus.Initialized)
            closeButton.add(new UILabel(Translate.translate("Hud.Options.Resume"), Assets.font.normal, true));
        else
            closeButton.add(new UILabel(Translate.translate("Hud.Options.Back"), Assets.font.normal, true));

        closeButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                // With no session, returning to the game screen is not attempted; the main screen
                // is opened instead. Every other case goes back to the earlier screen.
                if (C.session == null && previousScreen instanceof GameScreen)
                    C.navigate(new MainScreen());
                else
                    close();
            }
        };
        footer.add(closeButton);

        UIButton storeButton = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);
        storeButton.setSize(190, 80);
        storeButton.color(150, 255, 175);
        storeButton.y.set(10, Position.BOTTOM);
        storeButton.add(new UILabel(Translate.translate("Hud.Options.Store"), Assets.font.normal, true));

        // When connected, the exit button takes the left slot, so the store is centred between
        // exit and close. Otherwise the store takes the left slot itself.
        if (C.connectionStatus == ConnectionStatus.Initialized)
            storeButton.x.center();
        else
            storeButton.x.set(0, Position.LEFT);

        storeButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                // The store gets this screen as its earlier screen, so leaving the store comes
                // back here rather than to the game.
                C.navigate(new StoreScreen(OptionsScreen.this));
            }
        };
        footer.add(storeButton);

        // Opened from a game, the glossary sits left of the store, which moves right to make room.
        if (previousScreen instanceof GameScreen) {
            storeButton.x.set(102, Position.CENTER);
            UIButton glossaryButton = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);
            glossaryButton.setSize(190, 80);
            glossaryButton.y.set(10, Position.BOTTOM);
            // Offsets of 102 on either side of the centre keep the two 190-wide buttons apart.
            // This placement overrides the store position chosen just above.
            glossaryButton.x.set(-102, Position.CENTER);
            glossaryButton.add(new UILabel(Translate.translate("Hud.Options.Glossary"), Assets.font.normal, true));
            glossaryButton.listener = new UIListener() {
                @Override
                public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                    C.navigate(new GlossaryScreen(OptionsScreen.this));
                }
            };
            footer.add(glossaryButton);
        }

        // The exit button appears only when connected, in the left slot the store would otherwise
        // use.
        if (C.connectionStatus == ConnectionStatus.Initialized) {
            UIButton exitButton = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);
            exitButton.setSize(190, 80);
            exitButton.color(255, 10, 0);
            exitButton.y.set(10, Position.BOTTOM);
            exitButton.x.set(0, Position.LEFT);
            exitButton.add(new UILabel(Translate.translate("Hud.Options.Exit"), Assets.font.normal, true));
            exitButton.listener = new UIListener() {
                @Override
                public void onTap(UIControl sender, float screenX, float screenY, int pointer) {
                    // Without a session there is nothing to sign out of, so the main screen opens
                    // directly. With one, the session is signed out and the screen returns to its
                    // earlier screen.
                    if (C.session == null) {
                        C.navigate(new MainScreen());
                    } else {
                        C.session.signOut();
                        close();
                    }
                }
            };
            footer.add(exitButton);
        }

        innerGroup.add(scrollGroup);
        innerGroup.add(footer);
        stage.add(innerGroup);

        // The hardware back key acts like the close button's plain path: it always returns to the
        // earlier screen, even in the no-session game case that the close button routes to the
        // main screen.
        stage.getMainLayer().listener = new UIListener() {
            @Override
            public boolean onKeyPressed(UIControl sender, int keycode) {
                if (keycode == Input.Keys.BACK)
                    close();
                // The key still goes to the default handler after closing, so its return value is
                // left to the base listener.
                return super.onKeyPressed(sender, keycode);
            }
        };
    }

    @Override
    public void show() {
        // Catching the back key stops the platform from handling it itself, so the key reaches the
        // main layer listener above.
        Gdx.input.setCatchBackKey(true);
        super.show();
        C.track("screen/options");
    }

    public void close() {
        C.navigate(previousScreen);
    }

    @Override
    public void render(float delta) {
        // Trace: opened from a game, the first frame shows 9. Each further second lowers it, and
        // when a tick finds 1 left the label switches to the paused text and the countdown stops
        // for good.
        if (pauseSeconds > 0) {
            pauseTimer += delta;

            if (pauseTimer >= 1) {
                // Resetting to 0 rather than subtracting 1 drops any time past the second, so
                // ticks can drift slightly later than real seconds.
                pauseTimer = 0;

                if (pauseSeconds > 1) {
                    pauseSeconds--;
                    pausingLabel.setText(Translate.translateFormat("Hud.Options.Pausing", pauseSeconds));
                } else {
                    pauseSeconds = 0;
                    pausingLabel.setText(Translate.translate("Hud.Options.Paused"));
                }
            }
        }

        super.render(delta);
    }

    /**
     * Non-static inner class: a text checkbox built on a button with no background images, so only
     * the check image and the label are drawn.
     */
    public class CheckBox extends UIButton {
        public CheckBox(String text) {
            super(null, null);
            setSize(400, 50);
            // The 50 by 50 check sits at the box's origin, and the label's 50 left margin starts
            // the text just past it.
            UICheck check = new UICheck(this, Assets.hud.checkOn, Assets.hud.checkOff);
            check.setBounds(0, 0, 50, 50);
            add(check);
            UILabel label = new UILabel(text, Assets.font.normal);
            label.y.center();
            label.marginLeft = 50;
            add(label);
        }
    }
}
