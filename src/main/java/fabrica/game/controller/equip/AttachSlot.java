/*
 * Draws an item mesh fixed to one bone of an entity's skeleton. equip chooses the mesh from a Dna,
 * trying attachModel first and then model. Each frame, update builds the model matrix from the
 * entity's model matrix, an optional uniform scale, the bone's joint matrix in the current pose
 * and a rotation offset, then submits the slot to the renderer. If the equipped Dna carries a
 * light, update also adds that light. equipDefault clears the mesh, so update draws nothing until
 * equip succeeds again.
 */
package fabrica.game.controller.equip;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.Light;
import fabrica.assets.Assets;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.g3d.animation.Bone;
import fabrica.g3d.animation.Pose;
import fabrica.game.Layer;
import fabrica.game.LocalEntity;

public class AttachSlot extends Renderable {
    protected final Bone bone;
    // attach slots build on the modelMatrix of the parent LocalEntity
    private final LocalEntity entity;
    private final Matrix4 offset; // rotation offset applied after the bone matrix
    private Dna equippedDna;

    public AttachSlot(LocalEntity entity, Bone bone) {
        this.entity = entity;
        this.bone = bone;
        layer = Layer.HighStatic;
        // By default the offset is a -90 degree turn about the Z axis, which holds until
        // setRotationOffset replaces it.
        offset = new Matrix4();
        // set default rotation offset
        offset.rotate(new Vector3(0, 0, 1), -90);
    }

    public void setRotationOffset(float angle) {
        // The offset is reset to identity first, so the new angle replaces the old rotation
        // instead of adding to it.
        offset.idt();
        offset.rotate(new Vector3(0, 0, 1), angle);
    }

    public void equipDefault() {
        mesh = null;
        equippedDna = null;
    }

    public void equip(Dna dna) {
        // If neither attachModel nor model resolves, mesh stays null and update skips this slot
        // entirely.
        mesh = (Mesh)Assets.components.findOrReturnNull(dna.attachModel);
        if (mesh == null)
            mesh = (Mesh)Assets.components.findOrReturnNull(dna.model);
        if (mesh != null)
            equippedDna = dna;
    }

    public void update(float dt, Pose pose) {
        if (mesh != null) {
            visibilityFactor = entity.visibilityFactor;
            // update attach matrix
            spatial.position.set(entity.spatial.position);
            // Matrix4.mul multiplies on the right, so a vertex goes through the offset first, then
            // the joint, then the scale, then the entity matrix; a scale of exactly 1 skips the
            // extra scale step.
            if (equippedDna.scale != 1.0f) {
                spatial.modelMatrix.set(entity.spatial.modelMatrix)
                        .scale(equippedDna.scale, equippedDna.scale, equippedDna.scale)
                        .mul(pose.joints[bone.index].getMatrix())
                        .mul(offset);
            } else {
                spatial.modelMatrix.set(entity.spatial.modelMatrix)
                        .mul(pose.joints[bone.index].getMatrix())
                        .mul(offset);
            }
            // The inverse-transpose keeps normals perpendicular to surfaces once the bone and
            // scale transforms are applied.
            spatial.normalMatrix.set(spatial.modelMatrix).inv().transpose();

            // The light is only added when draw reports true, so a slot the renderer rejects gives
            // no light.
            if (C.game.renderer.draw(this)) {
                if (equippedDna != null) {
                    // emit light if the equipped item has one
                    Light light = equippedDna.light;
                    if (light != null) {
                        // The light sits at the entity's x/z position, not at the bone, and its
                        // range shrinks with visibility; for example, range 10 at visibilityFactor
                        // 0.5 gives 5.
                        C.context.environment.lights.add(
                                entity.spatial.position.x,
                                entity.spatial.position.z,
                                light.range * entity.visibilityFactor,
                                light.r, light.g, light.b);
                    }
                }
            }
        }
    }

    public boolean isEquipped() {
        return equippedDna != null;
    }
}
