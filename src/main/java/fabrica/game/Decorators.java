/*
 * Builds one static renderable per terrain entity, copying its position, rotation quaternion,
 * scale and bounds, then picking a mesh and a draw layer. items matches terrainEntities in length
 * and order, and the entity's collider flag is carried over as collide.
 */
package fabrica.game;

import fabrica.api.world.TerrainEntity;
import fabrica.assets.Assets;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.utils.Log;

public class Decorators {
    public Renderable[] items;

    public Decorators(Terrain terrain) {
        // A factor of 1 leaves every copied value unchanged.
        float scale = 1.0f;
        items = new Renderable[terrain.terrainEntities.length];
        for (int i = 0; i < items.length; i++) {
            TerrainEntity te = terrain.terrainEntities[i];
            Renderable renderable = new Renderable();

            renderable.spatial.position.x = te.x * scale;
            renderable.spatial.position.y = te.y * scale;
            renderable.spatial.position.z = te.z * scale;

            renderable.spatial.rotation.set(te.rx, te.ry, te.rz, te.rw);

            renderable.spatial.scale.x = te.sx * scale;
            renderable.spatial.scale.y = te.sy * scale;
            renderable.spatial.scale.z = te.sz * scale;

            renderable.spatial.bounds.x = te.w * scale;
            renderable.spatial.bounds.y = te.h * scale;
            renderable.spatial.bounds.z = te.d * scale;

            // Must follow the spatial fields so the model matrix is built from them.
            renderable.spatial.updateModelMatrix();

            // Looks under Terrain/ first. On a miss it uses Entities/, or Entities/Shadow if that
            // is also absent, and forces the LowStatic layer.
            renderable.mesh = (Mesh) Assets.components.findOrReturnNull("Terrain/" + te.mesh);
            if (renderable.mesh == null) {
                renderable.mesh = (Mesh) Assets.components.get("Entities/" + te.mesh, "Entities/Shadow");
                //TODO: remove some day all meshes into Entities/
                renderable.layer = Layer.LowStatic;
                Log.e("Decorator: " + te.mesh + " not found in Terrain meshes, using Entities/" + te.mesh);
            } else if (te.layer >= Layer.Count) {
                //Do not allow higher layers
                Log.e("Warning: " + te.mesh + " layer is wrong: " + te.layer);
                renderable.layer = Layer.LowDecorator;
            } else {
                renderable.layer = te.layer;
            }

            renderable.collide = te.collider;
            items[i] = renderable;
        }
    }
}
