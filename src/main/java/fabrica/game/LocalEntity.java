/*
 * Client-side view of one world entity: it pairs the network EntityState with its Dna and turns
 * both into a rendered, animated, physically simulated object with a label, controller and body.
 * Other code sets request flags or one-shot fields (requestStateChange,
 * requestContainerStateChange, teleport, nextReaction, explode), and update(dt) consumes them in a
 * fixed order: initialize, apply the state under its lock, build the body, then refresh the
 * container. Remote entities interpolate between startPosition and nextPosition over a step time.
 * The local player instead pushes its physics body with impulses and reads the position back.
 * Terrain height, surface and speed are looked up again whenever the entity enters another whole
 * grid cell.
 */
package fabrica.game;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.Constants;
import fabrica.api.action.Move;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.Clan;
import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.message.EquipState;
import fabrica.api.message.ItemState;
import fabrica.api.message.State;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipSlot;
import fabrica.api.type.Group;
import fabrica.api.type.PlayerType;
import fabrica.api.type.SecurityType;
import fabrica.api.type.Surface;
import fabrica.api.type.TargetType;
import fabrica.api.world.ChannelState;
import fabrica.api.world.TerrainDna;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.g3d.Spatial;
import fabrica.game.action.AttackAction;
import fabrica.game.controller.Controller;
import fabrica.game.controller.ControllerClass;
import fabrica.game.hud.LabelHud;
import fabrica.i18n.Translate;
import fabrica.utils.Log;

public class LocalEntity extends Renderable {
	/**
	 * Y position of zero-speed entities while they move, and in moveLocallyBy the largest offset
	 * that is ignored.
	 */
	private static final float THROW_HEIGHT  = 0.75f;
	/**
	 * Scratch vector shared by all instances for screen projection; its value only holds right
	 * after it is set.
	 */
	static           Vector3   tempV3        = new Vector3();
	/**
	 * Static, so the inventory opens by itself on the first backpack equip of any player entity,
	 * not once per entity.
	 */
	private static   boolean   firstBackPackEquip = true;

	private final Vector3    startPosition  = new Vector3();
	private final Vector3    nextPosition   = new Vector3();
	private final Quaternion nextRotation   = new Quaternion();
	/**
	 * Reused for several purposes: setNextStep and the facing code store (z, x) so that
	 * dir.angle() yields the yaw, while the player branch of handleMovement stores a normalized
	 * (x, z) push direction.
	 */
	public final  Vector2    dir            = new Vector2();
	public final  Integer    id;
	public final  EntityState state;

	public Move            teleport;
	public LocalEntity     ground;
	public boolean         terrainIsModifiable;
	public Integer         surface               = 0;
	public float           speed;
	public boolean         lookingAtTarget       = true;
	public boolean         explode;
	public ItemState       backpack;
	public ContainerState  containerState;
	public Dna             dna;
	public LocalEntity     target;
	public Dna             attackingDna;
	public ControllerClass attackingController;
	public Controller      controller;
	public boolean         swiming;
	public float           panicTimer;
	public boolean         equipChanged;
	public boolean         hit;
	public String          name;
	public Clan            clan;
	public byte            reactionState;
	public byte            nextReaction;
	public short           strength;
	public short           maxHealth;
	public short           maxEnergy;
	public float           maxWeight;
	public boolean         requestStateChange;
	public boolean         requestContainerStateChange;
	/**
	 * When true, onDnaChanged keeps maxHealth and maxEnergy instead of resetting them from the
	 * dna.
	 */
	public boolean         hasDynamicState;
	public boolean         markedToRemove;

	private ControllerClass controllerClass;
	private boolean         requestInitialize;
	private boolean         requestBodyUpdate;
	private boolean         requestUpdateModelMatrix;
	/**
	 * Step timing: currentPositionTime counts up to nextPositionTime, and their ratio is the lerp
	 * fraction; the rotation pair works the same way for the slerp.
	 */
	private float           nextPositionTime;
	private float           currentPositionTime;
	private float           nextRotationTime;
	private float           currentRotationTime;
	/**
	 * Keeps body read-back and matrix updates running briefly after a step ends, so the last
	 * physics motion is still shown.
	 */
	private float           movingTimer;
	/**
	 * Alpha that rises from 0 to 1; Motion updates jump it straight to 1.
	 */
	private float           fadeIn;
	private LabelHud        label;
	private float           talkTimer;
	private UIImage         talkIcon;
	private float           terrainHeight;
	/**
	 * Dna of the target when it was chosen; recheckTarget drops the target once this no longer
	 * matches.
	 */
	private Dna             targetLastDna;
	/**
	 * Last whole cell seen; both start at 0, so a move from cell (0, 0) into any other cell
	 * triggers the first terrain lookup.
	 */
	private int             lastGridX;
	private int             lastGridY;

	/**
	 * Defers the dna-driven setup (model, controller, body) to onInitialize via requestInitialize;
	 * y stays 0 until the terrain height is known.
	 */
	public LocalEntity(EntityState state, Dna dna) {
		this.state = state;
		id = state.id;
		fadeIn = 0;
		label = null;
		this.dna = dna;
		requestInitialize = true;
		maxHealth = dna.health;
		maxEnergy = dna.energy;
		maxWeight = 1.0f;

		spatial.position.set(state.x, 0, state.y);
		requestUpdateModelMatrix = true;
	}

	private void onInitialize() {
		requestInitialize = false;

		// Runs first so that bounds, scale and mesh are in place before the model matrix is built
		// below.
		onDnaChanged(dna);

		// reset
		startPosition.set(state.x, 0, state.y);
		nextPosition.set(state.x, 0, state.y);
		nextPositionTime = 0;
		currentPositionTime = 0;
		nextRotation.setFromAxis(0, 1, 0, state.rotation);
		nextRotationTime = 0;
		currentRotationTime = 0;
		spatial.position.set(nextPosition);
		// terrainHeight is normally still 0 here; for non-player entities onBodyUpdate, queued by
		// onDnaChanged, sets the real height in the same update call.
		spatial.position.y = terrainHeight;
		spatial.rotation.set(nextRotation);
		spatial.updateModelMatrix();
		// The pending state is then applied right after in the same update call, because update
		// checks this flag after onInitialize.
		requestStateChange = true;
	}

	public void onDnaChanged(Dna newDna) {
		dna = newDna;
		// A name is kept only when both the state name and the current name are set; otherwise the
		// translated dna name replaces it.
		if (state.name == null || name == null) name = Translate.translate(dna);
		spatial.bounds.set(dna.boundsX, dna.boundsY, dna.boundsZ);
		// Only the x component is compared, because scale is always set uniformly on all three
		// axes.
		if (dna.scale != spatial.scale.x) {
			spatial.scale.set(dna.scale, dna.scale, dna.scale);
			spatial.updateModelMatrix();
		}
		// No terrain node is passed, so this is the plain dna speed, halved when energy is out;
		// onPositionChanged refines it later per cell.
		speed = calculateSpeed(dna, null);

		requestBodyUpdate = true;
		mesh = (Mesh) Assets.components.get(dna.model, "Entities/DefaultModel");
		controllerClass = (ControllerClass) Assets.components.get("Controllers/" + dna.controller, "Controllers/DefaultController");
		// A new controller instance is created on every dna change, so any controller-held state
		// is reset.
		controller = controllerClass.create(this);

		if (!hasDynamicState) {
			maxHealth = dna.health;
			maxEnergy = dna.energy;
		}
		maxWeight = dna.maxWeight;
		equipChanged = true;

		// Entities whose dna allows Talk get a 50x50 talk icon that updateLabel draws above them.
		if (ActionType.match(dna.actions, ActionType.Talk)) {
			talkIcon = new UIImage(Assets.hud.iconLabelTalk);
			talkIcon.setSize(50, 50);
		} else
			talkIcon = null;
	}

	public boolean isMoving() {
		return movingTimer > 0;
	}

	/**
	 * Step time is distance divided by speed: for example, a target 6 units away at speed 3 gives
	 * a 2 s step. A zero distance leaves the current step untouched.
	 */
	public void moveLocally(float destX, float destY) {
		if (speed <= 0 && dna.speed > 0) speed = calculateSpeed(dna, null);

		final float dx = destX - spatial.position.x;
		final float dy = destY - spatial.position.z;
		final float dst = (float) Math.sqrt(dx * dx + dy * dy);
		if (dst > 0) {
			final float nextStepTime = dst / speed;
			setNextStep(destX, destY, nextStepTime);
		}
	}

	/**
	 * Offsets of length at or below THROW_HEIGHT are ignored: (0.5, 0.5) has length about 0.71 and
	 * does nothing, while (3, 4) gives a 5-unit step.
	 */
	public void moveLocallyBy(float dx, float dy) {
		if (speed <= 0 && dna.speed > 0) speed = calculateSpeed(dna, null);

		final float dst = (float) Math.sqrt(dx * dx + dy * dy);
		if (dst > THROW_HEIGHT) {
			final float nextStepTime = dst / speed;
			setNextStep(spatial.position.x + dx, spatial.position.z + dy, nextStepTime);
		}
	}

	/**
	 * Each block applies one bit of state.modifiedStates. The caller holds the lock on state, and
	 * all bits are cleared at the end so nothing is applied twice.
	 */
	private void onStateChanged() {
		requestStateChange = false;

		if ((state.modifiedStates & State.Creation) == State.Creation) {
			// A Spawn reaction is queued only when the incoming dna differs from the current one;
			// the dna is still reapplied either way.
			if (dna.id != state.dnaId) {
				reactionState = Reaction.Spawn;
			}
			onDnaChanged(DnaMap.get(state.dnaId));

			// Cancels any running interpolation so the entity does not keep sliding toward an old
			// destination.
			nextPositionTime = 0;
			currentPositionTime = 0;

			if (state.clanId > 0)
				clan = C.getClanById(state.clanId);
			else
				clan = null;
			// Entities whose dna order is 1000 or more never show a clan tag; below that, they
			// also need a map marker, a player type other than NonPlayer, a guard value or clan
			// security.
			if (clan != null && dna.order < 1000 && (dna.showOnMap || state.playerType != PlayerType.NonPlayer || dna.guard > 0 || dna.security == SecurityType.Clan))
				label().setClan(clan);
			else if (label != null) label.setClan(null);

			if (C.context != null && this == C.context.player) {
				C.game.playerHud.skillsHud.requestUpdate = true;
				C.game.nextObjectiveHud.requestNextObjective = true;
			}
		}
		if ((state.modifiedStates & State.Char) == State.Char) {
			if (state.name != null && state.name.length() > 0) {
				name = state.name;
				label().setName(name);
				if (state.playerType > 0) label().setPlayerType(state.playerType);
			} else {
				name = Translate.translate(dna);
				if (label != null) label.setName(null);
			}

			if (this == C.context.player && C.game != null) C.game.playerHud.setPlayer(this);
		}
		if ((state.modifiedStates & State.Target) == State.Target) {
			target = null;
			targetLastDna = null;
			attackingDna = null;
			// When the target cannot be resolved locally, both target and attackingDna stay null
			// and the else branch is not taken.
			if (state.targetType == TargetType.Attack && state.targetId != 0) {
				target = C.context.getEntity(state.targetId);
				if (target != null) {
					targetLastDna = target.dna;
					attackingDna = DnaMap.get(state.modifierDnaId);
					// When the modifier dna is the entity's own dna, the existing controller class
					// is reused instead of looking it up again.
					if (attackingDna == dna)
						attackingController = controllerClass;
					else
						attackingController = (ControllerClass) Assets.components.get("Controllers/" + attackingDna.controller, "Controllers/DefaultController");
					equipChanged = true;
				}
			} else {
				AttackAction.currentAttackAction = null;
				C.game.targetHud.setEntity(C.game.targetHud.entity);
			}
		}
		if ((state.modifiedStates & State.Position) == State.Position) {
			// Only static entities take their position from this update; moving entities get their
			// destination through the Motion bit.
			if (dna.speed == 0) {
				// static entities come with their rotation set
				nextRotation.setFromAxis(0, 1, 0, state.rotation);
				// The new rotation is eased in over 0.25 s by update instead of snapping.
				nextRotationTime = 0.25f;
				currentRotationTime = 0;
				spatial.position.set(state.x, spatial.position.y, state.y);
				spatial.updateModelMatrix();
				if (body != null) body.setTransform(spatial.position.x, spatial.position.z, state.rotation);
			}
		}
		if ((state.modifiedStates & State.Motion) == State.Motion) {
			if (C.context.player == this) {
				Log.e("Warning: player received motion state! " + state.toStringModifiedStates());
			} else {
				// Remote entities start a step toward the destination, taking destTime seconds to
				// reach it.
				setNextStep(state.destX, state.destY, state.destTime);
			}

			// moving entities are shown at once, without fade in
			fadeIn = 1;
			color.a = 1;
		}
		if ((state.modifiedStates & State.Equip) == State.Equip) {
			equipChanged = true;
			if (C.context.player == this) {
				Dna linked = null;
				for (int i = 0; i < state.equippedDnas.size; i++) {
					final EquipState equipState = state.equippedDnas.items[i];
					if (equipState.slot == EquipSlot.Backpack) {
						// backpack is still null here when no backpack has yet been found in the
						// container, which limits the auto-open to the first backpack equip.
						if (backpack == null && firstBackPackEquip) {
							C.game.playerHud.openInventory();
							firstBackPackEquip = false;
						}
					} else if (equipState.slot == EquipSlot.Link) {
						// The last Link entry wins; linked stays null when none is equipped.
						linked = DnaMap.get(equipState.dnaId);
					}
				}
				C.game.playerHud.setLinked(linked);
				C.context.linkedDna = linked;
			}
		}
		// A label is created only for a positive timer; an existing label still receives zero or
		// negative values.
		if ((state.modifiedStates & State.Life) == State.Life) {
			if (state.timer > 0)
				label().setTimer((int) state.timer);
			else if (label != null) label.setTimer((int) state.timer);

			if (C.context.player == this && C.playerCredits.set(state.credits)) {
				C.game.playerHud.skillsHud.creditChanged = true;
			}
		}
		state.modifiedStates = 0;

		// Re-setting the HUD entity makes the target panel show the values that were just applied.
		if (C.game.targetHud.entity == this) C.game.targetHud.setEntity(this);
	}

	private void onContainerStateChanged() {
		// Defaults to the dna limit; the first item equipped at the Backpack slot overrides it below.
		maxWeight = dna.maxWeight;
		if (C.context.player == this) {
			C.game.playerHud.container.containerChanged = true;
			if (AttackAction.currentAttackAction != null)
				AttackAction.currentAttackAction.refresh();
			// Reset first so that removing the backpack also clears it; the loop keeps the first
			// item equipped at the Backpack slot.
			backpack = null;
			for (int i = 0; i < containerState.size; i++) {
				final ItemState item = containerState.items[i];
				if (item.equippedAt == EquipSlot.Backpack) {
					backpack = item;
					maxWeight = DnaMap.get(item.dnaId).maxWeight;
					break;
				}
			}

			// While the target panel shows a shop or an improving entity's container, only its
			// item list is reloaded; otherwise a visible panel is fully refreshed.
			if (C.game.targetHud.isContainerVisible()
					&& C.game.targetHud.entity != null
					&& (ActionType.match(C.game.targetHud.entity.dna.actions, ActionType.Buy)
					|| C.game.targetHud.entity.dna.improve != 0))
				C.game.targetHud.container.updateItems();
			else if (C.game.targetHud.visible)
				C.game.targetHud.setEntity(C.game.targetHud.entity);
		} else if (C.game.targetHud.entity == this) {
			// A non-player entity's container is shown only when it is the current HUD target.
			C.game.targetHud.setContainerVisible(true);
			C.game.targetHud.container.containerChanged = true;
		}
	}

	public void onPositionChanged() {
		// Defaults are reset first so that values from the previous cell never carry over when no
		// ground or terrain node is found.
		surface = 0;
		terrainHeight = 0;
		terrainIsModifiable = true;
		if (dna.useTerrainHeight) {
			ground = C.context.findGroundEntityAt(this, spatial.position.x, spatial.position.z, dna.boundsX, dna.boundsZ);
		} else {
			ground = null;
		}
		// A ground entity takes precedence over terrain, and its height is half its dna boundsY;
		// speed is left as it was in this case.
		if (ground != null) {
			terrainHeight = ground.dna.boundsY / 2;
			swiming = Surface.match(ground.dna.surface, 18);
			surface = ground.dna.surface;
		} else {
			TerrainDna node = C.context.terrain.getNodeAt(spatial.position.x, spatial.position.z);
			if (node != null) {
				// Terrain height is used only when the dna asks for it, but speed, surface and
				// modifiability always come from the node.
				if (dna.useTerrainHeight) terrainHeight = node.height;
				speed = calculateSpeed(dna, node);
				swiming = Surface.match(node.surface, 18);
				surface = (int) node.surface;
				terrainIsModifiable = node.modifiable;
			}
		}
	}

	/** @param node may be null */
	private float calculateSpeed(Dna dna, TerrainDna node) {
		float newSpeed;
		// Example: dna speed 4 with no node and zero energy gives 2. If the terrain speed is 0,
		// the result is raised to 1; the halving happens before the floor, so the result is never
		// below 1.
		if (dna.speed == 0)
			newSpeed = 0; // static entities can't move
		else {
			newSpeed = dna.speed;
			if (node != null) newSpeed = C.context.terrain.getSpeed(dna, node);
			if (state.energy <= 0) newSpeed *= 0.5f; // if out of energy can only move half speed
			if (newSpeed <= 0) newSpeed = 1; // must at least move one terrain node per second
		}
		return newSpeed;
	}

	public void update(float dt) {
		// Initialization must come first so the state change below sees the final dna and the
		// reset positions.
		if (requestInitialize) onInitialize();
		// The session thread copies updates into state under the same lock, so none is lost while
		// the last one is applied.
		if (requestStateChange) synchronized (state) { onStateChanged(); }
		// Runs after the state change because a Creation update may swap the dna, which queues a
		// body rebuild.
		if (requestBodyUpdate) onBodyUpdate();
		if (requestContainerStateChange) {
			// The flag is cleared before the handler runs, so a request made during the handler is
			// kept for the next update.
			requestContainerStateChange = false;
			onContainerStateChanged();
		}

		useEnvironmentLights = true;

		// One-shot jump: the body is moved as well, so the physics read-back in handleMovement
		// does not pull the entity back.
		if (teleport != null) {
			spatial.position.x = teleport.x;
			spatial.position.z = teleport.y;
			if (body != null) body.setTransform(spatial.position.x, spatial.position.z, state.rotation);
			requestUpdateModelMatrix = true;
			if (Log.verbose) Log.v(this + " teleported to " + spatial.position);
			teleport = null;
		}
		if (panicTimer > 0) panicTimer -= dt;

		if (fadeIn < 1) {
			// fade in
			fadeIn += 4.0f * dt;
			if (fadeIn > 1) fadeIn = 1;
			color.a = fadeIn;
		}

		if (state.attention > 0) {
			state.attention -= 2.0f * dt;
			if (state.attention < 0) state.attention = 0;
		}

		if (talkTimer > 0) {
			talkTimer -= dt;
			// label is non-null here because talk only starts the timer when a label exists.
			if (talkTimer <= 0) label.setChat(null);
		}

		if (handleMovement(dt)) requestUpdateModelMatrix = true;

		// While this runs down, the model matrix keeps being refreshed even when no step is in
		// progress.
		if (movingTimer > 0) {
			requestUpdateModelMatrix = true;
			movingTimer -= dt;
		}

		// Facing the target is re-aimed on every update and overrides movement facing:
		// currentRotationTime starts at dt against 0.1 s.
		if (target != null && !dna.fixedRotation && lookingAtTarget) {
			dir.set(target.spatial.position.z - spatial.position.z, target.spatial.position.x - spatial.position.x);
			float len2 = dir.len2();
			if (len2 > 0) {
				nextRotation.setFromAxis(0, 1, 0, dir.angle());
				currentRotationTime = dt;
				nextRotationTime = 0.1f;
				requestUpdateModelMatrix = true;
			}
		}

		// updates direction rotation
		if (currentRotationTime < nextRotationTime) {
			currentRotationTime += dt;
			if (currentRotationTime > nextRotationTime) currentRotationTime = nextRotationTime;
			if (nextRotationTime > 0) {
				// The slerp starts from the current rotation each frame, so it closes in faster
				// than a plain linear turn; for example, at 0.05 of 0.25 s it blends 20% of the
				// remaining turn.
				spatial.rotation.slerp(nextRotation, currentRotationTime / nextRotationTime);
			} else {
				spatial.rotation.set(nextRotation);
			}
			requestUpdateModelMatrix = true;
		}

		// only update the controller if visible
		if (visibilityFactor > 0) {
			if (requestUpdateModelMatrix) {
				requestUpdateModelMatrix = false;
				spatial.updateModelMatrix();
			}

			if (nextReaction > 0) {
				// Each queued reaction is sent to the controller once and then cleared.
				controller.react(nextReaction);
				nextReaction = 0;
			}
			controller.update(dt);
			if (explode) {
				explode = false;
				Assets.effects.explosion.alloc().execute(spatial);
			}

			updateLabel(dt);
		} else {
			requestUpdateModelMatrix = true;
		}
	}

	/**
	 * Created lazily, so entities that never need a name, clan, timer or chat carry no label.
	 */
	private LabelHud label() {
		if (label == null) {
			label = new LabelHud(15, Assets.font.light);
			label.height.set(15);
		}
		return label;
	}

	private void updateLabel(float dt) {
		if (label != null
				&& label.enabled) {
			tempV3.set(spatial.position);
			C.game.renderer.camera.project(tempV3);

			// Projects the world position to screen pixels and divides by the UI scale; offsets
			// then lift the label 80 scaled pixels and center it horizontally.
			label.x.value = (tempV3.x - 10) * C.resolution.invScale;
			label.y.value = tempV3.y * C.resolution.invScale;

			label.offsetY = C.resolution.scale * 80;
			label.offsetX = -(label.getActualWidth() / 2);
			C.game.addLabel(label);
		}
		if (talkIcon != null) {
			tempV3.set(spatial.position);
			C.game.renderer.camera.project(tempV3);
			talkIcon.x.value = tempV3.x * C.resolution.invScale;
			talkIcon.y.value = tempV3.y * C.resolution.invScale;
			talkIcon.offsetY = C.resolution.scale * 80;
			// Half of the 50-pixel icon width, scaled, which centers the icon over the entity.
			talkIcon.offsetX = -25 * C.resolution.scale;
			C.game.addLabel(talkIcon);
		}
	}

	public void recheckTarget() {
		// Drops a target that is marked for removal or whose dna changed since it was chosen, for
		// example when it was replaced by a different entity type.
		if (target != null && (target.markedToRemove || target.dna != targetLastDna)) {
			target = null;
			targetLastDna = null;
		}
	}

	/**
	 * The player gets a circle body. Other entities get a solid polygon when density is at least
	 * 100, or a polygon created with the true flag when their dna has a surface; any other entity
	 * gets no body. A body is built once, so later dna changes only update the sensor flag.
	 */
	private void onBodyUpdate() {
		requestBodyUpdate = false;

		if (C.context.player == this) {
			if (body == null) createCircleShape(C.context.world);
		} else {
			if (dna.density >= 100) {
				if (body == null) createPolygonShape(C.context.world, false, state.rotation);
			} else if (dna.surface != 0) {
				if (body == null) createPolygonShape(C.context.world, true, state.rotation);
			}
			if (fixture != null) fixture.setSensor(dna.density < 100);
			onPositionChanged();
			spatial.position.y = terrainHeight;
			spatial.updateModelMatrix();
		}
	}

	private void setNextStep(float destX, float destY, float destTime) {
		if (destTime > 0) {
			// The step starts from where the entity is now, so a new destination taken mid-step
			// continues smoothly.
			startPosition.set(spatial.position);
			nextPosition.set(destX, spatial.position.y, destY);
			nextPositionTime = destTime;
			currentPositionTime = 0;
			// Example: moving from (0, 0) to x=3, z=4 in 2 s stores (2, 1.5) units per second, and
			// its angle becomes the target yaw.
			dir.set((nextPosition.z - spatial.position.z) / nextPositionTime, // store the speed (units/second) on the direction vector
					(nextPosition.x - spatial.position.x) / nextPositionTime);
			if (dir.len2() > 0) nextRotation.setFromAxis(0, 1, 0, dir.angle());
			nextRotationTime = 0.25f;
			currentRotationTime = 0;
		}
	}

	/** @return true if model matrix was updated */
	private boolean handleMovement(float dt) {
		boolean model = false;

		// Two modes: the player is pushed by physics impulses, while every other entity is placed
		// by linear interpolation between the step endpoints.
		if (currentPositionTime < nextPositionTime) {
			currentPositionTime += dt;
			if (currentPositionTime > nextPositionTime) currentPositionTime = nextPositionTime;

			if (this == C.context.player) {
				fixture.setSensor(false);
				// The player is pushed while farther than about 0.71 units (squared distance 0.5);
				// closer than that, the step is marked finished.
				if (nextPosition.dst2(spatial.position) > 0.5f) {
					dir.set(nextPosition.x - spatial.position.x, nextPosition.z - spatial.position.z);
					dir.nor();

					// The impulse is the unit direction times speed times dt, so its size depends
					// on the frame time.
					float velX = dir.x * speed * dt;
					float velY = dir.y * speed * dt;
					body.applyLinearImpulse(velX, velY, spatial.position.x, spatial.position.z, true);
				} else {
					currentPositionTime = nextPositionTime;
				}
				movingTimer = 0.25f + 0.1f;
			} else {
				spatial.position.set(startPosition);
				// Example: 0.5 s into a 2 s step places the entity 25% of the way from
				// startPosition to nextPosition.
				spatial.position.lerp(nextPosition, currentPositionTime / nextPositionTime);
				model = true;
				movingTimer = 0.15f + 0.05f;
			}
		}

		if (movingTimer > 0) {
			// For any entity with a body, the body position then replaces the spatial x/z, so
			// physics wins over the lerp.
			if (body != null) {
				final Vector2 pos = body.getPosition();
				if (this == C.context.player) {
					boolean limit = false;
					// The player is clamped to the terrain range [0, size - 1] on both axes; the
					// body is moved only when a clamp actually applied.
					if (pos.x < 0) {
						pos.x = 0;
						limit = true;
					} else if (pos.x > C.context.terrain.size - 1) {
						pos.x = C.context.terrain.size - 1;
						limit = true;
					}
					if (pos.y < 0) {
						pos.y = 0;
						limit = true;
					} else if (pos.y >= C.context.terrain.size - 1) {
						pos.y = C.context.terrain.size - 1;
						limit = true;
					}

					if (pos.dst2(state.x, state.y) > 100) { // 10 units from the last server position
						body.setLinearVelocity(0, 0);
					}

					if (limit) {
						body.setTransform(pos, 0);
					}
				}

				model = spatial.position.x != pos.x || spatial.position.z != pos.y;
				spatial.position.x = pos.x;
				spatial.position.z = pos.y;
			}
			dir.set(nextPosition.z - spatial.position.z, nextPosition.x - spatial.position.x);
			float len2 = dir.len2();
			// Facing follows the remaining path only while more than about 0.71 units away, so
			// arrival does not make the entity spin.
			if (len2 > 0.5f) {
				nextRotation.setFromAxis(0, 1, 0, dir.angle());
				currentRotationTime = dt;
				nextRotationTime = 0.1f;
			}

			// The cast truncates toward zero, so a move within a single unit cell skips the
			// terrain lookup.
			int newGridX = (int) spatial.position.x;
			int newGridY = (int) spatial.position.z;
			if (newGridX != lastGridX || newGridY != lastGridY) {
				lastGridX = newGridX;
				lastGridY = newGridY;
				onPositionChanged();
			}

			// Zero-speed entities that are moved are shown raised at THROW_HEIGHT instead of on
			// the ground.
			if (dna.speed == 0) {
				// throw entities
				spatial.position.y = THROW_HEIGHT;
			} else {
				spatial.position.y = terrainHeight;
			}
		}
		return model;
	}

	@Override
	public String toString() {
		return dna.name + "[" + id + "] " + (name == null ? "" : name) + " clanId=" + state.clanId + " " + spatial;
	}

	public void talk(byte channel, String message) {
		if (label != null) {
			// Chat text is shown only when a label already exists, and update clears it 10 s
			// later.
			talkTimer = 10;
			label.setChat(message);
		}
	}

	public boolean inRange(float x, float y, float range) {
		return inRange(x, y, range, range);
	}

	public boolean inRange(Spatial spatial, float range) {
		return inRange(spatial.position.x, spatial.position.z, range, range);
	}

	public boolean inRange(Spatial spatial) {
		// The allowed reach on each axis is the sum of both entities' bounds on that axis.
		return inRange(spatial.position.x, spatial.position.z, this.spatial.bounds.x + spatial.bounds.x, this.spatial.bounds.z + spatial.bounds.z);
	}

	/**
	 * Axis-aligned box test, not a circle: dx 3 and dy 1 with range 2 gives false.
	 */
	public boolean inRange(float x, float y, float rangeX, float rangeY) {
		final float dx = Math.abs(spatial.position.x - x);
		final float dy = Math.abs(spatial.position.z - y);
		return dx <= rangeX && dy <= rangeY;
	}

	public float getActionRange() {
		// An active attack uses the attacking dna's action range instead of the entity's own.
		return attackingDna != null ? attackingDna.actionRange : dna.actionRange;
	}

	/**
	 * An Admin can always modify. In a PvE channel, players cannot be modified. Targets with
	 * the generated-entity clan id follow their dna. Anything else is modifiable.
	 */
	public boolean canModify(LocalEntity target) {
		// The first matching branch decides, so the Admin check overrides the PvE protection.
		boolean modifiable = true;

		if (state.playerType == PlayerType.Admin)
			modifiable = true;
		else if (C.context.channelState.type == ChannelState.PvE && PlayerType.isPlayer(target.state.playerType))
			modifiable = false;
		else if (target.state.clanId == Constants.GEN_ENTITY_CLAN_ID)
			modifiable = target.dna.modifiable;

		return modifiable;
	}

	public boolean isModerator() {
		return state.playerType == PlayerType.Moderator || state.playerType == PlayerType.Admin;
	}

	public boolean isPlayerZombie() {
		return Group.hasGroup(dna.group, Group.PlayerZombie);
	}
}
