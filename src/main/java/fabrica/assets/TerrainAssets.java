/*
 * Loads the five terrain textures for one numbered tile set, e.g. tileSet 2 reads
 * TileSet2/Terrain1.jpg through Terrain4.jpg and TileSet2/Water.png through the
 * resolution-dependent path. Each texture repeats in both directions with linear filtering, so
 * texture coordinates beyond 0 to 1 tile the image. The object owns these textures until dispose()
 * is called.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;

import fabrica.C;

public class TerrainAssets {

    /**
     * Stored as given; the folder name uses its decimal value.
     */
    public final byte tileSet;

    public final Texture
            texture1, texture2, texture3, texture4, water;

    public TerrainAssets(byte tileSet) {
        this.tileSet = tileSet;

        String prefix = "TileSet" + tileSet;
        texture1 = new Texture(C.getResolutionDependentFile(prefix + "/Terrain1.jpg"));

        texture1.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        texture1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        texture2 = new Texture(C.getResolutionDependentFile(prefix + "/Terrain2.jpg"));

        texture2.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        texture2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        texture3 = new Texture(C.getResolutionDependentFile(prefix + "/Terrain3.jpg"));

        texture3.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        texture3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        texture4 = new Texture(C.getResolutionDependentFile(prefix + "/Terrain4.jpg"));

        texture4.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        texture4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        water = new Texture(C.getResolutionDependentFile(prefix + "/Water.png"));
        water.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        water.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Releases all five textures; the fields stay non-null but refer to disposed textures
     * afterwards.
     */
    public void dispose() {
        texture1.dispose();
        texture2.dispose();
        texture3.dispose();
        texture4.dispose();
        water.dispose();
    }
}
