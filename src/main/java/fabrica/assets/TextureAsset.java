/*
 * Base for sheet-backed assets: loads one resolution-specific texture with linear filtering and
 * offers helpers that turn base-pixel rectangles into scaled drawables. Subclass initializers can
 * call region() or nine() because this constructor has already set the texture by then.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;

public abstract class TextureAsset implements Disposable {
    public final Texture texture;

    public TextureAsset(String textureFileName) {
        texture = new Texture(C.getResolutionDependentFile(textureFileName));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Each coordinate and size goes through C.resolution.scl, so subclasses pass the same base
     * numbers whichever resolution's file was loaded.
     */
    protected TextureRegionDrawable region(int x, int y, int w, int h) {

        x = C.resolution.scl(x);
        y = C.resolution.scl(y);
        w = C.resolution.scl(w);
        h = C.resolution.scl(h);

        return new TextureRegionDrawable(new TextureRegion(texture, x, y, w, h));
    }

    protected NinePatchDrawable nine(int x, int y, int w, int h, int border) {

        x = C.resolution.scl(x);
        y = C.resolution.scl(y);
        w = C.resolution.scl(w);
        h = C.resolution.scl(h);
        // The border is scaled too, keeping the unstretched edges proportional; the same width is
        // used for left, right, top and bottom.
        border = C.resolution.scl(border);

        final TextureRegion textureRegion = new TextureRegion(texture, x, y, w, h);
        NinePatch ninePatch = new NinePatch(textureRegion, border, border, border, border);
        return new NinePatchDrawable(ninePatch);
    }

    /**
     * Frees the shared texture, after which every region and nine-patch made from this object
     * refers to a disposed texture.
     */
    @Override
    public void dispose() {
        texture.dispose();
    }
}
