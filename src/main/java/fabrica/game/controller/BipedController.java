/*
 * Drives a two-legged entity's skeletal animation and equipment each frame. update turns the last
 * reaction, hits, a pending attack and movement into a controller state id, with a queued reaction
 * state taking precedence. On a change of state it looks up that state's animation and plays its
 * effect. animate advances time through the animation's poses, blending the pose from the last
 * frame change toward the next frame. When the entity reports an equipment change, the six slots
 * are reset and refilled from the equipped DNAs, and a heavy held item switches to carrying
 * animations.
 */
package fabrica.game.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import fabrica.C;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EquipState;
import fabrica.api.type.EquipSlot;
import fabrica.api.type.GenderType;
import fabrica.g2d.Resolution;
import fabrica.g3d.animation.Animation;
import fabrica.g3d.animation.Armature;
import fabrica.g3d.animation.Pose;
import fabrica.g3d.animation.Skin;
import fabrica.game.LocalEntity;
import fabrica.game.controller.equip.AttachSlot;
import fabrica.game.controller.equip.BackpackSlot;
import fabrica.game.controller.equip.BodySlot;
import fabrica.game.controller.equip.HeadSlot;
import fabrica.game.controller.equip.LegsSlot;
import fabrica.utils.Log;

public class BipedController extends EntityController {
	/**
	 * Item weight at or above which holding it in either hand switches to carrying animations; a
	 * weight of exactly 50 counts.
	 */
	private static final short CARRY_WEIGHT = 50;

	// Properties:
	private final BipedControllerClass controllerClass;
	private final Armature armature;
	/**
	 * Pose at the last frame change, blended toward endPose into pose, which feeds skinning and
	 * the hand attachments.
	 */
	private final Pose startPose;
	private final Pose endPose;
	public final Pose pose;

	private Animation animation;
	/**
	 * Fractional frame position; its integer part is the current frame.
	 */
	private float time;
	/**
	 * Reaction state that overrides the chosen state until the animation wraps to frame 0 or a
	 * state lookup fails; 0 means none.
	 */
	private byte nextReactionStateId;
	private byte lastReaction;
	/**
	 * Seconds left before a started attack counts as begun; while it is positive, update holds
	 * movement or the attack state instead of starting a new attack.
	 */
	private float attackTime;
	/**
	 * -1 makes the next animate call treat its frame as changed.
	 */
	private int lastFrame;
	private byte currentStateId;
	private ControllerState controllerState;
	private boolean animating;
	private boolean hasAnimatedPreviously;
	private boolean isCarrying;

	/**
	 * Last known swimming flag, compared on each update so that a change forces a state reselect.
	 */
	boolean wasSwimming;

	/**
	 * Desktop resolution blends on every update, regardless of low-end mode or visibility.
	 */
	private final boolean alwaysInterpolateFrames;

	public HeadSlot equipHead;
	public BodySlot equipBody;
	public LegsSlot equipLegs;
	public BackpackSlot equipBackpack;
	public AttachSlot equipHandLeft;
	public AttachSlot equipHandRight;

	public BipedController(LocalEntity entity, BipedControllerClass controllerClass) {
		super(entity, controllerClass);

		this.controllerClass = controllerClass;

		armature = controllerClass.armature;
		startPose = armature.createPose();
		endPose = armature.createPose();
		pose = armature.createPose();

		lastFrame = -1;
		currentStateId = ControllerState.None;
		controllerState = null;
		animating = true;
		hasAnimatedPreviously = false;

		alwaysInterpolateFrames = C.resolution == Resolution.Desktop;

		// Head and backpack always use male meshes, while body and legs follow the class gender.
		equipHead = new HeadSlot(entity, GenderType.Male);
		equipBody = new BodySlot(entity, controllerClass.gender);
		equipLegs = new LegsSlot(entity, controllerClass.gender);
		equipBackpack = new BackpackSlot(entity, GenderType.Male);
		equipHandLeft = new AttachSlot(entity, armature.boneMap.get("bone-hand.l"));
		equipHandRight = new AttachSlot(entity, armature.boneMap.get("bone-hand.r"));
	}

	@Override
	public void update(float dt) {
		// Handle surface changed:
		if (wasSwimming != entity.swiming) {
			wasSwimming = entity.swiming;
			// None never equals a real next state, so the state and its swimming or land animation
			// are picked again.
			currentStateId = ControllerState.None;
		}

		// Find next reaction:
		byte reaction = lastReaction;
		// The reaction is copied before lastReaction is cleared, so the critical-hit check below
		// still sees this update's reaction.
		if (entity.reactionState == Reaction.Spawn) {
			nextReactionStateId = ControllerState.Spawn;
			entity.hit = false;
		} else if (entity.panicTimer > 0f && entity.isMoving()) {
			// Panic:
			nextReactionStateId = ControllerState.Panic;
		} else if (lastReaction > 0) {
			// Map the last reaction to a reaction state:
			if (lastReaction == Reaction.Craft || lastReaction == Reaction.Rotate
					|| lastReaction == Reaction.Switch || lastReaction == Reaction.Equip
					|| lastReaction == Reaction.Open || lastReaction == Reaction.Use) {
				nextReactionStateId = ControllerState.Use;
			} else if (lastReaction == Reaction.Fix) {
				nextReactionStateId = ControllerState.Fix;
			} else if (lastReaction == Reaction.Transfer) {
				nextReactionStateId = ControllerState.Pick;
			} else if (lastReaction == Reaction.Consume || lastReaction == Reaction.Heal) {
				nextReactionStateId = ControllerState.Consume;
			} else if (lastReaction == Reaction.Throw) {
				nextReactionStateId = ControllerState.Attack;
			} else if (lastReaction == Reaction.CriticalHit) {
				// CriticalHit selects no reaction state and queues a hit instead.
				entity.hit = true;
			}

			// Each reaction is consumed once; nextReactionStateId carries its state until the
			// animation ends.
			lastReaction = 0;
		}

		// Find current state:
		float stateSpeed = 0f;

		// A critical hit always skips this, so it reaches the Hit state; other hits with a target
		// take this branch half the time.
		if (entity.hit && entity.target != null && reaction != Reaction.CriticalHit && MathUtils.randomBoolean()) {
			// Randomly play the hit effect without switching to the hit state:
			entity.hit = false;
			ControllerState hitState = controllerClass.states[ControllerState.Hit];

			if (hitState != null && hitState.effect != null) {
				hitState.effect.execute(entity.spatial);
			}
		}

		byte nextStateId;

		if (entity.hit) {
			// Hit:
			if (C.settings.vibrateEnabled && entity == C.context.player) {
				Gdx.input.vibrate(100);
			}

			entity.hit = false;
			// Hit also becomes the reaction state, so it is not replaced before its animation
			// finishes.
			nextStateId = nextReactionStateId = ControllerState.Hit;
		} else if (attackTime > 0f) {
			// Attack (wait for attack animation to start):
			attackTime -= dt;

			if (attackTime <= 0f) {
				// Attack animation started:
				entity.recheckTarget();

				if (entity.target == null) {
					// Stay idle, target left this area:
					nextStateId = ControllerState.Stand;
				} else {
					// Keep attack state to disable movement:
					nextStateId = ControllerState.Attack;
					// While this flag is set, the branch below keeps the current state on each
					// update until the animation wraps and clears the flag.
					entity.lookingAtTarget = true;
				}
			} else if (!entity.lookingAtTarget) {
				if (entity.isMoving()) {
					// Keep moving and rotating towards target:
					if (entity.state.energy > 0f) {
						nextStateId = ControllerState.Run;
					} else {
						nextStateId = ControllerState.Walk;
					}

					stateSpeed = entity.speed;
				} else {
					// Stay idle:
					nextStateId = ControllerState.Stand;
				}
			} else if (entity.target == null) {
				// Target changed/left this area:
				nextStateId = ControllerState.Stand;
				// Clearing the timer ends the attack wait, so a later target starts a fresh
				// attack.
				attackTime = 0f;
			} else {
				// Keep current state:
				nextStateId = currentStateId;
			}
		} else if (entity.target != null) {
			// Start attack:
			attackTime = entity.attackingDna.rate;
			// Extra playback speed for this update only; a rate of 0.5 gives 20 / 0.5 = 40 added
			// to the state's speed.
			stateSpeed = 20f / attackTime;
			nextStateId = ControllerState.Attack;
		} else if (entity.isMoving()) {
			// Keep moving:
			if (entity.state.energy > 0f) {
				nextStateId = ControllerState.Run;
			} else {
				nextStateId = ControllerState.Walk;
			}

			stateSpeed = entity.speed;
		} else {
			// Stay idle:
			nextStateId = ControllerState.Stand;
		}

		if (nextReactionStateId > 0) {
			// Override next state with reaction:
			nextStateId = nextReactionStateId;
		}

		// True while no controller state is set, at start or after a failed lookup; in that case
		// the first pose is computed at once.
		boolean firstFrame = controllerState == null;

		if (currentStateId != nextStateId) {
			// Transition to new state:
			time = 0f;
			// With time 0 and lastFrame -1, animate treats frame 0 as a change and loads the next
			// pose.
			lastFrame = -1;
			currentStateId = nextStateId;

			if (currentStateId == ControllerState.Attack) {
				// The attack animation comes from the attacking controller when one is set, and
				// falls back to this class's own Attack state.
				if (entity.attackingController != null) {
					// Use attacking system controller animation:
					controllerState = entity.attackingController.states[currentStateId];

					if (controllerState == null) {
						if (Log.verbose) {
							Log.e(entity + " attacking controller state not found: " + currentStateId + " in " + entity.attackingController);
						}

						controllerState = controllerClass.states[currentStateId];
					}
				} else {
					controllerState = controllerClass.states[currentStateId];
				}

				if (entity.target != null) {
					// The target is marked hit once per entry into the attack state.
					entity.target.hit = true;
				}
			} else {
				controllerState = controllerClass.states[currentStateId];
			}

			if (controllerState == null) {
				animating = false;
				// Dropping the queued reaction lets the next update fall back to the state chosen
				// from hits, attacks and movement.
				nextReactionStateId = 0;

				if (Log.verbose) {
					Log.e("State not found: " + currentStateId + " in " + controllerClass);
				}
			} else {
				animation = controllerState.animation(armature, entity.swiming, isCarrying);
				animating = animation != null;

				if (animating && firstFrame) {
					// Render the first frame immediately:
					armature.computePose(animation.poses[0], pose);
				}

				if (controllerState.effect != null) {
					// During an attack the effect runs from the right hand slot (the left if the
					// right is null) toward the target, and is skipped without a target; other
					// states play it on the body.
					if (currentStateId == ControllerState.Attack && (equipHandRight != null || equipHandLeft != null)) {
						if (entity.target != null) {
							// Weapon effect - target the enemy
							if (equipHandRight != null) {
								controllerState.effect.execute(equipHandRight.spatial, entity.target.spatial);
							} else {
								controllerState.effect.execute(equipHandLeft.spatial, entity.target.spatial);
							}
						}
					} else {
						// Body effect:
						controllerState.effect.execute(entity.spatial);
					}
				}
			}
		}

		if (super.updateCommon(dt)) {
			if (animating) {
				animate(dt, stateSpeed);
			}

			// Update equip state:
			if (entity.equipChanged) {
				boolean willCarry = false;

				// Every slot returns to its default before the equipped list is replayed, so slots
				// with nothing listed end up at their default.
				entity.equipChanged = false;
				equipHead.equipDefault();
				equipBody.equipDefault();
				equipLegs.equipDefault();
				equipBackpack.equipDefault();
				equipHandLeft.equipDefault();
				equipHandRight.equipDefault();

				for (int i = 0; i < entity.state.equippedDnas.size; ++i) {
					EquipState equipState = entity.state.equippedDnas.items[i];
					Dna itemDna = DnaMap.get(equipState.dnaId);

					if (equipState.slot == EquipSlot.Head) {
						equipHead.equip(itemDna);
					} else if (equipState.slot == EquipSlot.Body) {
						equipBody.equip(itemDna);
					} else if (equipState.slot == EquipSlot.Legs) {
						equipLegs.equip(itemDna);
					} else if (equipState.slot == EquipSlot.Backpack) {
						equipBackpack.equip(itemDna);
						// The backpack's DNA sets the carry limit; without a backpack entry,
						// maxWeight keeps its previous value.
						entity.maxWeight = itemDna.maxWeight;
					} else if (equipState.slot == EquipSlot.LeftHand) {
						equipHandLeft.equip(itemDna);

						if (itemDna.weight >= CARRY_WEIGHT) {
							willCarry = true;
						}
					} else if (equipState.slot == EquipSlot.RightHand) {
						equipHandRight.equip(itemDna);

						if (itemDna.weight >= CARRY_WEIGHT) {
							willCarry = true;
						}
					} else if (equipState.slot == EquipSlot.LeftHand || equipState.slot == EquipSlot.RightHand) {
						if (entity.attackingDna == null) {
							// Weapon equipped:
							if (equipHandRight.isEquipped()) {
								// Hold in left hand:
								equipHandLeft.equip(itemDna);
							} else {
								// Hold in right hand:
								equipHandRight.equip(itemDna);
							}
						}
					}
				}

				// A change in carrying clears the current state, so the next update picks carry or
				// normal animations.
				if (isCarrying != willCarry) {
					isCarrying = willCarry;

					// Reselect and animate:
					currentStateId = ControllerState.None;

					if (isCarrying) {
						// Carrying turns the right hand's offset to 90 degrees; otherwise both
						// hands use -90.
						equipHandLeft.setRotationOffset(-90f);
						equipHandRight.setRotationOffset(90f);
					} else {
						equipHandLeft.setRotationOffset(-90f);
						equipHandRight.setRotationOffset(-90f);
					}
				}
			}

			// Update all equipped slots:
			equipHead.update(dt);
			equipBody.update(dt);
			equipLegs.update(dt);
			equipBackpack.update(dt);

			equipHandLeft.update(dt, pose);
			equipHandRight.update(dt, pose);
		}
	}

	private void animate(float dt, float stateSpeed) {
		if (entity.skin == null) {
			entity.skin = new Skin();
		}

		// Advance time and anything else:
		time += (controllerState.speed + stateSpeed) * dt;
		int frame = (int) time;
		float decpart = time - frame;
		boolean frameChanged = false;

		// Check for animation complete:
		if (controllerState.still) {
			// A still state stops animating at once; its last frame is posed only if this
			// controller has never animated a frame, and otherwise the current pose is kept.
			animating = false;

			if (!hasAnimatedPreviously) {
				armature.computePose(animation.poses[animation.frames - 1], pose);
				armature.computeSkin(pose, entity.skin);
			}
		} else {
			if (frame != lastFrame) {
				frameChanged = true;
				lastFrame = frame;
				// With 8 frames, frame 7 gives next index 0, which marks the end of the cycle.
				int nextFrameIndex = (frame + 1) % animation.frames;

				if (nextFrameIndex == 0) {
					// Stop animating if not looping:
					nextReactionStateId = 0;
					// Clearing lookingAtTarget ends the held attack state started in update.
					entity.lookingAtTarget = false;

					if (!controllerState.loop) {
						animating = false;
						entity.reactionState = 0;
						return;
					}

					// Restart animating if looping:
					time = 1f - decpart;
					nextFrameIndex = 1;
					currentStateId = ControllerState.None;
					entity.reactionState = 0;

					// A state with several animations picks one again on each loop, and finding
					// none stops the animation.
					if (controllerState.animations.length > 1) {
						// Dynamic animation, select again:
						animation = controllerState.animation(armature, entity.swiming, isCarrying);

						if (animation == null) {
							entity.reactionState = 0;
							animating = false;
							return;
						}
					}
				}

				// Guard against animations with fewer poses than frames:
				if (nextFrameIndex >= animation.poses.length) {
					nextFrameIndex = 0;
				}

				// Advance current armature pose:
				startPose.copyFrom(pose);
				armature.computePose(animation.poses[nextFrameIndex], endPose);

				// Running emits the surface effect twice per cycle, on frame 0 and on the middle
				// frame; with 8 frames, these are frames 0 and 4.
				if (animating && currentStateId == ControllerState.Run && (frame == 0 || frame == animation.frames / 2)) {
					controllerClass.emitSurfaceEffect(entity, entity.surface);
				}

				hasAnimatedPreviously = true;
			}

			// Interpolate if changes have happened or we have remaining fraction (noticeable):
			if (alwaysInterpolateFrames) {
				armature.interpolate(startPose, endPose, decpart, pose);
				armature.computeSkin(pose, entity.skin);
			} else if (C.settings.lowEndMode || entity.visibilityFactor < 0.2f) {
				// Copy end pose when frame changed (no fractional part):
				if (frameChanged) {
					// Low-end mode, or an entity below 0.2 visibility, snaps to the end pose once
					// per frame change and skips blending and the skin updates in between.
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
		// Kept for the next update, which maps it to a reaction state and then clears it.
		lastReaction = reaction;
		super.react(reaction);
	}
}
