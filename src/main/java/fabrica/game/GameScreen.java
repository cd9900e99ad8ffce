/*
 * Runs the in-game screen: each frame it steps the client world, draws it, and turns touch,
 * keyboard and joystick input into player moves and selections that go to the server through the
 * session. render drives the frame. It culls decorators and entities, removes entities marked for
 * removal, steps the physics in fixed slices, follows the player with the camera, then draws the
 * world and the UI stage. Taps and long presses fill selectionOrderList, and pickSelection narrows
 * it into the target and selection HUDs. movePlayer stores a deferred action that updatePlayer
 * runs once the player comes within action range. Screen fades and the blood overlay are timed
 * from render too.
 */
package fabrica.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import fabrica.C;
import fabrica.PurchaseListener;
import fabrica.api.Events;
import fabrica.api.action.Craft;
import fabrica.api.action.Move;
import fabrica.api.action.Transfer;
import fabrica.api.message.ItemState;
import fabrica.api.session.Pause;
import fabrica.api.type.Group;
import fabrica.api.type.PlayerType;
import fabrica.assets.Assets;
import fabrica.audio.SoundHolder;
import fabrica.g2d.Position;
import fabrica.g2d.Resolution;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UILayer;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStage;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.game.action.AttackAction;
import fabrica.game.action.AttackEquippedAction;
import fabrica.game.action.GroundAction;
import fabrica.game.action.RemoveAction;
import fabrica.game.hud.CharChooserScreen;
import fabrica.game.hud.ChatHud;
import fabrica.game.hud.Dragging;
import fabrica.game.hud.DropHud;
import fabrica.game.hud.InputDialogHud;
import fabrica.game.hud.JoystickHud;
import fabrica.game.hud.NextObjectiveHud;
import fabrica.game.hud.PlayerHud;
import fabrica.game.hud.RecipeHud;
import fabrica.game.hud.RecipeItem;
import fabrica.game.hud.SelectionHud;
import fabrica.game.hud.TalkHud;
import fabrica.game.hud.TargetHud;
import fabrica.game.hud.TravelHud;
import fabrica.i18n.Translate;
import fabrica.main.MainScreen;
import fabrica.main.OptionsScreen;
import fabrica.session.ClientSession;
import fabrica.utils.Log;
import fabrica.utils.ScreenToWorld;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Owns every HUD, the fader and the stage, and keeps the tap, selection, movement and fade timers
 * that render advances each frame.
 */
public class GameScreen implements Screen, PurchaseListener {
	/**
	 * Radius in world units around a tapped point within which entities are picked.
	 */
	private static final float PICK_RANGE = 1.5f;

	/**
	 * Fraction of the remaining camera distance covered per second. At dt 0.02 the camera closes
	 * 10% of the gap each frame.
	 */
	private static final float cameraSpeed = 5f;
	/**
	 * Largest physics slice passed to a single world step.
	 */
	private static final float BOX2D_STEP = 1f / 60f;
	/**
	 * Seconds a quick notification takes to fade from full opacity to hidden.
	 */
	private static final float NOTIFICATION_TIME = 3f;
	private final ClientSession session;
	public final Decorators decorators;
	private final Renderable selectionSprite;
	/**
	 * Entities found under the last tap or long press, before they are filtered by order and
	 * sorted into selection.
	 */
	private final ArrayList<LocalEntity> selectionOrderList;
	public GameRenderer renderer;
	private LocalEntity player;
	public final Vector3 cameraTarget = new Vector3();
	/**
	 * Set whenever the player moves, so that updatePlayer sends one more Move with the resting
	 * position after movement stops.
	 */
	public boolean moveSendFinalPos;
	private final Vector3 touchPos = new Vector3();
	/**
	 * Running time for the selection mark's pulse and spin, reset to zero whenever no entity is
	 * marked.
	 */
	private float selectionTime;
	/**
	 * Entity that gets the selection mark this frame. It is cleared at the start of each render
	 * and set again from the objective or target HUD.
	 */
	public LocalEntity selectionMarkEntity;

	private SoundHolder notificationSound;
	private float quickNotificationTimer;

	public final Dragging dragging;

	private final DropHud labels;

	/**
	 * Counts down the 0.3 s window after a tap that hit entities. A second tap inside this window
	 * counts as a double tap or a fast action.
	 */
	private float tapTimer;
	/**
	 * Seconds of camera shake still left. Its value, capped at 1, also sets the shake amplitude.
	 */
	public float cameraShakeTimer;
	/**
	 * Time until the next random shake offset is chosen, refilled to 0.03 s.
	 */
	private float shakeTimer;
	private float fpsTimer;
	/**
	 * How long the screen has been held outside any drag. Past 0.3 s the player is moved to the
	 * touch point.
	 */
	private float moveLongPressTimer;
	/**
	 * Accumulates time so that Move messages go out at most every 0.35 s.
	 */
	private float moveSendTimer;
	/**
	 * Action to run once the player is within action range of nextActionPos. It is null when
	 * nothing is pending.
	 */
	private Runnable nextAction;
	/**
	 * Entity the player is following, re-targeted every 0.35 s and dropped once it is reached if
	 * it cannot move.
	 */
	public LocalEntity reaching;
	public float reachingRange;

	/**
	 * Reused Move message whose id is set once the player is known.
	 */
	private final Move move = new Move();

	public final ChatHud chatHud;
	public final PlayerHud playerHud;
	public final TargetHud targetHud;
	public final SelectionHud selectionHud;
	public final RecipeHud recipeHud;
	public final TalkHud talkHud;
	public final TravelHud travelHud;
	public final NextObjectiveHud nextObjectiveHud;
	public final JoystickHud joystickHud;
	public final InputDialogHud inputDialogHud;

	private final UILabel quickNotificationLabel;

	/**
	 * Runs from 1 down to 0 during a fade-out. Fader opacity is 1 minus this value.
	 */
	private float fadeOutTimer;
	/**
	 * Rate that grows during a fade-in, so the fader clears slowly at first and faster later.
	 */
	private float fadeInTimer;
	/**
	 * Stays true after a fade-out until fadeIn is called, so the fade-in branch cannot start on
	 * its own.
	 */
	private boolean fadedOut;
	private final UILabel faderLabel;
	private final UIImage fader;
	private Runnable fadeOutCallback;

	public final UIStage stage;
	private final UILabel fpsLabel;
	private float step;
	private UIButton pauseButton;
	private UIImage warningIcon;
	private float warningTimer;
	/**
	 * Seconds left during which render nudges the player each frame after the player is first
	 * attached.
	 */
	private float updatePlayerTerrainTimer;
	/**
	 * Blood overlay opacity while the player is a zombie, capped at 0.5 and reset to 0 otherwise.
	 */
	private float bloodPanelOpacity;
	private final Vector2 shakePos = new Vector2(0, 0);

	public GameScreen(ClientSession session) {
		this.session = session;
		// Decorators are built from the terrain in the shared context, so that context must exist
		// before the screen is created.
		this.decorators = new Decorators(C.context.terrain);

		selectionSprite = new Renderable();
		selectionSprite.mesh = (Mesh) Assets.components.get("Entities/Selection", "Entities/DefaultModel");
		selectionSprite.layer = Layer.LowAdditive;

		selectionOrderList = new ArrayList<LocalEntity>();
		renderer = new GameRenderer(C.directory);

		selection = new Array<LocalEntity>(LocalEntity.class);
		removedEntities = new Array<LocalEntity>(LocalEntity.class);

		this.notificationSound = (SoundHolder) Assets.components.get("Sounds/Notification1");

		// Full-screen layer behind the HUDs that receives world taps, presses and drops. Labels
		// added through addLabel live here and are cleared every frame.
		labels = new DropHud();
		this.labels.touchabled = true;
		this.labels.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// Converts the tap to world coordinates and resolves it through tap. Setting
				// moveSendFinalPos makes sure a Move with the resting position goes out
				// afterwards.
				ScreenToWorld.toWorldCoords(renderer.camera, x, Gdx.input.getY(), touchPos);
				tap(touchPos.x, touchPos.y, PICK_RANGE);
				moveSendFinalPos = true;
				if (inputDialogHud.visible) {
					inputDialogHud.hide();
				}
			}

			@Override
			public void onTouchDown(UIControl sender, float x, float y, int pointer) {
				// A new touch drops any pending action, and the next Move asks the server to
				// cancel running actions.
				nextAction = null;
				move.cancelActions = true;
				ScreenToWorld.toWorldCoords(renderer.camera, x, Gdx.input.getY(), touchPos);
				super.onTouchDown(sender, x, y, pointer);
			}

			@Override
			public void onLongPress(UIControl sender) {
				// A long press selects only entities whose order is 1000 or more, using the world
				// point saved on touch down.
				selectItemsInLocation(touchPos.x, touchPos.y, PICK_RANGE);
				if (hasItemsToLongPress) {
					pickSelection(true);
				}
			}

			@Override
			public void onDrop(UIControl draggable, float x, float y) {
				if (draggable instanceof Dragging) {
					// The drop is refused with a deny sound while the dragged body overlaps any
					// collider.
					if (C.context.draggingBody.colliders.size() > 0) {
						C.audio.deny();
						dragging.stop();
					} else {
						final Dragging dragging = (Dragging) draggable;
						final Object content = dragging.content;
						// A recipe dropped on the ground becomes a Craft of one item at the drop
						// point. toId 0 targets the ground position rather than an entity. The
						// Craft is sent once the player is within 0.5 of that point, or at once if
						// already there.
						if (content instanceof RecipeItem) {
							RecipeItem item = (RecipeItem) content;
							final Craft craft = new Craft();
							craft.recipeDnaId = item.dnaId;
							craft.recipeIndex = item.recipeIndex;
							craft.crafterId = item.ownerId;
							craft.amount = 1;
							craft.toId = 0;
							craft.toX = dragging.pos.x;
							craft.toY = dragging.pos.y;

							movePlayer(craft.toX, craft.toY, 0.5f, new Runnable() {
								@Override
								public void run() {
									session.send(Events.Craft, craft);
								}
							});
						} else if (content instanceof ItemState) {
							ItemState item = (ItemState) content;
							// Only item drags with event Transfer produce a transfer. Others just end
							// the drag.
							if (dragging.event == Events.Transfer) {
								final Transfer transfer = new Transfer();
								transfer.itemId = item.firstEntityId;
								transfer.fromId = item.ownerId;
								transfer.toId = 0;
								transfer.toX = dragging.pos.x;
								transfer.toY = dragging.pos.y;

								movePlayer(transfer.toX, transfer.toY, 0.5f, new Runnable() {
									@Override
									public void run() {
										session.send(Events.Transfer, transfer);
									}
								});
							}
						} else if (content instanceof LocalEntity) {
							// A dragged world entity is transferred to the drop point with a
							// tighter 0.1 approach range.
							LocalEntity item = (LocalEntity) content;

							final Transfer transfer = new Transfer();
							transfer.itemId = item.id;
							transfer.fromId = item.id;
							transfer.toId = 0;
							transfer.toX = dragging.pos.x;
							transfer.toY = dragging.pos.y;

							movePlayer(transfer.toX, transfer.toY, 0.1f, new Runnable() {
								@Override
								public void run() {
									session.send(Events.Transfer, transfer);
								}
							});
						}
						// The drag ends after every drop that was not refused, whatever the
						// content type.
						GameScreen.this.dragging.stop();
					}

				}
			}
		};

		chatHud = new ChatHud();
		playerHud = new PlayerHud(this);
		targetHud = new TargetHud(this);
		selectionHud = new SelectionHud(this);
		recipeHud = new RecipeHud();
		talkHud = new TalkHud();
		travelHud = new TravelHud();
		nextObjectiveHud = new NextObjectiveHud();
		joystickHud = new JoystickHud();
		inputDialogHud = new InputDialogHud();

		quickNotificationLabel = new UILabel("", Assets.font.normal);

		quickNotificationLabel.hitEnabled = false;
		quickNotificationLabel.visible = false;
		quickNotificationLabel.color(255, 200, 80);
		quickNotificationLabel.setSize(600, 50f);
		quickNotificationLabel.x.center();
		quickNotificationLabel.y.center();
		quickNotificationLabel.hAlignment = BitmapFont.HAlignment.CENTER;

		pauseButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown, Assets.hud.highlightButtonUp);
		pauseButton.x.set(0, Position.RIGHT);
		pauseButton.y.set(0, Position.TOP);
		pauseButton.width.set(75);
		pauseButton.height.set(75);
		pauseButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				C.navigate(new OptionsScreen(GameScreen.this));
			}
		};
		UIImage pauseIcon = pauseButton.add(new UIImage(Assets.hud.iconPause));
		pauseIcon.setSize(50, 50);
		pauseIcon.x.center();
		pauseIcon.y.center();

		warningIcon = new UIImage(Assets.hud.iconWarning);
		warningIcon.visible = false;
		warningIcon.setSize(50, 50);
		warningIcon.margin(7.5f);
		warningIcon.x.set(0, Position.RIGHT);
		warningIcon.y.center();

		dragging = new Dragging(this);

		// Input errors that are NullPointerExceptions while the game, session or context is gone
		// send the user back to the main screen. All other errors go to the default handling.
		stage = new UIStage() {
			@Override
			public boolean handleInputError(Throwable ex) {
				boolean handled;
				if (ex instanceof NullPointerException && (C.game == null || C.session == null || C.context == null)) {
					C.navigate(new MainScreen());
					handled = true;
				} else {
					handled = super.handleInputError(ex);
				}
				return handled;
			}
		};
		// Layers are added in drawing order: world labels first, then chat, then the item HUDs,
		// then dialogs, and the fader last so it covers everything.
		stage.add(labels);
		UILayer chatLayer = stage.addLayer();
		chatLayer.add(chatHud);
		chatLayer.add(warningIcon);
		UILayer itemsLayer = stage.addLayer();
		itemsLayer.add(playerHud);
		itemsLayer.add(targetHud);
		itemsLayer.add(joystickHud);
		itemsLayer.add(selectionHud);
		itemsLayer.add(pauseButton);
		itemsLayer.add(nextObjectiveHud);
		itemsLayer.add(quickNotificationLabel);

		UILayer dialogLayer = stage.addLayer();
		dialogLayer.add(inputDialogHud);
		dialogLayer.add(recipeHud);
		dialogLayer.add(talkHud);
		dialogLayer.add(travelHud);

		stage.getMainLayer().listener = new UIListener() {
			@Override
			public boolean onKeyPressed(UIControl sender, int keycode) {
				// On Android only BACK is consumed, and it opens the options. On other platforms
				// every key is reported as consumed. TAB toggles chat there, and F1 opens the
				// character chooser in debug builds.
				boolean consumed = true;
				if (Gdx.app.getType() == Application.ApplicationType.Android) {
					if (keycode == Keys.BACK) {
						C.navigate(new OptionsScreen(GameScreen.this));
					} else {
						consumed = false;
					}
				} else {
					if (keycode == Keys.TAB) {
						chatHud.toogleVisibility();
					} else {
						if (C.debug) {
							if (keycode == Keys.F1) {
								C.navigate(new CharChooserScreen(renderer));
							}
						}
					}
				}
				return consumed;
			}
		};
		stage.touchDownListener = new UIStage.TouchDownListener() {
			@Override
			public void onStageTouchDown(int x, int y) {
				// A repeating touch pattern on the stage opens the options screen as an escape
				// route.
				if (C.touchMonitor.isRepeatingPattern(x, y)) {
					C.navigate(new OptionsScreen(GameScreen.this));
				}
			}
		};

		// Hud of this screen:
		fpsLabel = new UILabel("FPS", Assets.font.normal);
		fpsLabel.width.set(50);
		fpsLabel.x.set(0, Position.LEFT);
		stage.add(fpsLabel);

		faderLabel = new UILabel("", Assets.font.normal, true);
		faderLabel.opacity = 0;

		fader = new UIImage(Assets.hud.white);
		fader.add(faderLabel);
		fader.color(0, 0, 0);
		// The fader starts fully opaque, so the first frame with a player fades in from black.
		fader.opacity = 1;
		stage.addLayer().add(fader);

		// Back key events are caught while this screen lives and released again in dispose.
		Gdx.input.setCatchBackKey(true);
	}

	public void addLabel(UIControl label) {
		labels.add(label);
	}

	@Override
	public void render(float dt) {
		// Once disposed, render does nothing, so a frame arriving after dispose does not touch
		// released resources.
		if (disposed) {
			return;
		}

		if (session == null || !session.running) {
			dispose();
			C.navigate(new MainScreen());
			return;
		}

		// Long frames are capped at 0.25 s, which keeps the physics loop below to about 15 fixed
		// steps.
		if (dt > 0.25f) {
			dt = 0.25f;
		}

		GL20 gl = Gdx.gl20;
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		selectionMarkEntity = null;

		// The player is attached on the first frame where the context has one. That frame starts
		// the channel fade-in, binds the HUD and the Move id, and snaps the camera to the player
		// plus offset without smoothing.
		if (player == null) {
			if (C.context == null || C.context.player == null) {
				return;
			}

			String channelTranslated = Translate.translate("Channel." + C.context.channelState.channelName);
			fadeIn(0, 0, 0, channelTranslated);

			player = C.context.player;

			playerHud.setPlayer(player);

			updatePlayerTerrainTimer = 2f;
			move.id = player.id;

			cameraTarget.set(player.spatial.position);
			Camera cam = renderer.camera;
			cam.position.x = cameraTarget.x + renderer.cameraOffset.x;
			cam.position.y = cameraTarget.y + renderer.cameraOffset.y;
			cam.position.z = cameraTarget.z + renderer.cameraOffset.z;

			// A player whose dna id is 1 goes straight to the character chooser.
			if (player.dna.id == 1) {
				C.navigate(new CharChooserScreen(renderer));
				return;
			}
		} else if (C.context == null) {
			C.navigate(new MainScreen());
			dispose();
			return;
		}

		if (requestContextUpdate) {
			requestContextUpdate = false;
			playerHud.skillsHud.requestUpdate = true;
		}

		labels.clear();

		// Visible colliding decorators get a physics body created lazily or reactivated. Hidden
		// ones have their body deactivated, so only bodies near the view take part in the
		// simulation.
		if (decorators != null) {
			for (int i = 0; i < decorators.items.length; i++) {
				Renderable renderable = decorators.items[i];
				renderer.calculateVisibility(renderable);

				if (renderer.draw(renderable)) {
					if (renderable.collide) {
						if (renderable.body == null) {
							renderable.createPolygonShape(C.context.world, false, renderable.spatial.angle());
						} else {
							renderable.body.setActive(true);
						}
					}
				} else {
					if (renderable.body != null) {
						renderable.body.setActive(false);
					}
				}
			}
		}

		// Render entities
		float closestSelectableDst = Float.MAX_VALUE;
		int waveEnemyCount = 0;
		int enemyCount = 0;
		// Both the size and the backing array length bound the loop, and an out-of-range read
		// leaves entity null, so a list changed during iteration only skips an entry.
		for (int i = 0; i < C.context.entityList.size && i < C.context.entityList.items.length; i++) {
			// The entity array may change while it is being iterated
			LocalEntity entity = null;
			try {
				entity = C.context.entityList.items[i];
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			if (entity != null) {
				if (entity.markedToRemove) {
					// Marked entities are only collected here and removed after the loop, so the
					// list is not changed while it is being iterated.
					removedEntities.add(entity);
				} else {
					// visibility need to be calculated first
					renderer.calculateVisibility(entity);

					entity.update(dt);

					// Wave entities in the Enemy group count as wave enemies even when not
					// visible. Other Enemy group entities count only when visible.
					if (entity.state.playerType == PlayerType.Wave && (entity.dna.group & Group.Enemy) == Group.Enemy) {
						waveEnemyCount++;
					}

					if (entity.visibilityFactor > 0) {
						// Among visible entities whose dna matches the current objective, the one
						// with the smallest squared distance to the player gets the selection
						// mark.
						if (nextObjectiveHud.enabled && nextObjectiveHud.currentDnaId > 0 && nextObjectiveHud.currentDnaId == entity.state.dnaId) {
							// Draw selection mark only for the closest
							float dstFromPlayer = player.spatial.position.dst2(entity.spatial.position);
							if (dstFromPlayer < closestSelectableDst) {
								closestSelectableDst = dstFromPlayer;
								selectionMarkEntity = entity;
							}
						}

						if ((entity.dna.group & Group.Enemy) == Group.Enemy) {
							enemyCount++;
						}
					}
				}
			}
		}

		// For the first two seconds after attach, the player is moved by a tiny offset each frame
		// and onPositionChanged is called.
		if (updatePlayerTerrainTimer > 0) {
			updatePlayerTerrainTimer -= dt;
			player.moveLocallyBy(0.001f, 0.0001f);
			player.onPositionChanged();
		}

		// Any wave enemy shows the pulsing warning icon, with opacity between 0.4 and 1, and sets
		// danger level 1. Without wave enemies, danger is 1 only when more than 10 visible enemies
		// are present.
		warningIcon.visible = waveEnemyCount > 0;
		if (warningIcon.visible) {
			warningTimer += dt;
			warningIcon.opacity = 0.7f + MathUtils.sin(warningTimer * 10) * 0.3f;
			C.context.environment.setDangerLevel(1);
		} else {
			C.context.environment.setDangerLevel(enemyCount > 10 ? 1 : 0);
		}

		// Remove entities marked for removal
		final boolean removedOne = removedEntities.size > 0;
		if (removedOne) {
			for (int r = 0; r < removedEntities.size; r++) {
				removeEntity(removedEntities.items[r]);
			}
			removedEntities.clear();
		}

		C.context.particles.update(dt);
		step = dt;
		// Splits dt into fixed slices. For dt 0.04 it steps 1/60, then 1/60, then the remaining
		// about 0.0067, and the loop ends when step goes negative.
		while (step > 0) {
			if (step > BOX2D_STEP) {
				C.context.world.step(BOX2D_STEP, 3, 3);
			} else {
				C.context.world.step(step, 3, 3);
			}
			step -= BOX2D_STEP;
		}
		C.context.refreshBodyList();

		updateCamera(dt);

		C.context.environment.update(player, dt);

		// The target HUD's entity overrides the objective mark, so an open target is always the
		// marked one.
		if (targetHud.visible && targetHud.entity != null) {
			selectionMarkEntity = targetHud.entity;
		}
		updateSelectionMark(dt);

		if (dragging.rendering) {
			dragging.renderEntity();
		}

		renderer.render(C.context.environment);

		chatHud.visible = !targetHud.container.visible;
		joystickHud.visible = C.settings.virutalPad && !targetHud.container.visible && !travelHud.visible;
		nextObjectiveHud.visible = C.settings.showHelpers && !targetHud.visible && nextObjectiveHud.enabled;

		// The notification timer is held while the talk HUD is open. Otherwise opacity falls
		// linearly, for example 1.5 s left gives 0.5.
		if (quickNotificationTimer > 0 && !talkHud.visible) {
			quickNotificationTimer -= dt;
			quickNotificationLabel.opacity = quickNotificationTimer / NOTIFICATION_TIME;
			if (quickNotificationTimer <= 0) {
				quickNotificationLabel.opacity = 0;
				quickNotificationLabel.visible = false;
			}
		}

		updatePicking(dt);
		// Player input is handled only when no control other than the world layer has focus,
		// unless the joystick is active or an action is pending.
		if (stage.focused() == null || stage.focused() == labels || joystickHud.isControlling || nextAction != null) {
			updatePlayer(dt);
		}

		if (C.debug) {
			fpsTimer += dt;
			fpsLabel.visible = !targetHud.visible && !nextObjectiveHud.visible;
			if (fpsTimer > 1) {
				fpsTimer = 0;
				fpsLabel.setText(new StringBuilder().append(Gdx.graphics.getFramesPerSecond()).append(" fps ").append(C.context.world.getBodyCount()).append(" colliders ").append(renderer.getLastRenderCount()).append(" visible ").append(C.context.entityList.size).append(" entities")
						.toString());
			}
		} else {
			fpsLabel.visible = false;
		}

		fadeInOrOut(dt);
		stage.render(dt);

		// When the player turns into a zombie, all player panels close once. The blood overlay
		// then ramps to 0.5 opacity over half a second and is drawn in the four screen corners,
		// mirrored by negative scales.
		if (player.isPlayerZombie()) {
			if (bloodPanelOpacity == 0) {
				playerHud.closeAll();
			}
			bloodPanelOpacity += dt;
			if (bloodPanelOpacity > 0.5f) {
				bloodPanelOpacity = 0.5f;
			}

			float size = 200 * C.resolution.scale;
			float hsize = size / 2;
			TextureRegion region = Assets.hud.bloodPanel;
			stage.spriteBatch.setColor(1, 1, 1, bloodPanelOpacity);
			stage.spriteBatch.begin();
			stage.spriteBatch.draw(region, 0, 0, hsize, hsize, size, size, 1, 1, 0);
			stage.spriteBatch.draw(region, 0, Gdx.graphics.getHeight() - size, hsize, hsize, size, size, 1, -1, 0);
			stage.spriteBatch.draw(region, Gdx.graphics.getWidth() - size, 0, hsize, hsize, size, size, -1, 1, 0);
			stage.spriteBatch.draw(region, Gdx.graphics.getWidth() - size, Gdx.graphics.getHeight() - size, hsize, hsize, size, size, -1, -1, 0);
			stage.spriteBatch.end();
		} else {
			bloodPanelOpacity = 0;
		}
		// Lights are cleared at the end of each frame, so they must be added again before the next
		// render.
		C.context.environment.lights.clear();
	}

	/**
	 * When the tap window expires, a double tap on empty space picks the long-press entities. A
	 * single tap that left the selection empty moves the player to the tap point instead.
	 */
	private void updatePicking(float dt) {
		if (tapTimer > 0) {
			tapTimer -= dt;
			if (tapTimer <= 0) {
				if (isDoubleTap) {
					pickSelection(true);
				} else {
					if (selection.size == 0) {
						moveToTapPosition();
					}
				}
			}
		}
	}

	/**
	 * Fade-out raises opacity over about 0.8 s, since the timer falls at 1.25 per second, and then
	 * runs its callback once. Fade-in lowers opacity by an accelerating amount, brings the label
	 * up at 1 per second, and hides the fader once it is transparent.
	 */
	private void fadeInOrOut(float dt) {
		if (fadeOutTimer > 0) {
			fadedOut = true;
			fadeOutTimer -= dt * 1.25f;
			if (fadeOutTimer < 0) {
				fadeOutTimer = 0;
				if (fadeOutCallback != null) {
					fadeOutCallback.run();
					fadeOutCallback = null;
				}
			}
			fader.opacity = 1 - fadeOutTimer;
			fader.visible = true;
		} else if (fader.opacity > 0 && !fadedOut) {
			fadeInTimer += dt * 0.2f;
			fader.opacity -= fadeInTimer * dt;
			faderLabel.opacity += dt;
			if (faderLabel.opacity > 1) {
				faderLabel.opacity = 1;
			}
			if (fader.opacity < 0) {
				faderLabel.opacity = 0;
				fadeInTimer = 0;
				fader.opacity = 0;
				fader.visible = false;
			}
		}
	}

	/**
	 * Draws the mark 0.25 above the marked entity. It pulses its horizontal scale by plus or minus
	 * 10% and spins 45 degrees per second. The colour is orange with a pulsing green channel while
	 * reaching, and plain amber otherwise.
	 */
	private void updateSelectionMark(float dt) {
		if (selectionMarkEntity != null) {
			selectionMarkEntity.useEnvironmentLights = false;

			selectionTime += dt;
			float sin = MathUtils.sin(selectionTime * 10f);
			float s = 1 + sin * 0.1f;

			selectionSprite.spatial.position.set(selectionMarkEntity.spatial.position);
			selectionSprite.spatial.position.y += 0.25f;
			selectionSprite.spatial.scale.set(s, 1, s);
			selectionSprite.spatial.rotation.setFromAxis(0, 1, 0, selectionTime * 45f);
			selectionSprite.spatial.updateModelMatrix();
			selectionSprite.useEnvironmentLights = false;

			if (reaching != null) {
				float green = 0.4f + 0.3f * sin;
				selectionSprite.color.set(1, green, 0.1f, 0.75f);
			} else {
				selectionSprite.color.set(1, 0.75f, 0.1f, 0.75f);
			}

			renderer.drawAlways(selectionSprite);
		} else {
			selectionTime = 0;
		}
	}

	/**
	 * Eases the camera toward the player plus the renderer offset. While shaking, a new offset is
	 * chosen every 0.03 s, scaled by the remaining shake time capped at 1, and added to the x and
	 * z targets. After a reset the first offset is a full plus or minus amplitude, and later ones
	 * are random within 0.8 of it.
	 */
	private void updateCamera(float dt) {
		cameraTarget.set(player.spatial.position);

		Camera cam = renderer.camera;
		if (cameraShakeTimer > 0) {
			cameraShakeTimer -= dt;
			if (cameraShakeTimer <= 0) {
				shakePos.set(0, 0);
			} else {
				shakeTimer -= dt;
				if (shakeTimer <= 0) {
					if (shakePos.x == 0) {
						shakePos.x = (MathUtils.randomBoolean() ? -1 : 1) * Math.min(cameraShakeTimer, 1);
						shakePos.y = (MathUtils.randomBoolean() ? -1 : 1) * Math.min(cameraShakeTimer, 1);
					} else {
						shakePos.x = MathUtils.random(-0.8f, 0.8f) * Math.min(cameraShakeTimer, 1);
						shakePos.y = MathUtils.random(-0.8f, 0.8f) * Math.min(cameraShakeTimer, 1);
					}
					shakeTimer = 0.03f;
				}
				cam.position.x += (cameraTarget.x + renderer.cameraOffset.x - cam.position.x + shakePos.x) * dt * cameraSpeed;
				cam.position.y += (cameraTarget.y + renderer.cameraOffset.y - cam.position.y) * dt * cameraSpeed;
				cam.position.z += (cameraTarget.z + renderer.cameraOffset.z - cam.position.z + shakePos.y) * dt * cameraSpeed;
			}
		} else {
			cam.position.x += (cameraTarget.x + renderer.cameraOffset.x - cam.position.x) * dt * cameraSpeed;
			cam.position.y += (cameraTarget.y + renderer.cameraOffset.y - cam.position.y) * dt * cameraSpeed;
			cam.position.z += (cameraTarget.z + renderer.cameraOffset.z - cam.position.z) * dt * cameraSpeed;
		}
	}

	private void updatePlayer(float dt) {
		if (joystickHud.isControlling) {
			// rotate the joystick direction by 45 degrees
			final float x = joystickHud.pos.x * 0.5f - joystickHud.pos.y * 0.5f;
			final float y = joystickHud.pos.x * 0.5f + joystickHud.pos.y * 0.5f;
			player.moveLocallyBy(2.5f * x, -y * 2.5f);
		} else {
			// Holding a touch outside a drag for more than 0.3 s moves the player to the touch
			// point, keeps any pending action, and stops following.
			boolean touching = !stage.isDragging() && Gdx.input.isTouched();
			if (touching) {
				moveLongPressTimer += dt;
				if (moveLongPressTimer > 0.3f) {
					ScreenToWorld.toWorldCoords(renderer.camera, Gdx.input.getX(), Gdx.input.getY(), touchPos);
					movePlayer(touchPos.x, touchPos.y, 0, nextAction);

					moveLongPressTimer = 0;
					reaching = null;
					selectionHud.visible = false;
				}
			} else {
				moveLongPressTimer = 0;
			}
		}

		moveSendTimer += dt;
		// Every 0.35 s this re-targets the followed entity and sends the current position while
		// the player moves or an action is pending. After that, one final Move is sent when the
		// player stops. cancelActions only rides on the first Move after a touch.
		if (moveSendTimer >= 0.35f) {
			if (reaching != null) {
				movePlayer(reaching.spatial.position.x, reaching.spatial.position.z, reachingRange, null);
				if (reaching.dna.speed == 0) {
					reaching = null;
				}
			}

			if (player.isMoving() || nextAction != null) {
				move.x = player.spatial.position.x;
				move.y = player.spatial.position.z;
				session.send(Events.Move, move);
				moveSendFinalPos = true;
			} else if (moveSendFinalPos) {
				moveSendFinalPos = false;
				move.x = player.spatial.position.x;
				move.y = player.spatial.position.z;
				session.send(Events.Move, move);
			}

			move.cancelActions = false;
			moveSendTimer = 0f;
		}

		// The pending action runs once the player is within dna.actionRange of the stored target.
		// A Move with the exact position is sent first.
		if (nextAction != null) {
			float dst = nextActionPos.dst(player.spatial.position.x, player.spatial.position.z);
			if (dst <= player.dna.actionRange) {
				// send the final move position before running the action
				move.x = player.spatial.position.x;
				move.y = player.spatial.position.z;
				session.send(Events.Move, move);
				moveSendFinalPos = true;

				nextAction.run();
				nextAction = null;
			}
		}

		// A skills change refreshes the player's strength from the skill state and marks the
		// skills panel for an update.
		if (C.context.skillsChanged) {
			C.context.skillsChanged = false;
			player.strength = (short) C.context.skillState.strength.getValue(player.dna);
			playerHud.skillsHud.requestUpdate = true;
		}
	}

	Vector2 tmpV2 = new Vector2();
	private final Vector2 tapPos = new Vector2();
	private final Vector2 nextActionPos = new Vector2();

	/**
	 * Does nothing for a player with speed 0, so a given action never runs. With a positive range,
	 * the target is pulled back toward the player by that range. From (0,0) to (3,4) with range
	 * 0.5 the target becomes (2.7, 3.6). If the player is already within range, the action runs at
	 * once and nothing is left pending.
	 */
	private void movePlayer(float x, float y, float distanceRange, Runnable action) {
		if (player.dna.speed != 0) {
			moveSendFinalPos = true;
			if (distanceRange > 0) {
				tmpV2.x = x - player.spatial.position.x;
				tmpV2.y = y - player.spatial.position.z;
				float len = tmpV2.len() - distanceRange;
				if (len > 0) {
					tmpV2.nor();
					x = player.spatial.position.x + tmpV2.x * len;
					y = player.spatial.position.z + tmpV2.y * len;
				} else {
					if (action != null) {
						action.run();
					}
					nextAction = null;
					return;
				}
			}

			nextAction = action;
			nextActionPos.set(x, y);
			player.moveLocally(x, y);
			moveSendFinalPos = true;
		}
	}

	/**
	 * Takes screen coordinates and tests the entity against the pick radius at that world point.
	 */
	public boolean isInPickArea(LocalEntity entity, float x, float y) {
		ScreenToWorld.toWorldCoords(renderer.camera, x, y, touchPos);
		return entity.inRange(touchPos.x, touchPos.y, PICK_RANGE);
	}

	/**
	 * Runs the target HUD's main action on the first selected entity, except for a remove action.
	 * An attack repeats the last executed equipped attack when that was the previous ground
	 * action.
	 */
	protected void fastAction() {
		if (firstSelected != null && targetHud.mainAction != null && !(targetHud.mainAction instanceof RemoveAction)) {
			if (targetHud.mainAction instanceof AttackAction && GroundAction.lastExecutedAction instanceof AttackEquippedAction) {
				GroundAction.lastExecutedAction.executeNow(player, firstSelected);
			} else {
				targetHud.mainAction.executeNow(player, firstSelected);
			}
		}
	}

	public void setSelected(LocalEntity entity) {
		targetHud.setEntity(entity);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		if (Assets.main != null) {
			Assets.main.dispose();
			Assets.main = null;
		}
		Gdx.input.setInputProcessor(stage);

		if (C.session != null) {
			C.session.send(Events.Pause, new Pause(false));
		}

		if (player != null) {
			playerHud.setPlayer(player);
		}

		if (C.context != null) {
			C.context.environment.musicState = Environment.MusicState.Normal;
		}

		C.track("screen/game");
	}

	@Override
	public void hide() {
		if (C.session != null) {
			C.session.send(Events.Pause, new Pause(true));
		}
		C.audio.stopMusic(false);
	}

	@Override
	public void pause() {
	}

	/**
	 * On every resolution except Desktop, the renderer is thrown away and rebuilt on resume.
	 */
	@Override
	public void resume() {
		if (C.resolution != Resolution.Desktop) {
			if (renderer != null) {
				renderer.dispose();
			}
			renderer = new GameRenderer(C.directory);
		}
	}

	private boolean disposed = false;

	/**
	 * Guarded by disposed, so repeated calls release the renderer and stage only once.
	 */
	@Override
	public void dispose() {
		if (disposed) {
			return;
		}
		C.audio.stopMusic(false);

		Gdx.input.setCatchBackKey(false);
		disposed = true;

		renderer.dispose();
		stage.dispose();

		if (Log.verbose) {
			Log.v("GameScreen disposed");
		}
	}

	/**
	 * When the removed entity is in a multi-entity selection, the entity now at its index is
	 * targeted, or the new last one if it was last. The selection HUD stays only while more than
	 * one entity remains. A single or empty selection clears the target.
	 */
	private void removeEntity(LocalEntity entity) {
		C.context.removeEntity(entity);

		if (selectionHud.visible) {
			int idx = selection.indexOf(entity, true);
			if (selection.size > 1) {
				if (idx >= 0) {
					selection.removeIndex(idx);
					if (idx < selection.size) {
						setSelected(selection.items[idx]);
					} else {
						setSelected(selection.items[selection.size - 1]);
					}
				}
				if (selection.size > 1) {
					selectionHud.show(selection);
				} else {
					selectionHud.visible = false;
				}
			} else {
				setSelected(null);
				selectionHud.visible = false;
			}
		} else {
			if (targetHud.entity == entity) {
				setSelected(null);
			}
		}
	}

	/**
	 * Resets the fade timer so each call shows the text at full opacity for three seconds.
	 */
	public void showQuickNotification(String text) {
		quickNotificationLabel.setText(text);
		quickNotificationLabel.visible = true;
		quickNotificationLabel.opacity = 1;
		quickNotificationTimer = NOTIFICATION_TIME;
		notificationSound.playAlways();
	}

	/**
	 * Collects every entity except the player within pickRange of (x, z). It records whether any
	 * has order 1000 or more, which decides whether a long press does anything.
	 */
	public void selectItemsInLocation(float x, float z, float pickRange) {
		if (C.context != null) {
			hasItemsToLongPress = false;
			selectionOrderList.clear();
			for (int i = 0; i < C.context.entityList.size; i++) {
				LocalEntity entity = C.context.entityList.items[i];
				if (entity != null && entity != player && entity.inRange(x, z, pickRange)) {
					selectionOrderList.add(entity);

					if (entity.dna.order >= 1000) {
						hasItemsToLongPress = true;
					}
				}
			}
		}
	}

	private final Array<LocalEntity> selection;
	/**
	 * Sorts by ascending dna.order, so the lowest order becomes firstSelected.
	 */
	private final Comparator<LocalEntity> pickComparator = new Comparator<LocalEntity>() {
		@Override
		public int compare(LocalEntity o1, LocalEntity o2) {
			return o1.dna.order > o2.dna.order ? 1 : o1.dna.order < o2.dna.order ? -1 : 0;
		}
	};
	private final Array<LocalEntity> removedEntities;

	/**
	 * Keeps entities with order below 1000 for a tap, or 1000 and above for a long press. The
	 * selection HUD is shown only for two or more matches. It always ends by setting the target,
	 * to null when nothing matched.
	 */
	private void pickSelection(boolean isLongPress) {
		if (C.context != null) {
			selection.clear();
			firstSelected = null;
			selectionHud.visible = false;

			int size = selectionOrderList.size();
			if (size > 0) {
				Collections.sort(selectionOrderList, pickComparator);

				for (int i = 0; i < size; i++) {
					LocalEntity entity = selectionOrderList.get(i);
					if (isLongPress ? entity.dna.order >= 1000 : entity.dna.order < 1000) {
						selection.add(entity);
					}
				}

				if (selection.size > 0) {
					firstSelected = selection.first();

					if (selection.size > 1) {
						selectionHud.show(selection);
					}
				}

				if (Log.verbose) {
					Log.v("Selected: " + firstSelected);
				}
			}
			setSelected(firstSelected);
			reaching = null;
			moveLongPressTimer = 0;
		}
	}

	private boolean isDoubleTap;
	protected boolean hasItemsToLongPress;
	public boolean requestContextUpdate = true;
	public LocalEntity firstSelected;

	/**
	 * Text is shown at full opacity at once. The screen darkens over about 0.8 s, and onComplete
	 * runs once when it is fully covered.
	 */
	public void fadeOut(int r, int g, int b, String text, Runnable onComplete) {
		fadeOutTimer = 1;
		fader.color(r, g, b);
		fader.opacity = 0;
		fader.visible = true;

		faderLabel.setText(text);
		faderLabel.opacity = 1;

		fadeOutCallback = onComplete;
	}

	/**
	 * Resets any fade-out and starts fully covered, so a caption can appear over black before the
	 * view clears.
	 */
	public void fadeIn(int r, int g, int b, String text) {
		fadedOut = false;
		fadeOutTimer = 0;
		fader.color(r, g, b);
		fader.opacity = 1;
		fader.visible = true;
		faderLabel.opacity = 0;

		faderLabel.setText(text);
	}

	@Override
	public void onPurchased(String data) {
	}

	/**
	 * A tap outside the window closes open dialogs and either moves the player or selects entities
	 * and opens the 0.3 s window. A tap inside the window is a double tap on empty ground, or a
	 * fast action on the selected entity.
	 */
	public void tap(float x, float y, float pickRange) {
		tapPos.set(x, y);
		if (tapTimer <= 0) {
			reaching = null;
			isDoubleTap = false;
			selectItemsInLocation(tapPos.x, tapPos.y, pickRange);
			if (selectionOrderList.size() == 0) {
				moveToTapPosition();
			} else {
				tapTimer = 0.3f;
				pickSelection(false);
			}
			if (talkHud.visible) {
				talkHud.close();
			}
			if (travelHud.visible) {
				travelHud.close();
			}
			if (recipeHud.visible) {
				recipeHud.close();
			}
		} else {
			if (firstSelected == null) {
				isDoubleTap = true;
			} else {
				fastAction();
			}
		}
	}

	/**
	 * Keeps any pending action while moving to the tapped point, and clears every selection state.
	 */
	private void moveToTapPosition() {
		movePlayer(tapPos.x, tapPos.y, 0, nextAction);
		tapTimer = 0;
		firstSelected = null;
		selectionHud.visible = false;
		selection.clear();
		setSelected(null);
	}
}
