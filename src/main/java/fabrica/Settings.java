package fabrica;

import com.badlogic.gdx.Preferences;

import fabrica.g2d.Resolution;

/**
 * Holds player settings loaded in the constructor from the "settings" preferences under the
 * gameTag prefix, with defaults for missing keys. save writes every field back.
 */
public class Settings {

	public String username;
	public String password;
	public boolean soundEnabled;
	public boolean musicEnabled;
	public boolean vibrateEnabled;
	public boolean inventoryListView;
	public boolean virutalPad;
	public boolean showHelpers;
	public boolean lowEndMode;
	public boolean quickChatButtons;

	/**
	 * Reads C.resolution, so building this before FabricaApplication.create runs sees the High
	 * default.
	 */
	public Settings() {
		Preferences prefs = C.getPreferences("settings");
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		soundEnabled = prefs.getBoolean("soundEnabled", true);
		musicEnabled = prefs.getBoolean("musicEnabled", true);
		vibrateEnabled = prefs.getBoolean("vibrateEnabled", true);
		inventoryListView = prefs.getBoolean("inventoryListView", false);
		// A stored value always wins. Without one, the pad is off on desktop and on elsewhere
		// unless the resolution reports a small screen.
		if (C.resolution == Resolution.Desktop) {
			virutalPad = prefs.getBoolean("virutalPad", false);
		} else {
			virutalPad = prefs.getBoolean("virutalPad", !C.resolution.isSmallScreen());
		}
		showHelpers = prefs.getBoolean("showHelpers", true);
		lowEndMode = prefs.getBoolean("lowEndMode", false);
		quickChatButtons = prefs.getBoolean("quickChatButtons", false);
	}
	
	public void save() {
		Preferences prefs = C.getPreferences("settings");
		prefs.putString("username", username);
		prefs.putString("password", password);
		prefs.putBoolean("soundEnabled", soundEnabled);
		prefs.putBoolean("musicEnabled", musicEnabled);
		prefs.putBoolean("vibrateEnabled", vibrateEnabled);
		prefs.putBoolean("inventoryListView", inventoryListView);
		prefs.putBoolean("virutalPad", virutalPad);
		prefs.putBoolean("showHelpers", showHelpers);
		prefs.putBoolean("lowEndMode", lowEndMode);
		prefs.putBoolean("quickChatButtons", quickChatButtons);
		// Without flush the put calls above are not guaranteed to be persisted.
		prefs.flush();
	}
	

}
