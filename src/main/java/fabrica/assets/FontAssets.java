/*
 * Loads the normal and light bitmap fonts for the current resolution. Apart from the desktop light
 * font, which loads its own page image, they draw from one shared Fonts.png texture, and mostly
 * only the scale differs between them. dispose frees the fonts and then the shared texture.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import fabrica.C;
import fabrica.g2d.Resolution;

public class FontAssets {

    private final Texture texture;
    public final BitmapFont normal;
    public final BitmapFont light;

    public FontAssets() {
        texture = new Texture(C.getResolutionDependentFile("Fonts.png"));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        TextureRegion region = new TextureRegion(texture);
        // Scales for normal and light: VeryHigh 1.4 and 1.0, High default and 0.75, Medium 0.8 and
        // 0.5.
        if (C.resolution == Resolution.VeryHigh) {
            normal = new BitmapFont(C.getResolutionDependentFile("Fonts.fnt"), region, false);
            normal.setScale(1.4f);
            light = new BitmapFont(C.getResolutionDependentFile("Fonts.fnt"), region, false);
            light.setScale(1f);
        } else if (C.resolution == Resolution.High) {
            normal = new BitmapFont(C.getResolutionDependentFile("Fonts.fnt"), region, false);
            light = new BitmapFont(C.getResolutionDependentFile("Fonts.fnt"), region, false);
            light.setScale(0.75f);
        } else if (C.resolution == Resolution.Desktop) {
            normal = new BitmapFont(C.getResolutionDependentFile("Fonts.fnt"), region, false);
            normal.setScale(1f);
            light = new BitmapFont(C.getResolutionDependentFile("FontsLight.fnt"), C.getResolutionDependentFile("FontsLight.png"), false);
        } else if (C.resolution == Resolution.Medium) {
            normal = new BitmapFont(C.getResolutionDependentFile("Fonts.fnt"), region, false);
            normal.setScale(0.8f);
            light = new BitmapFont(C.getResolutionDependentFile("Fonts.fnt"), region, false);
            light.setScale(0.50f);
        } else {
            normal = new BitmapFont(C.getResolutionDependentFile("Fonts.fnt"), region, false);
            // Other resolutions use one font object for both roles.
            light = normal;
        }
        // Keeps disposing a font from freeing the shared texture; the desktop's light font frees
        // its own page.
        normal.setOwnsTexture(false);
        light.setOwnsTexture(C.resolution == Resolution.Desktop);
    }

    public void dispose() {
        // The identity check keeps the single shared font from being disposed twice when light is
        // normal.
        if (light != normal) {
            light.dispose();
        }
        normal.dispose();
        // The texture goes last because neither font owns the shared texture.
        texture.dispose();
    }


}
