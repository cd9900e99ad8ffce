/*
 * Lets the player pick a dna, hair, body and legs model while a turning preview of the player
 * entity is drawn inside a room mesh. The constructor builds the stage (title, right-hand panel,
 * done button, preview icons and a tab group holding four grids) and then fills in every
 * selection. A tap in any grid stores the item as that grid's `selected` and calls updateChar,
 * which writes the choices into the shared `C.context.player`. render eases the rotation, places
 * camera, room and lights around the player and draws scene and stage each frame. The done button,
 * or the Android back key, sends the choices to the session and navigates to the game screen; show
 * and hide switch terrain, input and music.
 */
package fabrica.game.hud;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.CharState;
import fabrica.api.model.BodyModel;
import fabrica.api.model.HairModel;
import fabrica.api.model.LegsModel;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGridView;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.g2d.UIStage;
import fabrica.g2d.UITabGroup;
import fabrica.g3d.Renderable;
import fabrica.game.GameRenderer;
import fabrica.game.Layer;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;

import java.util.ArrayList;

/** shows a scene with the player's character where the user can pick its dna, hair, body and legs. */
public class CharChooserScreen implements Screen {
	/**
	 * Copied from the player's position every frame; the camera is then placed at this point plus
	 * cameraOffset.
	 */
	public final Vector3 cameraTarget = new Vector3();
	/**
	 * Fixed offset from the player, e.g. a player at (0, 0, 0) puts the camera at (7, 13, 6).
	 */
	private final Vector3 cameraOffset = new Vector3(7, 13, 6);
	private final GameRenderer renderer;
	private final UIStage stage;
	private final Renderable room;

	/**
	 * Used as both width and height of every tab button and passed to the tab group.
	 */
	private final int tabButtonSize = 75;
	private final UIIcon charIcon;
	private final UIIcon charHairIcon;
	private final UIButton okButton;
	/**
	 * Each grid keeps its current choice in `selected`; updateChar and the done button read `.id`
	 * from all four, so they rely on the constructor having set every one.
	 */
	private UIGridView<HairModel> hairItemsGroup;
	private UIGridView<BodyModel> bodyItemsGroup;
	private UIGridView<LegsModel> legsItemsGroup;
	private UIGridView<Dna> dnaItemsGroup;
	/**
	 * nextAngle is the target yaw in degrees, moved by dragging; angle trails it and is what is
	 * applied to the player.
	 */
	private float nextAngle;
	private float angle;

	public CharChooserScreen(GameRenderer renderer) {
		this.renderer = renderer;
		this.stage = new UIStage();

		// The room follows the player's position in render, so the player always stands in it.
		this.room = new Renderable();
		this.room.mesh = Assets.components.get("Terrain/CharRoom");
		this.room.layer = Layer.LowDecorator;

		final UILabel titleLabel = stage.add(new UILabel(Translate.translate("Hud.CharacterBuilder"), Assets.font.normal));
		titleLabel.hAlignment = BitmapFont.HAlignment.CENTER;
		titleLabel.height.set(30);
		titleLabel.y.set(40, Position.TOP);

		final UIGroup group = stage.add(new UIGroup());
		group.width.set(310);
		group.x.set(0, Position.RIGHT);
		group.add(new UIImage(Assets.hud.panel));

		okButton = group.add(new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown));
		okButton.margin(10);
		okButton.setBounds(0, 0, 200, 100);
		okButton.add(new UILabel(Translate.translate("Hud.Done"), Assets.font.normal, true));
		// Builds a CharState from the four selected ids, sends it with Events.CharChanged and only
		// then leaves for the game screen.
		okButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				CharState charState = new CharState();
				charState.dnaId = dnaItemsGroup.selected.id;
				charState.hairModel = hairItemsGroup.selected.id;
				charState.bodyModel = bodyItemsGroup.selected.id;
				charState.legsModel = legsItemsGroup.selected.id;

				C.session.send(Events.CharChanged, charState);
				C.navigate(C.game);
			}
		};

		final UIGroup charDisplay = group.add(new UIGroup());
		// Placed beside the 200-wide done button; the dna icon and hair icon share this group to
		// form the small preview.
		charDisplay.setBounds(200, 5, 100, 100);
		this.charIcon = charDisplay.add(new UIIcon());
		this.charHairIcon = charDisplay.add(new UIIcon());

		final UITabGroup tabGroup = new UITabGroup(tabButtonSize);
		tabGroup.margin(5, 0, 5, 105);
		group.add(tabGroup);

		// The dna grid is built and given a selection before the hair tab exists, because each
		// hair item's icon reads dnaItemsGroup.selected.
		createCharTab(tabGroup);
		// a player still on dna 1 starts with the first player dna
		if (C.context.player.dna.id == 1)
			dnaItemsGroup.selected = DnaMap.getPlayers().get(0);
		else
			dnaItemsGroup.selected = C.context.player.dna;

		createHairTab(tabGroup);
		createBodyTab(tabGroup);
		createLegsTab(tabGroup);

		// a player still on dna 1 gets random models, otherwise the current ones are kept
		if (C.context.player.dna.id == 1) {
			// MathUtils.random(n) returns 0..n inclusive, so size() - 1 gives a valid index; with
			// 5 models the index is 0 to 4.
			hairItemsGroup.selected = hairItemsGroup.items.get(MathUtils.random(hairItemsGroup.items.size() - 1));
			bodyItemsGroup.selected = bodyItemsGroup.items.get(MathUtils.random(bodyItemsGroup.items.size() - 1));
			legsItemsGroup.selected = legsItemsGroup.items.get(MathUtils.random(legsItemsGroup.items.size() - 1));
		} else {
			// Restores the models saved in the player's state by looking up their ids.
			hairItemsGroup.selected = HairModel.getFromId(C.context.player.state.hairModel);
			bodyItemsGroup.selected = BodyModel.getFromId(C.context.player.state.bodyModel);
			legsItemsGroup.selected = LegsModel.getFromId(C.context.player.state.legsModel);
		}

		// Runs only now, once all four selections are set, to push them into the player and the
		// preview icons.
		updateChar();
		// Both start equal so the first frames show no easing swing.
		nextAngle = 90;
		angle = 90;
	}

	private void createCharTab(UITabGroup tabGroup) {
		final UIListener dnaSelectorListener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// The hair grid is refreshed because every hair item embeds the icon of the
				// selected dna.
				dnaItemsGroup.selected = (Dna)((UICollectionViewItem) sender).getItem();
				hairItemsGroup.refresh();
				updateChar();
			}
		};
		// Each dna becomes a 100 by 100 button showing its icon; all items share one listener,
		// which finds the chosen dna from the tapped item.
		dnaItemsGroup = new UIGridView<Dna>() {
			@Override
			protected UICollectionViewItem<Dna> createViewItem(Dna item) {
				final UICollectionViewItem<Dna> i = new UICollectionViewItemButton<>(Assets.hud.buttonDown, Assets.hud.buttonUp);
				i.getUIControl().setBounds(0, 0, 100, 100);
				i.getUIControl().add(new UIIcon(Assets.icons.findByDna(item)));
				i.getUIControl().listener = dnaSelectorListener;
				return i;
			}
		};
		dnaItemsGroup.setItems(DnaMap.getPlayers());
		tabGroup.add(new TabButton(tabButtonSize, tabButtonSize, Assets.hud.iconTabChar), new UIScrollView(dnaItemsGroup));
	}

	private void createHairTab(UITabGroup tabGroup) {
		final UIListener hairSelectorListener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				hairItemsGroup.selected = (HairModel) ((UICollectionViewItem) sender).getItem();
				updateChar();
			}
		};
		hairItemsGroup = new UIGridView<HairModel>() {
			@Override
			protected UICollectionViewItem<HairModel> createViewItem(HairModel item) {
				final UICollectionViewItem<HairModel> i = new UICollectionViewItemButton<>(Assets.hud.buttonDown, Assets.hud.buttonUp);
				i.getUIControl().setBounds(0, 0, 100, 100);
				// Shows the hair over the currently selected dna, which is why a dna change
				// refreshes this grid.
				i.getUIControl().add(new UIIcon(Assets.icons.findByDna(dnaItemsGroup.selected)));
				i.getUIControl().add(new UIIcon(Assets.icons.findByHairType(item)));
				i.getUIControl().listener = hairSelectorListener;
				return i;
			}
		};

		// Copies HairModel.all into a list for setItems; the body and legs tabs do the same with
		// their own models.
		ArrayList<HairModel> hairModels = new ArrayList<HairModel>();
		for (HairModel hairModel : HairModel.all)
			hairModels.add(hairModel);

		hairItemsGroup.setItems(hairModels);
		tabGroup.add(new TabButton(tabButtonSize, tabButtonSize, Assets.hud.iconTabHair), new UIScrollView(hairItemsGroup));
	}

	private void createBodyTab(UITabGroup tabGroup) {
		final UIListener selectorListener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				bodyItemsGroup.selected = (BodyModel) ((UICollectionViewItem) sender).getItem();
				updateChar();
			}
		};
		bodyItemsGroup = new UIGridView<BodyModel>() {
			@Override
			protected UICollectionViewItem<BodyModel> createViewItem(BodyModel item) {
				final UICollectionViewItem<BodyModel> i = new UICollectionViewItemButton<>(Assets.hud.buttonDown, Assets.hud.buttonUp);
				i.getUIControl().setBounds(0, 0, 100, 100);
				i.getUIControl().add(new UIIcon(Assets.icons.findByBodyType(item)));
				i.getUIControl().listener = selectorListener;
				return i;
			}
		};

		ArrayList<BodyModel> bodyModels = new ArrayList<BodyModel>();
		for (BodyModel bodyModel : BodyModel.all)
			bodyModels.add(bodyModel);

		bodyItemsGroup.setItems(bodyModels);
		tabGroup.add(new TabButton(tabButtonSize, tabButtonSize, Assets.hud.iconTabBody), new UIScrollView(bodyItemsGroup));
	}

	private void createLegsTab(UITabGroup tabGroup) {
		final UIListener selectorListener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				legsItemsGroup.selected = (LegsModel) ((UICollectionViewItem) sender).getItem();
				updateChar();
			}
		};
		legsItemsGroup = new UIGridView<LegsModel>() {
			@Override
			protected UICollectionViewItem<LegsModel> createViewItem(LegsModel item) {
				final UICollectionViewItem<LegsModel> i = new UICollectionViewItemButton<>(Assets.hud.buttonDown, Assets.hud.buttonUp);
				i.getUIControl().setBounds(0, 0, 100, 100);
				i.getUIControl().add(new UIIcon(Assets.icons.findByLegsType(item)));
				i.getUIControl().listener = selectorListener;
				return i;
			}
		};

		ArrayList<LegsModel> legsModels = new ArrayList<LegsModel>();
		for (LegsModel legsModel : LegsModel.all)
			legsModels.add(legsModel);

		legsItemsGroup.setItems(legsModels);
		tabGroup.add(new TabButton(tabButtonSize, tabButtonSize, Assets.hud.iconTabLegs), new UIScrollView(legsItemsGroup));
	}

	/**
	 * Writes the chosen hair, body and legs ids into the player's state and applies the dna
	 * through onDnaChanged, so the entity drawn in render shows the choice; the preview icons then
	 * follow the dna and hair.
	 */
	protected void updateChar() {
		final LocalEntity player = C.context.player;
		player.state.hairModel = this.hairItemsGroup.selected.id;
		player.state.bodyModel = this.bodyItemsGroup.selected.id;
		player.state.legsModel = this.legsItemsGroup.selected.id;
		player.onDnaChanged(this.dnaItemsGroup.selected);

		charIcon.drawable = Assets.icons.findByDna(dnaItemsGroup.selected);
		charHairIcon.drawable = Assets.icons.findByHairType(hairItemsGroup.selected);
	}

	@Override
	public void render(float dt) {
		final GL20 gl = Gdx.gl20;
		// Full-window viewport cleared to white in both colour and depth.
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClearColor(1, 1, 1, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		// disables lights
		C.context.environment.lights.clear();
		// The lights are set again further down before anything is drawn, so the room lighting is
		// what the scene uses.
		C.context.environment.lights.ambientColor.set(1.0f, 1.0f, 1.0f, 1.0f);

		// rotates the player while dragging
		if (Gdx.input.isTouched())
			nextAngle += Gdx.input.getDeltaX() * dt * 50;
		// Eases toward the target by dt * 10 of the gap each frame, e.g. at dt = 0.016 about 16%
		// of the remaining gap closes per frame.
		angle += (nextAngle - angle) * dt * 10;
		LocalEntity player = C.context.player;
		// Cleared each frame before the controller update, so the preview never keeps a swimming
		// state.
		player.swiming = false;
		// Turns the player about the vertical y axis by angle degrees; the model matrix must be
		// rebuilt for the new rotation to show.
		player.spatial.rotation.setFromAxis(0, 1, 0, angle);
		player.spatial.updateModelMatrix();
		player.controller.update(dt);

		cameraTarget.set(C.context.player.spatial.position);
		final Camera cam = renderer.camera;
		// Only the camera position is set here; it keeps the fixed offset so the view moves with
		// the player.
		cam.position.x = cameraTarget.x + cameraOffset.x;
		cam.position.y = cameraTarget.y + cameraOffset.y;
		cam.position.z = cameraTarget.z + cameraOffset.z;

		// The room mesh is centred on the player and its matrix rebuilt before drawing.
		room.spatial.position.set(C.context.player.spatial.position);
		room.spatial.updateModelMatrix();
		C.context.environment.lights.ambientColor.set(0.1f, 0.3f, 0.5f, 1.0f);
		C.context.environment.lights.clear();
		// Two lights replace the cleared set: one at the room shifted 2 units back in z, one at
		// the player.
		C.context.environment.lights.add(room.spatial.position.x, room.spatial.position.z - 2f, 4f, 1f, 0.6f, 0);
		C.context.environment.lights.add(player.spatial.position.x, player.spatial.position.z, 2f, 1f, 1f, 1f);

		// Room and player are handed to the renderer, then render draws them with the environment
		// just set up.
		renderer.drawAlways(room);
		renderer.drawAlways(player);
		renderer.render(C.context.environment);

		// draws our controls
		stage.render(dt);

		// The back key is polled each frame while it is held rather than received as an event. It
		// acts as done, so the server gets the state the player now shows.
		if (Gdx.app.getType() == Application.ApplicationType.Android && Gdx.input.isKeyPressed(Input.Keys.BACK))
			okButton.listener.onTap(okButton, 0, 0, 0);
	}

	/**
	 * Nothing is recomputed on resize; the viewport is taken from the window size every frame in
	 * render.
	 */
	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Terrain is hidden so only the room and player show, and the stage takes input so grids,
		// tabs and the done button get taps; menu music plays and the screen view is tracked.
		renderer.terrainEnabled = false;
		Gdx.input.setInputProcessor(stage);
		C.audio.playMusic(true, "Menu");
		C.track("screen/char");
	}

	@Override
	public void hide() {
		// Turns terrain back on for the next screen and stops the menu music.
		renderer.terrainEnabled = true;
		C.audio.stopMusic(false);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
