/*
 * Loads the main-screen texture, checks for a GL error right after loading, then repeats it
 * horizontally and clamps it vertically.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;

import fabrica.g3d.GLError;

public class MainAssets extends TextureAsset {

    public MainAssets() {
        super("Mainscreen.jpg");
        GLError.checkGlError("MainAssets texture",false);

        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
    }
}
