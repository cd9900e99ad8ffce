/*
 * Drives skeletal animation for a creature entity. Each update first turns pending reactions,
 * hits, attack cooldown and movement into a target state. Reaction-driven states override the
 * locomotion choice until their animation finishes a cycle. When the state changes, it picks a
 * ControllerState (the attacking controller's state for Attack), chooses a clip and fires its
 * entry effect. animate then steps through the clip's frames, blending between two poses into the
 * entity's skin. react records the reaction for the next update, so the order is react, then
 * update, then animate inside update.
 */
package fabrica.game.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import fabrica.C;
import fabrica.api.action.Reaction;
import fabrica.g3d.animation.Animation;
import fabrica.g3d.animation.Armature;
import fabrica.g3d.animation.Pose;
import fabrica.g3d.animation.Skin;
import fabrica.game.LocalEntity;
import fabrica.utils.Log;

public class QuadrupedController extends EntityController {

    private final QuadrupedControllerClass controllerClass;
    private final Armature armature;
    /**
     * startPose and endPose bracket the current frame transition, and pose holds the blended
     * result written into the skin; all three belong to this controller, while the armature is
     * shared.
     */
    private final Pose startPose;
    private final Pose endPose;
    public final Pose pose;
    /**
     * The integer frame last processed; -1 makes the first animate call treat frame 0 as a change.
     */
    private int lastFrame;
    private Animation animation;
    /**
     * Position in frames within the current clip; the integer part is the frame and the fraction
     * is the blend weight.
     */
    private float time;
    private byte currentStateId;
    private byte lastReaction;
    /**
     * State forced by a reaction or hit. While above 0 it overrides the computed state, until the
     * clip wraps or the state is missing.
     */
    private byte nextReactionStateId;
    /**
     * Seconds left before the next attack decision; above 0 means an attack is in progress.
     */
    private float attackTime;
    private ControllerState controllerState;
    private boolean animating;
    /**
     * Set after the first frame transition, so a still state only computes its held pose when
     * nothing has animated yet.
     */
    private boolean hasAnimatedPreviously;

    public QuadrupedController(LocalEntity entity, QuadrupedControllerClass controllerClass) {
        super(entity, controllerClass);
        this.controllerClass = controllerClass;
        this.armature = controllerClass.armature;
        this.startPose = armature.createPose();
        this.endPose = armature.createPose();
        this.pose = armature.createPose();

        lastFrame = -1;
        currentStateId = ControllerState.None;
        controllerState = null;
        animating = true;
        hasAnimatedPreviously = false;
    }

    @Override
    public void update(float dt) {

        // map reaction codes to controller states
        if (entity.reactionState == Reaction.Spawn) {
            // Spawn has the highest priority and discards any pending hit.
            nextReactionStateId = ControllerState.Spawn;
            entity.hit = false;
        } else if (entity.panicTimer > 0 && entity.isMoving()) {
            nextReactionStateId = ControllerState.Panic;
        } else if (lastReaction > 0) {
            if (lastReaction == Reaction.Craft ||
                lastReaction == Reaction.Rotate ||
                lastReaction == Reaction.Switch ||
                lastReaction == Reaction.Equip ||
                lastReaction == Reaction.Open ||
                lastReaction == Reaction.Use) {

                nextReactionStateId = ControllerState.Use;

            } else if (lastReaction == Reaction.Fix) {
                nextReactionStateId = ControllerState.Fix;
            } else if (lastReaction == Reaction.Transfer) {
                nextReactionStateId = ControllerState.Pick;
            } else if (lastReaction == Reaction.Consume) {
                nextReactionStateId = ControllerState.Consume;
            } else if (lastReaction == Reaction.Throw) {
                nextReactionStateId = ControllerState.Attack;
            }

            // Cleared even when the reaction maps to no state, so each reaction is looked at once.
            lastReaction = 0;
        }

        byte nextStateId = currentStateId;

        float stateSpeed = 0;

        if (entity.hit && entity.target != null) {
            // On a hit while the entity has a target, there is a 50% chance to play only the Hit
            // effect and keep attacking rather than switching to the Hit state.
            if (MathUtils.randomBoolean()) {
                entity.hit = false;

                ControllerState cs = controllerClass.states[ControllerState.Hit];
                if (cs != null) {
                    if (cs.effect != null) {
                        cs.effect.execute(entity.spatial);
                    }
                }
            }
        }

        if (entity.hit) {
            if (C.settings.vibrateEnabled) {
                if (entity == C.context.player) {
                    Gdx.input.vibrate(100);
                }
            }
            entity.hit = false;
            nextStateId = ControllerState.Hit;
            // Latching Hit as a reaction state keeps the hit animation playing until it completes,
            // even if attack or movement would choose another state.
            nextReactionStateId = nextStateId;
        } else if (attackTime > 0) {
            attackTime -= dt;
            if (attackTime <= 0) {
                // When the cooldown expires, the target is checked again; a remaining target
                // enters Attack again, and because that is a state change it restarts the clip and
                // hits the target again.
                entity.recheckTarget();
                if (entity.target == null) {
                    nextStateId = ControllerState.Stand;
                } else {
                    nextStateId = ControllerState.Attack;
                }
            } else {
                // After a looping clip wraps, the current state is None; during the cooldown the
                // entity then stands rather than starting the attack over.
                if (currentStateId == ControllerState.None) {
                    nextStateId = ControllerState.Stand;
                } else if (entity.target == null) {
                    nextStateId = ControllerState.Stand;
                    attackTime = 0;
                }
            }
        } else if (entity.target != null) {
            // A new target starts a cooldown of the attacking DNA's rate and enters Attack at
            // once.
            attackTime = entity.attackingDna.rate;
            nextStateId = ControllerState.Attack;
        } else if (entity.isMoving()) {
            nextStateId = ControllerState.Run;
            // Movement speed is added to the clip's rate, so faster entities run their legs
            // faster.
            stateSpeed = entity.speed;
        } else {
            nextStateId = ControllerState.Stand;
        }

        if (nextReactionStateId > 0) {
            nextStateId = nextReactionStateId;
        }

        // True only before any state has ever been entered.
        boolean firstFrame = controllerState == null;

        if (currentStateId != nextStateId) {
            time = 0;
            lastFrame = -1;
            currentStateId = nextStateId;

            // Attack animations come from the attacking controller's states when there is one,
            // falling back to this class's Attack state when that table lacks it.
            if (currentStateId == ControllerState.Attack) {
                if (entity.attackingController != null) {
                    controllerState = entity.attackingController.states[currentStateId];
                    if (controllerState == null) {
                        if (Log.verbose) Log.e(entity + " attacking controller state not found: " + currentStateId + " in " + entity.attackingController);
                        controllerState = controllerClass.states[currentStateId];
                    }
                } else {
                    controllerState = controllerClass.states[currentStateId];
                }

                if (entity.target != null) {
                    // Entering Attack marks the target as hit, and the target's own controller
                    // plays its hit response on its next update.
                    entity.target.hit = true;
                }
            } else {
                controllerState = controllerClass.states[currentStateId];
            }

            if (controllerState == null) {
                animating = false;
                // Dropping the reaction override stops a missing state from being retried on every
                // frame.
                nextReactionStateId = 0;
                if (Log.verbose) Log.e("State not found: " + currentStateId + " in " + controllerClass);
            } else {
                animation = controllerState.animation(armature, entity.swiming, false);
                animating = animation != null;

                // On the very first state, the pose starts from frame 0 so the first blend has a
                // real start pose.
                if (animating && firstFrame) {
                    armature.computePose(animation.poses[0], pose);
                }

                // Entry effects fire once for each state change, not once per frame or per loop.
                if (controllerState.effect != null) {
                    controllerState.effect.execute(entity.spatial);
                }
            }
        }

        if (animating) {
            animate(dt, stateSpeed);
        }

        updateCommon(dt);
    }

    private void animate(float dt, float stateSpeed) {

        if (entity.skin == null) {
            entity.skin = new Skin();
        }

        // Example: a rate of 10 with no movement speed and dt 0.05 advances time by 0.5, so time
        // 2.5 means frame 2 blended halfway toward frame 3.
        time += (controllerState.speed + stateSpeed) * dt;
        int frame = (int) time;
        float decpart = time - frame;
        boolean frameChanged = false;

        // A still state shows the clip's last frame and stops animating.
        if (controllerState.still) {
            animating = false;

            if (!hasAnimatedPreviously) {
                armature.computePose(animation.poses[animation.frames - 1], pose);
                armature.computeSkin(pose, entity.skin);
            }

        } else {

            if (frame != lastFrame) {
                frameChanged = true;
                lastFrame = frame;
                // The modulo detects the end of the clip: with 8 frames, frame 7 gives 0 and
                // counts as a wrap.
                int nextFrameIndex = (frame + 1) % animation.frames;

                if (nextFrameIndex == 0) {

                    // A reaction-driven state ends after one full cycle of its clip.
                    nextReactionStateId = 0;

                    if (controllerState.loop) {
                        time = 1 - decpart;
                        nextFrameIndex = 1;
                        // Resetting to None makes the next update treat the state as new, which
                        // re-picks the clip and replays its entry effect.
                        currentStateId = ControllerState.None;
                        entity.reactionState = 0;

                        // A new clip is only chosen here when the state has several, so a random
                        // idle can change on each loop.
                        if (controllerState.animations.length > 1) {
                            animation = controllerState.animation(armature, entity.swiming, false);
                            if (animation == null) {
                                entity.reactionState = 0;
                                animating = false;
                                return;
                            }
                        }

                    } else {
                        animating = false;
                        entity.reactionState = 0;
                        return;
                    }
                }

                // Guards against a clip whose frame count exceeds its stored poses.
                if (nextFrameIndex >= animation.poses.length) {
                    nextFrameIndex = 0;
                }
                // Starting from the displayed pose, not the previous key pose, keeps the blend
                // continuous when a state changes mid-transition.
                startPose.copyFrom(pose);
                armature.computePose(animation.poses[nextFrameIndex], endPose);

                if (animating && currentStateId == ControllerState.Run) {
                    // Footstep surface effects fire twice per run cycle: with 8 frames, on frames
                    // 0 and 4.
                    if (frame == 0 || frame == animation.frames / 2) {
                        controllerClass.emitSurfaceEffect(entity, entity.surface);
                    }
                }

                hasAnimatedPreviously = true;
            }

            // In low-end mode or when barely visible, the skin is updated only on frame changes
            // and snaps to the key pose instead of blending on every update.
            if (C.settings.lowEndMode || entity.visibilityFactor < 0.2f) {
                if (frameChanged) {
                    pose.copyFrom(endPose);
                    armature.computeSkin(pose, entity.skin);
                }
            } else {
                armature.interpolate(startPose, endPose, decpart, pose);
                armature.computeSkin(pose, entity.skin);
            }

        }
    }

    @Override
    public void react(byte reaction) {
        // Stored for the next update to turn into a state; the base class plays the reaction's
        // effect right away.
        lastReaction = reaction;
        super.react(reaction);
    }
}
