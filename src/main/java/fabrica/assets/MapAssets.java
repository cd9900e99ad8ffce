/*
 * Wraps a caller-chosen texture file and exposes its top-left 256-by-256 base-pixel area as the
 * map drawable.
 */
package fabrica.assets;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class MapAssets extends TextureAsset {
    public final Drawable map = region(0, 0, 256, 256);

    public MapAssets( String textureFileName ) {
        super(textureFileName);
    }
}
