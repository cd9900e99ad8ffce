/*
 * Loads the static, terrain and character model files, the main texture with two regions cut from
 * it, and mesh data built from each model set. The character models get bones from two armature
 * components before their mesh data is made, so Assets.components must already be loaded. A
 * GdxRuntimeException anywhere becomes a DeviceException, and reloadMeshData rebuilds all three
 * mesh sets in place.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import fabrica.C;
import fabrica.DeviceException;
import fabrica.g3d.GLError;
import fabrica.g3d.MeshData;
import fabrica.g3d.ModelData;
import fabrica.g3d.animation.Armature;

/**
 * Holds the models and textures used in the 3D views in the game.
 */
public class GameAssets implements Disposable {

    public final ModelData staticModels;
    public final ModelData terrainModels;
    public final ModelData skinnedModels;
    public final Texture texture;
    public final TextureRegion lightRegion;
    public final TextureRegion shadowRegion;
    public final MeshData terrainMeshData;
    public final MeshData staticMeshData;
    public final MeshData skinnedMeshData;

    public GameAssets() {
        try {

            staticModels = new ModelData(C.directory.child("Models/Entities.jet"));
            terrainModels = new ModelData(C.directory.child("Models/Terrain.jet"));
            skinnedModels = new ModelData(C.directory.child("Models/Chars.jet"));

            texture = new Texture(C.getResolutionDependentFile("Textures.png"));
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            GLError.checkGlError("GameAssets texture load()", false);
            // Coordinates are given once and converted per resolution by region, matching the
            // resolution-dependent Textures.png loaded above.
            lightRegion = region(texture, 962, 864, 29, 29);
            shadowRegion = region(texture, 994, 864, 29, 29);

            terrainMeshData = new MeshData(terrainModels);
            GLError.checkGlError("GameAssets terrain models");

            staticMeshData = new MeshData(staticModels);
            GLError.checkGlError("GameAssets static models");

            // Load animated model data and bones
            Armature armature = Assets.components.get("Chars/Armature");
            // Both armatures take their data from skinnedModels ahead of building skinnedMeshData;
            // get throws if either path is absent.
            armature.loadModel(skinnedModels);

            Armature quadrupedArmature = Assets.components.get("Chars/Quadruped");
            quadrupedArmature.loadModel(skinnedModels);

            skinnedMeshData = new MeshData(skinnedModels);
            GLError.checkGlError("GameAssets skinned models");

        } catch (GdxRuntimeException ex) {
            throw new DeviceException("Unable to load game assets. Please try reinstalling.", ex);
        }
    }

    /**
     * Returns a region of texture after passing every coordinate and size through the current
     * resolution's scl.
     */
    protected TextureRegion region(Texture texture, int x, int y, int w, int h) {
        x = C.resolution.scl(x);
        y = C.resolution.scl(y);
        w = C.resolution.scl(w);
        h = C.resolution.scl(h);
        return new TextureRegion(texture, x, y, w, h);
    }

    public void reloadMeshData() {
        // Runs invalidate then load on each mesh set, reusing the same objects, so fields holding
        // them keep pointing at current data.
        terrainMeshData.invalidate();
        terrainMeshData.load();

        staticMeshData.invalidate();
        staticMeshData.load();

        skinnedMeshData.invalidate();
        skinnedMeshData.load();
    }

    @Override
    public void dispose() {
        // Releases the texture, then the model data, then the mesh data.
        texture.dispose();
        terrainModels.dispose();
        staticModels.dispose();
        skinnedModels.dispose();

        terrainMeshData.dispose();
        staticMeshData.dispose();
        skinnedMeshData.dispose();
    }

}
