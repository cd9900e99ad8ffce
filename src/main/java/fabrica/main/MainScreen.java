/*
 * Builds and runs the client's main menu: a scrolling background, the logo, a sign-in panel that
 * swaps with a welcome panel, a footer of navigation buttons, and status and version labels.
 * Connection state is shared through the static fields C.connectionStatus and
 * C.lastConnectionErrorMessage. Each frame, render reads them, updates the status text and enables
 * or disables Play. After an error it starts reactivateTimer, which holds Play disabled for a few
 * seconds. updateUser decides from the text fields which panel shows. play() stops any old
 * session, saves the trimmed credentials and starts a new ClientSession.
 */
package fabrica.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.Constants;
import fabrica.DeviceException;
import fabrica.api.session.SignInRequest;
import fabrica.assets.Assets;
import fabrica.assets.MainAssets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UITextField;
import fabrica.g2d.UITextFieldButton;
import fabrica.g3d.GLError;
import fabrica.i18n.Translate;
import fabrica.session.ClientSession;
import fabrica.session.ConnectionStatus;
import fabrica.store.StoreScreen;
import fabrica.utils.BaseScreen;
import fabrica.utils.StringUtils;

import java.util.Locale;

public class MainScreen extends BaseScreen {

    //region Attributes

    private ConnectionStatus lastStatus = ConnectionStatus.None;

    private final UIImage logo;
    private final UIButton playButton;
    private final UILabel statusLabel;

    private final UITextField usernameField;
    private final UITextField passwordField;

    /**
     * Filled by updateUser with the typed username once both fields have text.
     */
    private UILabel welcomeLabel;

    /**
     * welcomePanel and signInPanel share the top-right corner; render keeps them mutually
     * exclusive by setting welcomePanel.visible to the opposite of signInPanel.visible every
     * frame.
     */
    private UIGroup welcomePanel;
    private UIImage signInPanel;
    private UIButton signAndPlayButton;

    /**
     * Background quad size and texture span, taken from the screen at construction; bgU is the
     * horizontal texture offset that render advances to scroll the image.
     */
    private float bgWidth;
    private float bgHeight;
    private float bgScale;
    private float bgU;
    /**
     * Seconds left before Play is re-enabled after a connection error; while it is above zero,
     * updateUser keeps lastStatus and the error message instead of resetting them.
     */
    private float reactivateTimer;

    //endregion

    //region Control

    public MainScreen() {

        // Assets may already exist when the screen is rebuilt, so each group is created only if
        // still null; show repeats the check for Assets.main.
        if (Assets.main == null) {
            Assets.main = new MainAssets();
        }

        if (Assets.hud == null) {
            Assets.create();
        }

        // On a 1280x720 screen bgScale is 1280/720 ≈ 1.78, and bgWidth then becomes 1536, so the
        // background is drawn 20% wider than the screen. bgScale is computed before widening, so
        // the texture span follows the screen's aspect ratio.
        bgWidth = Gdx.graphics.getWidth();
        bgHeight = Gdx.graphics.getHeight();
        bgScale = bgWidth / bgHeight;
        bgU = 0;
        bgWidth *= 1.2f;

        //Logo
        logo = new UIImage(Assets.hud.logo);
        logo.x.center();
        logo.y.set(150, Position.TOP);
        logo.width.set(500);
        logo.height.set(150);
        // Touchable group added to the stage first, behind the other controls; tapping it while
        // the sign-in panel is open runs updateUser, which closes the panel only if both fields
        // have text.
        final UIGroup bg = stage.add(new UIGroup());
        bg.touchabled = true;
        bg.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                if (signInPanel.visible) {
                    updateUser();
                }
            }
        };
        stage.add(logo);

        //Status
        statusLabel = new UILabel("", Assets.font.normal);
        // Starts empty; render fills it on the first status change.
        statusLabel.x.center();
        statusLabel.y.set(20, Position.BOTTOM);
        statusLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        stage.add(statusLabel);

        //Welcome Panel
        welcomePanel = new UIGroup();
        welcomePanel.touchabled = true;
        welcomePanel.setSize(350, 60);
        welcomePanel.y.set(10, Position.TOP);
        welcomePanel.x.set(10, Position.RIGHT);
        // The whole panel is the tap target, including the logout label inside it; tapping reopens
        // the sign-in form with focus on the username so another account can be entered.
        welcomePanel.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                signInPanel.visible = true;
                usernameField.focus();
            }
        };

        final UIImage welcomeIcon = new UIImage(Assets.hud.iconUser);
        welcomeIcon.setSize(50, 50);
        welcomeIcon.x.set(0, Position.RIGHT);
        welcomeIcon.y.set(0, Position.TOP);
        welcomePanel.add(welcomeIcon);

        welcomeLabel = new UILabel("", Assets.font.normal);
        welcomeLabel.x.set(60, Position.RIGHT);
        welcomeLabel.y.set(10, Position.TOP);
        welcomeLabel.hAlignment = BitmapFont.HAlignment.RIGHT;
        welcomePanel.add(welcomeLabel);

        final UILabel logoutLabel = new UILabel(Translate.translate("MainScreen.Logout"), Assets.font.light);
        logoutLabel.x.set(10, Position.RIGHT);
        logoutLabel.y.set(0, Position.BOTTOM);
        logoutLabel.hAlignment = BitmapFont.HAlignment.RIGHT;
        welcomePanel.add(logoutLabel);

        //Connect Panel
        final UILabel loginLabel = new UILabel(Translate.translate("MainScreen.Login"), Assets.font.normal);
        loginLabel.x.set(60, Position.RIGHT);
        loginLabel.y.set(10, Position.TOP);
        loginLabel.hAlignment = BitmapFont.HAlignment.RIGHT;

        usernameField = new UITextField(Assets.font.normal, Assets.hud.textfield, Assets.hud.textfieldFocused);
        usernameField.add(new UITextFieldButton(usernameField, Assets.hud.clearUp, Assets.hud.clearDown));
        // Prefilled from saved settings, so a returning user with both values stored skips the
        // sign-in panel when the constructor calls updateUser.
        usernameField.setText(C.settings.username);
        usernameField.y.set(60, Position.TOP);
        usernameField.placeholder = Translate.translate("MainScreen.Username");
        // Enter in the username field only moves focus on to the password field.
        usernameField.listener = new UIListener() {
            @Override
            public boolean onKeyEnter(UIControl sender) {
                passwordField.focus();
                return true;
            }
        };

        passwordField = new UITextField(Assets.font.normal, Assets.hud.textfield, Assets.hud.textfieldFocused);
        passwordField.add(new UITextFieldButton(passwordField, Assets.hud.clearUp, Assets.hud.clearDown));
        passwordField.setPasswordMode(true);
        passwordField.y.set(130, Position.TOP);
        passwordField.setText(C.settings.password);
        passwordField.placeholder = Translate.translate("MainScreen.Password");
        // Enter in the password field drops focus and runs updateUser, which hides the panel and
        // shows the welcome text when both fields are filled.
        passwordField.listener = new UIListener() {
            @Override
            public boolean onKeyEnter(UIControl sender) {
                stage.removeFocus();
                updateUser();
                return true;
            }
        };

        final UIButton signUpButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.buttonUp);
        signUpButton.setSize(220, 50);
        signUpButton.x.set(0, Position.LEFT);
        signUpButton.y.set(0, Position.BOTTOM);
        signUpButton.add(new UILabel(Translate.translate("MainScreen.SignUp"), Assets.font.normal, true));
        // Passes whatever username is typed, possibly empty, to the app's account-creation event.
        signUpButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                C.appEvents.onCreateAccount(usernameField.getText());
                C.track("event/signUp/form");
            }
        };

        signAndPlayButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.buttonUp);
        signAndPlayButton.setSize(130, 50);
        signAndPlayButton.x.set(0, Position.RIGHT);
        signAndPlayButton.y.set(0, Position.BOTTOM);
        signAndPlayButton.add(new UILabel(Translate.translate("MainScreen.Play"), Assets.font.normal, true));
        // Shares play() with the footer button; play re-runs updateUser first, so empty fields
        // keep the form open instead of connecting.
        signAndPlayButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                play();
                C.track("event/signAndPlay");
            }
        };

        final UIImage loginIcon = new UIImage(Assets.hud.iconUser);
        loginIcon.setSize(50, 50);
        loginIcon.x.set(0, Position.RIGHT);
        loginIcon.y.set(0, Position.TOP);

        final UIGroup signInGroup = new UIGroup();
        signInGroup.margin(10);
        signInGroup.add(loginLabel);
        signInGroup.add(loginIcon);
        signInGroup.add(usernameField);
        signInGroup.add(passwordField);
        signInGroup.add(signUpButton);
        signInGroup.add(signAndPlayButton);

        signInPanel = new UIImage(Assets.hud.panel);
        // Hidden at first; the updateUser call at the end of the constructor decides whether it
        // opens.
        signInPanel.visible = false;
        signInPanel.x.set(0, Position.RIGHT);
        signInPanel.y.set(0, Position.TOP);
        signInPanel.height.set(270);
        signInPanel.width.set(380);
        signInPanel.add(signInGroup);

        stage.add(logo);
        stage.add(signInPanel);
        stage.add(welcomePanel);

        // With a 590-wide footer the buttons fit as store at 0–100, forums at 110–210, play
        // centered at 220–370, support at 380–480 and options at 490–590.
        final UIGroup footer = new UIGroup();
        footer.setSize(590, 100);
        footer.x.center();
        footer.y.set(100, Position.BOTTOM);
        stage.add(footer);

        //Play Button
        final UIImage playButtonIcon = new UIImage(Assets.hud.iconPlay);
        playButtonIcon.setSize(100, 100);
        playButtonIcon.x.center();
        playButtonIcon.y.center();

        final UILabel playButtonLabel = new UILabel(Translate.translate("MainScreen.Play"), Assets.font.normal);
        playButtonLabel.y.set(5, Position.BOTTOM);
        playButtonLabel.hAlignment = BitmapFont.HAlignment.CENTER;

        playButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.buttonUp);
        playButton.setSize(150, 150);
        playButton.x.center();
        playButton.add(playButtonIcon);
        playButton.add(playButtonLabel);
        // Play is disabled by play() itself and by render while connecting or cooling down, so
        // repeated taps do not start parallel sessions.
        playButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                play();
            }
        };

        footer.add(playButton);

        //Store Button
        final UIImage storeButtonIcon = new UIImage(Assets.hud.iconStore);
        storeButtonIcon.setSize(50, 50);
        storeButtonIcon.x.center();
        storeButtonIcon.y.center();

        final UILabel storeButtonLabel = new UILabel(Translate.translate("MainScreen.Store"), Assets.font.light);
        storeButtonLabel.y.set(10, Position.BOTTOM);
        storeButtonLabel.hAlignment = BitmapFont.HAlignment.CENTER;

        final UIButton storeButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.buttonUp);
        storeButton.setSize(100, 100);
        storeButton.x.set(0, Position.LEFT);
        storeButton.add(storeButtonIcon);
        storeButton.add(storeButtonLabel);
        storeButton.listener = new UIListener() {

            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // The store screen receives this screen instance.
                C.navigate(new StoreScreen(MainScreen.this));
            }
        };
        footer.add(storeButton);

        //Forums Button
        final UIImage forumButtonIcon = new UIImage(Assets.hud.iconForums);
        forumButtonIcon.setSize(50, 50);
        forumButtonIcon.x.center();
        forumButtonIcon.y.center();

        final UILabel forumsButtonLabel = new UILabel(Translate.translate("MainScreen.Forums"), Assets.font.light);
        forumsButtonLabel.y.set(10, Position.BOTTOM);
        forumsButtonLabel.hAlignment = BitmapFont.HAlignment.CENTER;

        final UIButton forumsButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.buttonUp);
        forumsButton.setSize(100, 100);
        forumsButton.x.set(110, Position.LEFT);
        forumsButton.add(forumButtonIcon);
        forumsButton.add(forumsButtonLabel);
        forumsButton.listener = new UIListener() {

            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                C.appEvents.onOpenForums();
                C.track("event/open/forum");
            }
        };
        footer.add(forumsButton);

        //Help Button
        final UIImage supportButtonIcon = new UIImage(Assets.hud.iconSupport);
        supportButtonIcon.setSize(50, 50);
        supportButtonIcon.x.center();
        supportButtonIcon.y.center();

        final UILabel supportButtonLabel = new UILabel(Translate.translate("MainScreen.Support"), Assets.font.light);
        supportButtonLabel.y.set(10, Position.BOTTOM);
        supportButtonLabel.hAlignment = BitmapFont.HAlignment.CENTER;

        final UIButton supportButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.buttonUp);
        supportButton.setSize(100, 100);
        supportButton.x.set(110, Position.RIGHT);
        supportButton.add(supportButtonIcon);
        supportButton.add(supportButtonLabel);
        supportButton.listener = new UIListener() {

            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                C.appEvents.onOpenHelp();
                C.track("event/open/help");
            }
        };
        footer.add(supportButton);

        //Options Button
        final UIImage optionsButtonIcon = new UIImage(Assets.hud.iconOptions);
        optionsButtonIcon.setSize(50, 50);
        optionsButtonIcon.x.center();
        optionsButtonIcon.y.center();

        final UILabel optionsButtonLabel = new UILabel(Translate.translate("MainScreen.Options"), Assets.font.light);
        optionsButtonLabel.y.set(10, Position.BOTTOM);
        optionsButtonLabel.hAlignment = BitmapFont.HAlignment.CENTER;

        final UIButton optionsButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.buttonUp);
        optionsButton.setSize(100, 100);
        optionsButton.x.set(0, Position.RIGHT);
        optionsButton.add(optionsButtonIcon);
        optionsButton.add(optionsButtonLabel);
        optionsButton.listener = new UIListener() {

            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // Same target as the Escape key handler in the main layer listener below.
                C.navigate(new OptionsScreen(MainScreen.this));
            }
        };
        footer.add(optionsButton);

        //Version Label
        final UILabel versionLabel = new UILabel(Constants.VERSION + (C.debug ? " [DEBUG]" : ""), Assets.font.light);
        versionLabel.y.set(10, Position.BOTTOM);
        versionLabel.x.set(10, Position.RIGHT);
        versionLabel.width.set(50);
        versionLabel.hAlignment = BitmapFont.HAlignment.RIGHT;
        stage.add(versionLabel);

        //Listener
        stage.getMainLayer().listener = new UIListener() {
            @Override
            public boolean onKeyPressed(UIControl sender, int keycode) {
                // Escape opens options; other keys, including F1 after the debug reset, still
                // reach the default handler through the super call.
                if (keycode == Input.Keys.ESCAPE) {
                    C.navigate(new OptionsScreen(MainScreen.this));
                }
                // Debug shortcut: wipe the stored settings and restart from the splash screen
                if (C.debug && keycode == Input.Keys.F1) {
                    final Preferences preferences = C.getPreferences("settings");
                    preferences.clear();
                    preferences.flush();
                    C.navigate(new SplashScreen());
                }
                return super.onKeyPressed(sender, keycode);
            }
        };

        // An error left by an earlier attempt starts a 15-second cooldown, so the updateUser call
        // below keeps the error message and status instead of clearing them.
        if (C.lastConnectionErrorMessage != null) {
            reactivateTimer = 15;
        }

        // Chooses the panel from the prefilled fields and, when no cooldown runs, resets the
        // status so render checks the network on the first frame.
        updateUser();
        GLError.checkGlError("MainScreen()", false);
    }

    //endregion


    //region Events

    protected void updateUser() {
        // Without a cooldown, clearing lastStatus makes render redo the status block next frame,
        // because lastStatus no longer matches the current status.
        if (reactivateTimer <= 0) {
            lastStatus = null;
        }
        final String user = usernameField.getText();
        // Typing a different name drops the saved username in memory only; nothing is saved until
        // play() stores the new credentials.
        if (!user.equals(C.settings.username)) {
            C.settings.username = "";
        }
        // Either field empty forces the form open; both filled closes it.
        if (user.length() == 0 || passwordField.getText().length() == 0) {
            signInPanel.visible = true;
        }
        else {
            // Resetting to None sends render back to the network check. This is skipped during a
            // cooldown, so an error stays on screen until the timer runs out.
            if (reactivateTimer <= 0) {
                C.connectionStatus = ConnectionStatus.None;
                C.lastConnectionErrorMessage = null;
            }
            signInPanel.visible = false;
            // Greets with the raw field text; trimming happens only in play().
            welcomeLabel.setText(Translate.translateFormat("MainScreen.Welcome", user));
        }
    }

    private void play() {
        // If the form is open, try to close it; if a field is still empty it stays open and focus
        // goes to the username instead of connecting.
        if (signInPanel.visible) {
            updateUser();
        }
        if (signInPanel.visible) {
            usernameField.focus();
        }
        else {

            //Build Session
            playButton.enabled = false;

            // Only one session is kept: an existing one is stopped and cleared before the new one
            // replaces it.
            if (C.session != null) {
                C.session.stop();
                C.session = null;
            }

            final SignInRequest signInRequest = new SignInRequest();
            // The username is only trimmed. The password also loses inner newlines: " pw\nx "
            // becomes "pwx".
            signInRequest.username = usernameField.getText().trim();
            signInRequest.password = passwordField.getText().trim().replace("\n", "");
            signInRequest.versionCode = Constants.VERSION_CODE;
            signInRequest.clientType = C.getClientType();

            // The trimmed values are saved, so stored credentials can differ from what the fields
            // still show.
            C.settings.username = signInRequest.username;
            C.settings.password = signInRequest.password;
            C.settings.save();

            // Clearing the old error means the next status change goes through the progress branch
            // of render instead of showing the stale message.
            C.lastConnectionErrorMessage = null;
            C.session = new ClientSession(C.defaultHost, C.defaultPort, signInRequest);
        }
    }

    //endregion

    //region Overrides

    @Override
    public void render(float dt) {

        // None means no status has been set since the last reset; the network check turns it into
        // Online, or into Offline with an error message, and an Offline result takes the error
        // path below with a 5-second cooldown.
        if (C.connectionStatus == ConnectionStatus.None) {
            if (!C.appEvents.isNetworkAvailable()) {
                C.connectionStatus = ConnectionStatus.Offline;
                C.lastConnectionErrorMessage = Translate.translate("ConnectionStatus." + C.connectionStatus.name());
                statusLabel.setText(C.lastConnectionErrorMessage);
            }
            else {
                C.connectionStatus = ConnectionStatus.Online;
            }
        }

        // Runs once per status change, not every frame, so labels and button states are left alone
        // between changes.
        if (C.connectionStatus != lastStatus) {
            lastStatus = C.connectionStatus;
            // An error message picks a cooldown by status: 60 s if banned, 10 s if unregistered,
            // 15 s if already signed in, 30 s while the server updates, and 5 s otherwise.
            if (C.lastConnectionErrorMessage != null) {
                statusLabel.setText(C.lastConnectionErrorMessage);
                if (C.connectionStatus == ConnectionStatus.Banned) {
                    reactivateTimer = 60;
                }
                else if (C.connectionStatus == ConnectionStatus.Unregistered) {
                    // Clearing both fields and calling updateUser reopens the sign-in form so
                    // other credentials can be entered.
                    usernameField.setText("");
                    passwordField.setText("");
                    updateUser();
                    C.track("event/play/unregistered");
                    reactivateTimer = 10;
                }
                else if (C.connectionStatus == ConnectionStatus.AlreadySignedIn) {
                    reactivateTimer = 15;
                }
                else if (C.connectionStatus == ConnectionStatus.UpdatingServer) {
                    reactivateTimer = 30;
                }
                else {
                    reactivateTimer = 5;
                }
                // Play stays disabled until the countdown below crosses zero; the error message
                // itself is not cleared there.
                playButton.enabled = false;
                playButton.opacity = 0.5f;

                // The tracked event name uses the status's string form, such as "error/Banned" for
                // the enum constant Banned.
                C.track("error/" + lastStatus);
            }
            else {
                // In-progress states show their translated name and keep Play disabled until a
                // later status arrives.
                if (C.connectionStatus == ConnectionStatus.Connecting
                        || C.connectionStatus == ConnectionStatus.Authorized
                        || C.connectionStatus == ConnectionStatus.Initializing
                        || C.connectionStatus == ConnectionStatus.Initialized) {
                    statusLabel.setText(Translate.translate("ConnectionStatus." + lastStatus.name()));
                    playButton.enabled = false;
                    playButton.opacity = 0.5f;
                }
                else if (C.connectionStatus == ConnectionStatus.Online) {
                    // Online but with an empty field asks for credentials and keeps Play disabled.
                    if (StringUtils.isNullOrEmpty(usernameField.getText()) || StringUtils.isNullOrEmpty(passwordField.getText())) {
                        statusLabel.setText(Translate.translate("MainScreen.FillUserAndPassword"));
                        playButton.enabled = false;
                        playButton.opacity = 0.5f;
                    }
                    else {
                        statusLabel.setText(Translate.translate("ConnectionStatus." + lastStatus.name()));
                        playButton.enabled = true;
                        playButton.opacity = 1f;
                    }
                }
                else {
                    // Any other status without an error message shows its translated name and
                    // re-enables Play.
                    statusLabel.setText(Translate.translate("ConnectionStatus." + lastStatus.name()));
                    playButton.enabled = true;
                    playButton.opacity = 1f;
                }
            }
        }

        // Recomputed every frame so any change to signInPanel.visible, from a tap or updateUser,
        // flips the welcome panel too.
        welcomePanel.visible = !signInPanel.visible;

        // Counts down by frame time; for a Banned status at 60 fps that is about 3600 frames
        // before Play comes back. Play is re-enabled only on the frame the timer crosses zero.
        if (reactivateTimer > 0) {
            reactivateTimer -= dt;
            if (reactivateTimer <= 0) {
                playButton.enabled = true;
                playButton.opacity = 1.0f;
            }
        }

        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // bgU grows by 0.01 per second, so the visible span, from bgU to bgScale + bgU, moves by
        // one full texture width every 100 seconds. v runs from 1 to 0, so the image is drawn
        // flipped vertically.
        bgU += 0.01f * dt;
        stage.spriteBatch.begin();
        stage.spriteBatch.draw(Assets.main.texture, 0, 0, bgWidth, bgHeight, bgU, 1, bgScale + bgU, 0);
        stage.spriteBatch.end();

        // The sign-in panel's Play copies the footer button's state only during a cooldown or
        // while an error is set; otherwise it keeps its own state.
        if (reactivateTimer > 0 || C.lastConnectionErrorMessage != null) {
            signAndPlayButton.enabled = playButton.enabled;
            signAndPlayButton.opacity = playButton.opacity;
        }

        // The stage is drawn after the background so the UI sits on top.
        stage.render(dt);
    }

    @Override
    public void show() {
        // Translations are loaded once, in English, from translation.properties in C.directory; if
        // loading still leaves them uninitialized, a device error is reported and the screen
        // carries on.
        if (!Translate.isInitialized()) {
            final Translate translate = new Translate(Locale.ENGLISH, "en");
            translate.setDebug(C.debug);
            translate.loadFromFile(C.directory.child("translation.properties"));
            Translate.init(translate);
        }

        if (!Translate.isInitialized()) {
            C.appEvents.onDeviceError(new DeviceException("Unable to load the translation file."));
        }

        if (Assets.main == null) {
            Assets.main = new MainAssets();
        }

        // A session left running from a previous screen is stopped here; the reference stays in
        // C.session until play() stops it again and sets it to null.
        if (C.session != null) {
            C.session.stop();
        }

        // Returning to the screen re-enables Play only if no cooldown is running.
        if (reactivateTimer <= 0) {
            playButton.enabled = true;
            playButton.opacity = 1.0f;
        }

        // Leaves the platform back key to the system instead of catching it.
        Gdx.input.setCatchBackKey(false);
        C.audio.playMusic(true, "Menu");
        C.track("screen/main");
        super.show();
    }

    @Override
    public void resume() {
        // As in show, Play comes back only once the reconnect timer has run out.
        if (reactivateTimer <= 0) {
            playButton.enabled = true;
            playButton.opacity = 1.0f;
        }
        super.resume();
    }

    //endregion

}
