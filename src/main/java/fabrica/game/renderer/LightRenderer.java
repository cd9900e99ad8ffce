/*
 * Renders the light map into an offscreen square frame buffer. render clears it to the map's
 * ambient color, adds each light as a glow sprite, then darkens the result with shadow sprites,
 * all placed relative to a given world origin. The frame buffer field is public, while the sprite
 * batch is used only inside render.
 */
package fabrica.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.game.light.Light;
import fabrica.game.light.LightMap;
import fabrica.utils.Log;

public class LightRenderer implements Disposable {

    public final FrameBuffer frameBuffer;
    private final SpriteBatch batch;

    public LightRenderer() {
        this.frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, LightMap.SIZE, LightMap.SIZE, false);
        this.batch = new SpriteBatch();
        // The batch maps one unit to one frame buffer pixel, with (0,0) at one corner and
        // LightMap.SIZE at the far edges.
        this.batch.getProjectionMatrix().setToOrtho2D(0, 0, LightMap.SIZE, LightMap.SIZE);
    }

    protected TextureRegion region(Texture texture, int x, int y, int w, int h) {
        x = C.resolution.scl(x);
        y = C.resolution.scl(y);
        w = C.resolution.scl(w);
        h = C.resolution.scl(h);
        return new TextureRegion(texture, x, y, w, h);
    }

    public void render(LightMap lights, float originX, float originY) {
        Color ambientColor = lights.ambientColor;

        this.frameBuffer.begin();
        GL20 gl = Gdx.graphics.getGL20();
        gl.glClearColor(ambientColor.r, ambientColor.g, ambientColor.b, 1f);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        batch.enableBlending();
        // Additive blending makes overlapping lights sum their colors on top of the ambient clear
        // color.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

        //draw lights
        for (int index = 0; index < lights.lightCount; index++) {
            Light light = lights.lights[index];
            // Size and center come from world offsets scaled by lights.scale and shifted to the
            // middle. With scale 8, a light 2 units right of originX lands 16 pixels right of
            // HALF_SIZE, and range 3 gives a 24-pixel square drawn starting 12 pixels left of and
            // below its center.
            float range = light.range * lights.scale;
            float hr = range / 2f;
            batch.setColor(light.r, light.g, light.b, 1f);
            float tx = LightMap.HALF_SIZE + ((light.x - originX) * lights.scale);
            float ty = LightMap.HALF_SIZE + ((light.y - originY) * lights.scale);
            batch.draw(Assets.game.lightRegion, tx - hr, ty - hr, range, range);
        }

        //draw shadows
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.setColor(ambientColor.r, ambientColor.g, ambientColor.b, 0.85f);
        for (int index = 0; index < lights.shadowCount; index++) {
            Light light = lights.shadows[index];
            float range = light.range * lights.scale;
            float hr = range / 2f;
            float tx = LightMap.HALF_SIZE + ((light.x - originX) * lights.scale);
            float ty = LightMap.HALF_SIZE + ((light.y - originY) * lights.scale);
            batch.draw(Assets.game.shadowRegion, tx - hr, ty - hr, range, range);
        }

        batch.end();
        this.frameBuffer.end();
    }

    @Override
    public void dispose() {
        // Each dispose sits in its own try block, so an IllegalStateException from the batch still
        // lets the frame buffer be disposed.
        try {
            batch.dispose();
        } catch (IllegalStateException e) {
            Log.e("LightRenderer spriteBatch already disposed");
        }
        try {
            frameBuffer.dispose();
        } catch (IllegalStateException e) {
            Log.e("LightRenderer frameBuffer already disposed");
        }
    }

}
