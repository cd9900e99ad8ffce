/*
 * Fades a roof out while the player stands near it and back in when they leave, so the player
 * stays visible underneath. Light, shadow and emitter work from updateCommon is skipped once the
 * roof is fully transparent.
 */
package fabrica.game.controller;

import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.game.LocalEntity;

public class RoofController extends EntityController {

    /**
     * Scratch vector shared by all roof controllers, which avoids an allocation on each update.
     */
    static Vector3 v3 = new Vector3();
    private final RoofControllerClass roofClass;

    public RoofController(LocalEntity entity, RoofControllerClass controllerClass) {
        super(entity, controllerClass);
        this.roofClass = controllerClass;
    }

    @Override
    public void update(float dt) {

        // The point measured is offset 2 units in x and z from the player, at the roof's own
        // height, so only horizontal distance counts.
        v3.x = C.context.player.spatial.position.x + 2;
        v3.y = entity.spatial.position.y;
        v3.z = C.context.player.spatial.position.z + 2;
        float dst2 = v3.dst2(entity.spatial.position);
        // The threshold is compared with a squared distance: with distance 100 and boundsX 2, b is
        // 108, so the roof fades when the offset point is within about 10.4 units.
        float b = roofClass.distance + entity.dna.boundsX * entity.dna.boundsX * 2;
        if (dst2 < b) {
            if (entity.color.a > 0) {
                // Fades out at 2 per second (0.5 s to transparent) and back in at 1 per second.
                entity.color.a -= dt * 2f;
                if (entity.color.a < 0) {
                    entity.color.a = 0;
                }
            }
        } else {
            if (entity.color.a < 1) {
                entity.color.a += dt;
                if (entity.color.a > 1) {
                    entity.color.a = 1;
                }
            }
        }

        if (entity.color.a > 0) {
            updateCommon(dt);
        }
    }

}
