/*
 * Controller for entities that do not animate. It plays the effects of reactions and hits, and
 * fires its Attack effect at a target once per attack-rate interval.
 */
package fabrica.game.controller;

import fabrica.game.LocalEntity;

public class StaticController extends EntityController {

    /**
     * Starts at 0, so the first attack fires on the first update that has a target. It only counts
     * down while there is a target.
     */
    private float attackTime;

    public StaticController(LocalEntity entity, StaticControllerClass controllerClass) {
        super(entity, controllerClass);
    }

    @Override
    public void update(float dt) {

        // A pending reaction is handled and cleared first; a hit on the same update waits for the
        // next one.
        if (entity.reactionState > 0) {
            react(entity.reactionState);
            entity.reactionState = 0;
        } else if (entity.hit) {
            entity.hit = false;
            ControllerState cs = controllerClass.states[ControllerState.Hit];
            if (cs != null && cs.effect != null) {
                cs.effect.execute(entity.spatial);
            }
        }

        if (entity.target != null) {
            if (attackTime <= 0) {
                attackTime = entity.attackingDna.rate;
                ControllerState cs = controllerClass.states[ControllerState.Attack];
                if (cs != null && cs.effect != null) {
                    // Unlike the other effects, the attack effect gets both the entity's and the
                    // target's spatial.
                    cs.effect.execute(entity.spatial, entity.target.spatial);
                }
            } else {
                attackTime -= dt;
            }
        }

        updateCommon(dt);
    }

}
