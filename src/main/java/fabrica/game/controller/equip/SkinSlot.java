/*
 * Base for worn meshes that share the entity's own transform and skinning, so the slot needs no
 * matrix work of its own. Each subclass names its default mesh from the entity state, and the
 * constructor resolves that name once. equip switches to a Dna's wearModel and falls back to the
 * default mesh when the lookup fails. update draws the mesh, adds the item's light and fires the
 * controller's emitter at its rate. The gender decides whether a female mesh variant is tried
 * first.
 */
package fabrica.game.controller.equip;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.Light;
import fabrica.api.message.EntityState;
import fabrica.api.type.GenderType;
import fabrica.assets.Assets;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.game.LocalEntity;
import fabrica.game.controller.ControllerClass;
import fabrica.utils.Log;

public abstract class SkinSlot extends Renderable {
    // skin slots use the spatial of the parent LocalEntity
    protected byte gender;
    private final Mesh defaultModel;
    private ControllerClass controllerClass;
    private final LocalEntity entity;
    private Dna equippedDna;
    private float emitTimer;

    public SkinSlot(LocalEntity entity, byte gender) {
        this.entity = entity;
        this.gender = gender;
        // This calls the subclass override before the subclass constructor body has run, so
        // overrides must rely only on the state passed in.
        this.defaultModel = findMeshFromName(findModelNameFromState(entity.state));
        this.layer = entity.layer;
        // The entity's own vector and matrix objects are shared, not copied, so the slot follows
        // the entity without any per-frame update.
        this.spatial.position = entity.spatial.position;
        this.spatial.modelMatrix = entity.spatial.modelMatrix;
        this.spatial.normalMatrix = entity.spatial.normalMatrix;
    }

    private Mesh findMeshFromName(String meshName) {
        Mesh mesh = null;
        if (meshName != null) {
            // For Female a "Fem" variant is tried first, so "Shirt" looks up "ShirtFem" and
            // falls back to "Shirt".
            if (gender == GenderType.Female) {
                mesh = (Mesh)Assets.components.findOrReturnNull(meshName + "Fem"); // try to find female mesh
                if (mesh == null)
                    mesh = (Mesh)Assets.components.findOrReturnNull(meshName); // else return default mesh
            } else {
                mesh = (Mesh)Assets.components.findOrReturnNull(meshName);
            }
        }
        return mesh;
    }

    public void equipDefault() {
        mesh = defaultModel;
        equippedDna = null;
        controllerClass = null;
    }

    public void equip(Dna dna) {
        this.mesh = findMeshFromName(dna.wearModel);
        if (mesh != null) {
            equippedDna = dna;
            // controller class is optional
            controllerClass = (ControllerClass)Assets.components.findOrReturnNull("Controllers/" + dna.controller);
        } else {
            Log.e(entity + " " + dna + " wearModel " + dna.wearModel + " not found");
            // Only the mesh falls back to the default here; equippedDna and controllerClass keep
            // whatever they held before.
            mesh = defaultModel;
        }
    }

    protected abstract String findModelNameFromState(EntityState state);

    public void update(float dt) {
        if (mesh != null) {
            // The entity's skin is copied every frame so the worn mesh deforms with the entity's
            // current bones.
            this.skin = entity.skin;
            this.visibilityFactor = entity.visibilityFactor;
            if (C.game.renderer.draw(this)) {
                if (equippedDna != null) {
                    // check if emitter and handle emitter effect
                    Light light = equippedDna.light;
                    if (light != null) {
                        C.context.environment.lights.add(
                                entity.spatial.position.x,
                                entity.spatial.position.z,
                                light.range * entity.visibilityFactor,
                                light.r, light.g, light.b);
                    }

                    // clothes emitter
                    if (controllerClass != null && controllerClass.emitter != null) {
                        // The timer only advances while the slot is drawn, and any overshoot is
                        // dropped on reset; with rate 0.5 and dt 0.2, it fires on the third frame
                        // (0.6) and restarts at 0.
                        emitTimer += dt;
                        if (emitTimer >= controllerClass.emitter.rate) {
                            emitTimer = 0;
                            controllerClass.emitter.execute(entity.spatial);
                        }
                    }
                }
            }
        }
    }
}
