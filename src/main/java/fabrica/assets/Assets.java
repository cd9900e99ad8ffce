/*
 * Static holders for the game's loaded assets. create builds the fonts, HUD, icons and component
 * manager, then the effects, which look up components and so must come after components.load; any
 * GdxRuntimeException becomes a DeviceException with a reinstall message. dispose frees and nulls
 * each holder that is set, and loadDnaList reads the DNA list once.
 */
package fabrica.assets;

import com.badlogic.gdx.utils.GdxRuntimeException;

import fabrica.C;
import fabrica.DeviceException;
import fabrica.api.dna.DnaList;
import fabrica.utils.Dao;

import java.io.IOException;

/**
 * Holds references to all asset holder classes that can be loaded independently of each other.
 */
public class Assets {

    public static DnaList dnaList;

    public static FontAssets font;
    public static MainAssets main;
    public static HudAssets hud;
    public static IconAssets icons;

    public static GameAssets game;
    public static EffectAssets effects;
    public static TerrainAssets terrain;

    public static ComponentManager components;

    public static void create() {
        try {
            font = new FontAssets();
            hud = new HudAssets();
            icons = new IconAssets();

            components = new ComponentManager();
            components.load(C.directory, "Main.xml");

            effects = new EffectAssets(components);
        } catch (GdxRuntimeException ex) {
            throw new DeviceException("Unable to load assets. Please try reinstalling.", ex);
        }
    }

    /**
     * Each holder is nulled after disposal, so a second call skips it.
     */
    public static void dispose() {
        if (font != null) {
            font.dispose();
            font = null;
        }
        if (hud != null) {
            hud.dispose();
            hud = null;
        }
        if (icons != null) {
            icons.dispose();
            icons = null;
        }
        if (main != null) {
            main.dispose();
            main = null;
        }
        if (game != null) {
            game.dispose();
            game = null;
        }
        if (terrain != null) {
            terrain.dispose();
            terrain = null;
        }
    }

    public static void loadDnaList() {
        // The null check makes repeated calls cheap; on IOException the trace is printed and
        // dnaList remains set, so no later call tries again.
        if (dnaList == null) {
            dnaList = new DnaList();
            try {
                Dao<DnaList> dao = new Dao<DnaList>();
                dao.load(C.internal("dnas.dat"), dnaList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
