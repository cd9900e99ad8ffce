/*
 * Base controller for entities that are driven by a ControllerClass. It copies the class's layer
 * onto the entity and plays the class's reaction effects. updateCommon is called by subclasses at
 * the end of each update. When the renderer draws the entity, it adds the entity's light, its
 * shadow, the class emitter's periodic effect and the fire effect while the entity burns. It
 * returns whether the entity was drawn.
 */
package fabrica.game.controller;

import fabrica.C;
import fabrica.api.dna.Light;
import fabrica.api.type.TemperatureType;
import fabrica.assets.Assets;
import fabrica.game.LocalEntity;
import fabrica.game.effect.Effect;

public abstract class EntityController implements Controller {

    /**
     * Seconds since the class emitter last fired; it resets to 0 on each firing, so the time left
     * over past the rate is dropped.
     */
    public float emitTimer = 0;
    public float emitFireTimer = 0;

    protected final LocalEntity entity;
    protected final ControllerClass<? extends EntityController> controllerClass;
    /**
     * Looked up lazily the first time the entity burns and then kept for this controller.
     */
    private ControllerClass fireController;
    /**
     * Smoothed copy of entity.state.attention, used to enlarge the light's range.
     */
    private float attentionRange;

    public EntityController(LocalEntity entity, ControllerClass<? extends EntityController> controllerClass) {
        this.entity = entity;
        this.controllerClass = controllerClass;
        entity.layer = controllerClass.layer;
    }

    @Override
    public void update(float dt) {

    }

    @Override
    public void react(byte reaction) {
        Effect fx = controllerClass.reactions[reaction];
        if (fx != null) {
            fx.execute(entity.spatial);
        }
    }

    public boolean updateCommon(float dt) {
        if (C.game.renderer.draw(entity)) {

            Light light = entity.dna.light;
            if (light != null) {
                float range = light.range;
                // Eases toward the attention value by a fraction dt of the remaining gap: with dt
                // 0.1, a gap of 10 shrinks to 9 this frame.
                attentionRange += (entity.state.attention - attentionRange) * dt;
                if (attentionRange > light.range) {
                    // The light radius is the larger of the DNA range and the smoothed attention.
                    range = attentionRange;
                }
                C.context.environment.lights.add(
                    entity.spatial.position.x,
                    entity.spatial.position.z,
                    entity.visibilityFactor * range * entity.color.a,
                    light.r,
                    light.g,
                    light.b
                );
            }

            if (controllerClass.shadowScale > 0 && !C.settings.lowEndMode) {
                C.context.environment.lights.addShadow(entity.spatial.position.x, entity.spatial.position.z, controllerClass.shadowScale);
            }

            if (controllerClass.emitter != null) {
                emitTimer += dt;
                if (emitTimer >= controllerClass.emitter.rate) {
                    emitTimer = 0;
                    controllerClass.emitter.execute(entity.spatial);
                }
            }

            if (entity.state.temperature == TemperatureType.Burning) {
                // On the first burning frame this only does the lookup and emits nothing; if the
                // lookup returns null, it is retried on each later frame.
                if (fireController == null) {
                    fireController = (ControllerClass) Assets.components.findOrReturnNull("Controllers/Fire");
                } else {
                    emitFireTimer += dt;
                    if (emitFireTimer >= fireController.emitter.rate) {
                        emitFireTimer = 0;
                        fireController.emitter.execute(entity.spatial);
                    }
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public int getAttackIconX() {
        return 1;
    }

    @Override
    public int getAttackIconY() {
        // Attack icon cell for entity controllers, which differs from the default (1, 1).
        return 9;
    }
}
