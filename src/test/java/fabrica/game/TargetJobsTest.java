package fabrica.game;

import static fabrica.ClientHarness.*;
import static fabrica.g2d.UIDriver.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;

import fabrica.C;
import fabrica.ClientHarness;
import fabrica.api.action.Attack;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.message.ItemState;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIProgressBar;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIScrollView;
import fabrica.g2d.UITextField;
import fabrica.game.action.*;
import fabrica.game.hud.TargetHud;
import fabrica.network.Peer;
import fabrica.network.io.DataMessageInputStream;
import fabrica.network.io.DataMessageOutputStream;
import fabrica.stubs.GameServerStandIn;
import fabrica.stubs.GameServerStandIn.Channel;
import fabrica.stubs.GameServerStandIn.ServerEntity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The actions on a target, each tapped in the target HUD against the stand-in, and the rules they rest on. */
public class TargetJobsTest {

	static int port;

	@BeforeClass
	public static void startServerAndClient() throws Exception {
		// Only moderators may remove an entity.
		System.setProperty("moderators", "jack,nora");
		port = startServer();
		start("localhost", port, false);
	}

	@After
	public void signOut() throws Exception {
		onGl(() -> {
			if (C.session != null) C.session.signOut();
		});
		// Waits until the session and the game screen are gone, so the next sign-in starts clean.
		waitFor(() -> C.session == null && C.game == null);
	}

	@Test
	public void attackWithBareHandsAndTheEquippedWeaponLowersTheTargetsHealthUntilItIsGone() throws Exception {
		int deer = place("Deer", 1, 0).state.id;
		enter("arthur");
		give("arthur", "Knife", 1);
		use(AttackAction.class, deer);
		// Bare hands take 2 from the deer's 60 health, and the health bar shows 58/60.
		waitFor(() -> entity(deer).state.health == 58 && ((UIProgressBar) field(C.game.targetHud, "healthBar")).position == 58f / 60);
		use(AttackEquippedAction.class, deer);
		// The knife takes 17, so health goes from 58 to 41.
		waitFor(() -> entity(deer).state.health == 41);
		use(AttackEquippedAction.class, deer);
		use(AttackEquippedAction.class, deer);
		// Three more knife hits take it from 41 to 24 to 7 and then below zero. The deer then
		// leaves the client, the target HUD and the server.
		use(AttackEquippedAction.class, deer);
		waitFor(() -> entity(deer) == null && C.game.targetHud.entity == null);
		assertFalse(server.entities.containsKey(deer));
	}

	@Test
	public void throwHitsTheTargetAndUsesUpTheThrownItem() throws Exception {
		int deer = place("Deer", 1, 1).state.id;
		enter("bertha");
		short stone = DnaMap.get("Stone").id;
		give("bertha", "Stone", 2);
		use(ThrowAction.class, deer);
		// Each stone takes 8 health, from 60 to 52 and then 44, and each throw uses up one stone.
		waitFor(() -> entity(deer).state.health == 52 && C.context.player.containerState.findByDnaId(stone).amount == 1);
		use(ThrowAction.class, deer);
		waitFor(() -> entity(deer).state.health == 44 && C.context.player.containerState.findByDnaId(stone) == null);
		// Once no stone is left, the throw action is no longer offered.
		assertFalse(offered(C.context.player, entity(deer)).contains("ThrowAction"));
	}

	@Test
	public void healRaisesTheTargetsHealthByTheItemsHealUpToItsMost() throws Exception {
		ServerEntity wounded = place("Deer", 1, -1);
		// Health is set before anyone enters, so the client first sees the deer at 20.
		wounded.state.health = 20;
		int deer = wounded.state.id;
		enter("cedric");
		give("cedric", "Bandage", 1);
		use(HealAction.class, deer);
		waitFor(() -> entity(deer).state.health == 45);
		use(HealAction.class, deer);
		// A bandage adds 25, but 45 + 25 = 70 is capped at the deer's maximum of 60.
		waitFor(() -> entity(deer).state.health == 60);
	}

	@Test
	public void openShowsTheContainersItemsAndATapAgainClosesThem() throws Exception {
		int chest = place("Chest", -1, 0).state.id;
		enter("dora");
		use(OpenAction.class, chest);
		waitFor(() -> C.game.targetHud.isContainerVisible());
		List<String> items = onGl(() -> {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < entity(chest).containerState.size; i++) {
				ItemState item = entity(chest).containerState.items[i];
				names.add(item.amount + " " + DnaMap.get(item.dnaId).name);
			}
			return names;
		});
		// `containsAll` allows the chest to hold other items too.
		assertTrue(items.containsAll(Arrays.asList("2 Wood", "2 Plank")));
		use(OpenAction.class, chest);
		// The second tap closes the container at once, with no wait for the server.
		assertFalse(onGl(() -> C.game.targetHud.isContainerVisible()));
	}

	@Test
	public void switchTurnsTheTargetIntoItsSwitchDnaWithItsName() throws Exception {
		int gate = place("Gate", 0, 1).state.id;
		enter("emil");
		use(SwitchAction.class, gate);
		waitFor(() -> "OpenGate".equals(entity(gate).dna.name));
		// The HUD shows the new dna's display name, which differs from its dna name.
		assertEquals("Open gate", onGl(() -> ((UILabel) field(C.game.targetHud, "nameLabel")).getText()));
	}

	@Test
	public void rotateTurnsTheTargetAndNotThePlayer() throws Exception {
		int chair = place("Chair", 0, -1).state.id;
		enter("fay");
		// The callable runs in the same GL task right after the tap, so it sees the client's
		// rotation before any answer from the server.
		short[] rotations = use(RotateAction.class, chair, () -> new short[] { entity(chair).state.rotation, C.context.player.state.rotation });
		assertEquals(90, rotations[0]);
		// The player's own rotation stays 0.
		assertEquals(0, rotations[1]);
		// The server must agree on the first 90 degrees before the second turn.
		waitFor(() -> server.entities.get(chair).state.rotation == 90);
		use(RotateAction.class, chair);
		waitFor(() -> server.entities.get(chair).state.rotation == 180 && entity(chair).state.rotation == 180);
	}

	@Test
	public void talkShowsTheTalkTextOfTheTargetsDna() throws Exception {
		int hermit = place("Hermit", -1, 1).state.id;
		enter("gwen");
		use(TalkAction.class, hermit);
		// The talk text includes the player's name.
		assertTrue(onGl(() -> C.game.talkHud.visible && texts(C.game.talkHud).contains("Welcome, gwen.")));
	}

	@Test
	public void renameOpensTheDialogAfterAnyTryAndShowsTheNewName() throws Exception {
		int sign = place("Signpost", -1, -1).state.id;
		enter("hugo");
		use(LabelAction.class, sign);
		// A blank name is entered first. The second use must still open the dialog.
		enterText("  ");
		use(LabelAction.class, sign);
		enterText("North");
		waitFor(() -> "North".equals(entity(sign).name));
	}

	@Test
	public void linkShowsTheLinkedDnaAndATapAgainUnlinks() throws Exception {
		int beacon = place("Beacon", 2, 0).state.id;
		enter("ida");
		use(LinkAction.class, beacon);
		waitFor(() -> C.context.linkedDna != null && "Beacon".equals(C.context.linkedDna.name));
		// The linked dna shows as a button in the player HUD.
		assertTrue(onGl(() -> ((UIButton) field(C.game.playerHud, "linkedButton")).visible));
		use(LinkAction.class, beacon);
		waitFor(() -> C.context.linkedDna == null);
	}

	@Test
	public void removeTakesTheEntityOutOfTheWorld() throws Exception {
		int rubble = place("Rubble", 0, 2).state.id;
		enter("jack");
		// This player is in the moderators property, so removing is offered.
		use(RemoveAction.class, rubble);
		waitFor(() -> entity(rubble) == null);
		assertFalse(server.entities.containsKey(rubble));
	}

	@Test
	public void travelRebuildsTheGameOnTheDestinationsMapBesideIt() throws Exception {
		enter("kate");
		int harbor = onGl(() -> {
			// The harbor is already in the client's world at the start of the first map.
			for (LocalEntity e : C.context.entityList) if ("Harbor".equals(e.dna.name)) return e.id;
			return 0;
		});
		use(TravelAction.class, harbor);
		// The old screen is kept to tell it apart from the one travel rebuilds.
		final GameScreen before = onGl(() -> C.game);
		// The travel action asks for confirmation with a "Travel" button.
		onGl(() -> tap(C.game.stage, "Travel"));
		waitFor(() -> C.game != before && game.getScreen() == C.game && "Map2".equals(C.context.channelState.mapName));
		float[] at = onGl(() -> new float[] { C.context.player.state.x, C.context.player.state.y });
		ServerEntity island = null;
		for (ServerEntity e : server.inWorld("Map2")) if ("Island".equals(e.dna.name)) island = e;
		assertEquals(island.state.x, at[0], 0);
		// The player lands 2 units above the island's position on the second map.
		assertEquals(island.state.y + 2, at[1], 0);
		// The player's own server entity must appear in the new client world.
		assertNotNull(onGl(() -> C.context.getEntity(server.characters.get("kate").state.id)));
	}

	@Test
	public void aPlayerWithoutHealthBecomesAZombieAndSuicideBringsItBackAtTheStart() throws Exception {
		enter("liam");
		// Moves away from the start at (32, 32), so coming back there can be seen.
		moveTo(30, 31);
		waitFor(() -> C.context.player.state.x == 30);
		Peer other = new Peer(port, "mia");
		other.await(22);
		ServerEntity liam = server.characters.get("liam");
		synchronized (server) {
			// At 1 health, a single bite from the other player ends the character's health.
			liam.state.health = 1;
		}
		Attack bite = new Attack();
		bite.targetId = liam.state.id;
		bite.modifierId = server.characters.get("mia").state.id;
		other.send((byte) 13, bite);
		waitFor(() -> C.context.player.isPlayerZombie() && C.game.nextObjectiveHud.nextObjective != null);
		// The helper then shows objective 0.
		assertEquals(0, (int) onGl(() -> (int) C.game.nextObjectiveHud.nextObjective.id));
		UIButton suicide = onGl(() -> (UIButton) field(C.game.playerHud, "suicideButton"));
		waitFor(() -> suicide.visible && suicide.getActualWidth() > 0);
		onGl(() -> tap(C.game.stage, suicide));
		waitFor(() -> "Survivor".equals(C.context.player.dna.name) && C.context.player.state.health == 100);
		assertEquals("You are back", onGl(() -> ((UILabel) field(C.game, "faderLabel")).getText()));
		// The position is checked on the spatial, on x and z, so the drawn player is back at (32,
		// 32) and not only its state.
		waitFor(() -> C.context.player.spatial.position.x == 32 && C.context.player.spatial.position.z == 32);
		other.close();
		// One who comes later sees it standing at the start, with no move left to make.
		Peer later = new Peer(port, "noah");
		// The later peer waits for a message of type 29 before reading what it was sent.
		later.await(29);
		EntityState seen = null;
		for (Object o : later.all(5)) if (((EntityState) o).id == liam.state.id) seen = (EntityState) o;
		// Destination equal to position shows no walk is left pending.
		assertEquals(Arrays.asList(32f, 32f, 32f, 32f), Arrays.asList(seen.x, seen.y, seen.destX, seen.destY));
		later.close();
	}

	@Test
	public void theTargetHudOffersWhatTheTargetsActionsAndTheAccessRulesAllow() throws Exception {
		enter("nora");
		LocalEntity player = onGl(() -> C.context.player);
		// This player is a moderator, so remove comes after each main action.
		assertEquals(Arrays.asList("OpenAction", "RemoveAction"), offered(player, local("Chest", null)));
		assertEquals(Arrays.asList("SwitchAction", "RemoveAction"), offered(player, local("Gate", null)));
		assertEquals(Arrays.asList("TravelAction", "RemoveAction"), offered(player, local("Harbor", null)));
		assertEquals(Arrays.asList("AttackAction", "RemoveAction"), offered(player, local("Deer", null)));

		// A plain player: no remove, and nothing it may not modify.
		LocalEntity plain = local("Survivor", null);
		LocalEntity fixed = local("Signpost", null);
		// A clan id of -2 on the signpost leaves nothing offered to a plain player.
		fixed.state.clanId = -2;
		assertEquals(Arrays.asList("LabelAction"), offered(plain, local("Signpost", null)));
		assertEquals(Arrays.asList(), offered(plain, fixed));

		// Security 1 lets in its creator only, security 2 its clan.
		Dna locked = copy(DnaMap.get("Chest"));
		// The copy gets a security value, while the shared Chest dna in `DnaMap` stays as it is.
		locked.security = 1;
		LocalEntity made = local("Chest", locked);
		// A creator id one higher than the player's belongs to someone else.
		made.state.creatorId = plain.id + 1;
		assertEquals(Arrays.asList(), offered(plain, made));
		made.state.creatorId = plain.id;
		assertEquals(Arrays.asList("OpenAction"), offered(plain, made));
		locked.security = 2;
		// With security 2, the creator check no longer applies. Only a matching clan id of 7 lets
		// the player in.
		made.state.clanId = 7;
		assertEquals(Arrays.asList(), offered(plain, made));
		plain.state.clanId = 7;
		assertEquals(Arrays.asList("OpenAction"), offered(plain, made));

		// A zombie only attacks.
		LocalEntity zombie = local("Zombie", null);
		// A zombie is offered attack and nothing else, not even the chest's open action.
		assertEquals(Arrays.asList("AttackAction"), offered(zombie, local("Deer", null)));
		assertEquals(Arrays.asList(), offered(zombie, local("Chest", null)));
	}

	@Test
	public void reachWalksToATargetOutOfTheModifiersRangeAndStopsShortOfIt() throws Exception {
		enter("olga");
		float[] reached = onGl(() -> {
			LocalEntity player = C.context.player;
			LocalEntity near = local("Chair", null), far = local("Chair", null), farther = local("Chair", null);
			near.spatial.position.set(player.spatial.position.x + 1, 0, player.spatial.position.z);
			far.spatial.position.set(player.spatial.position.x + 3, 0, player.spatial.position.z);
			farther.spatial.position.set(player.spatial.position.x + 10, 0, player.spatial.position.z);
			Reach reach = new Reach();
			Dna stone = DnaMap.get("Stone");
			// Bare hands are tried at 1 and 3 units. The stone is tried at 3 and 10 units.
			return new float[] { reach.at(player, near, player.dna), reach.at(player, far, player.dna), reach.at(player, far, stone), reach.at(player, farther, stone) };
		});
		// Bare hands reach 1.5: within three quarters of it no walk; a short range walks to a fifth of it, a long one to 0.95 of it.
		assertArrayEquals(new float[] { -1, 0.3f, -1, 7.6f }, reached, 0.001f);
	}

	@Test
	public void floodLimitsRefuseARepeatInsideItsWindow() throws Exception {
		boolean[] allowed = onGl(() -> {
			// Windows 0 to 3 are cleared, so earlier tests do not affect the first calls.
			for (int i = 0; i < 4; i++) FloodManager.reset(i);
			boolean[] a = new boolean[10];
			a[0] = FloodManager.allowed(FloodManager.GroundAction);
			a[1] = FloodManager.allowed(FloodManager.GroundAction);
			// Attack has its own window, so a refused ground action does not block it.
			a[2] = FloodManager.allowed(FloodManager.Attack);
			FloodManager.reset(FloodManager.GroundAction);
			// Rotate's form: the first call opens the window and five more pass in it.
			a[3] = true;
			// All six calls must pass, the first opening the window and five more inside it.
			for (int i = 0; i < 6; i++) a[3] &= FloodManager.allowed(FloodManager.GroundAction, 5);
			// The seventh call in the same window is refused.
			a[4] = FloodManager.allowed(FloodManager.GroundAction, 5);
			a[5] = FloodManager.allowed(FloodManager.ContainerAction);
			a[6] = FloodManager.allowed(FloodManager.ContainerAction);
			return a;
		});
		// After 600 ms, the container window is over and the action is allowed again.
		Thread.sleep(600);
		boolean later = onGl(() -> FloodManager.allowed(FloodManager.ContainerAction));
		assertTrue(allowed[0]);
		assertFalse(allowed[1]);
		assertTrue(allowed[2]);
		assertTrue(allowed[3]);
		assertFalse(allowed[4]);
		assertTrue(allowed[5]);
		assertFalse(allowed[6]);
		assertTrue(later);
	}

	/** Calls the action's reach; gives the range it walks to, or -1 when it does not walk. */
	static class Reach extends GroundAction {
		float at(LocalEntity player, LocalEntity target, Dna modifier) {
			reach(player, target, modifier);
			// `reach` records the entity and range on the game screen when it starts a walk. Any
			// other target left there means no walk started.
			float range = C.game.reaching == target ? C.game.reachingRange : -1;
			// Cleared so the game does not go on walking the player after the measurement.
			C.game.reaching = null;
			return range;
		}

		@Override
		protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
			// Never executable. The class exists only to reach the protected `reach` method.
			return false;
		}

		@Override
		protected void execute(LocalEntity player, LocalEntity target) {
		}
	}

	// ---------------------------------------------------------------- helpers

	/** A new entity of this dna by the start of the first map, there for the next player who enters. */
	static ServerEntity place(String dna, float dx, float dy) {
		synchronized (server) {
			Channel start = server.firstChannel();
			// Placed at the first channel's start position plus (dx, dy), so the next entering
			// player sees it nearby.
			return server.create(server.findDna(dna), start.state.mapName, 0, start.state.initPosX + dx, start.state.initPosY + dy);
		}
	}

	/**
	 * Enters the game as a survivor. The character is made beforehand, so the client enters it
	 * without the chooser, whose answer can race the game screen's first frame.
	 */
	static void enter(String name) throws Exception {
		// A peer signing in under this name makes the character on the server. It is closed once
		// it has entered.
		Peer maker = new Peer(port, name);
		maker.await(22);
		maker.close();
		// The character is changed only after its session has left, so nothing overwrites the
		// change.
		waitFor(() -> !server.online.containsKey(name));
		synchronized (server) {
			ServerEntity character = server.characters.get(name);
			character.dna = server.findDna("Survivor");
			character.state.dnaId = character.dna.id;
		}
		signIn(name);
		// The wait lasts until the game screen shows a player whose dna id is not 1 and the fader
		// is hidden.
		waitFor(() -> game.getScreen() instanceof GameScreen && C.context.player.dna.id != 1 && !((UIImage) field(C.game, "fader")).visible);
	}

	/** The named player gets an item of this dna, worn, and is told so as the server tells it. */
	static void give(String name, String dna, int amount) throws Exception {
		short id = server.findDna(dna).id;
		// The item is worn in the slot its dna's `equip` field gives.
		ClientHarness.give(name, dna, amount, server.findDna(dna).equip);
		waitFor(() -> C.context.player.containerState.findByDnaId(id) != null);
	}

	static LocalEntity entity(int id) {
		return C.context.getEntity(id);
	}

	static void use(Class<? extends GroundAction> type, int target) throws Exception {
		use(type, target, () -> null);
	}

	/** Shows the target in the target HUD, taps the button of its action of this type, and returns what the call finds right after. */
	static <T> T use(Class<? extends GroundAction> type, int target, Callable<T> after) throws Exception {
		// An attack still running could block the tap, so the helper waits for it to end.
		waitFor(() -> AttackAction.currentAttackAction == null);
		// Flood windows 0 to 3 are cleared, so repeated uses in one test are not refused.
		for (int i = 0; i < 4; i++) FloodManager.reset(i);
		onGl(() -> C.game.targetHud.setEntity(entity(target)));
		return onGl(() -> {
			GroundAction action = null;
			// An action counts as offered only if its button is attached to a parent. The first
			// such action of the type is taken.
			for (GroundAction a : actions(C.game.targetHud)) if (type.isInstance(a) && a.button.parent != null && action == null) action = a;
			assertNotNull(type.getSimpleName() + " offered", action);
			tap(C.game.stage, action.button);
			// Runs in the same GL task, before any answer from the server.
			return after.call();
		});
	}

	@SuppressWarnings("unchecked")
	static List<GroundAction> actions(TargetHud hud) {
		// The lists are copied, so adding the secondary actions does not change the HUD's own
		// lists.
		List<GroundAction> all = new ArrayList<GroundAction>((List<GroundAction>) field(hud, "primaryActions"));
		all.addAll((List<GroundAction>) field(hud, "secondaryActions"));
		return all;
	}

	/** The actions the target HUD offers this player for the target, the main one first. */
	static List<String> offered(LocalEntity player, LocalEntity target) throws Exception {
		return onGl(() -> {
			LocalEntity own = C.context.player;
			C.context.player = player;
			try {
				TargetHud hud = C.game.targetHud;
				hud.setEntity(target);
				List<String> names = new ArrayList<String>();
				if (hud.mainAction != null) names.add(hud.mainAction.getClass().getSimpleName());
				for (GroundAction a : actions(hud))
					if (a.button.parent != null && a != hud.mainAction) names.add(a.getClass().getSimpleName());
				// Clears the HUD so the test target does not stay shown.
				hud.setEntity(null);
				return names;
			} finally {
				C.context.player = own;
			}
		});
	}

	/**
	 * Client-only ids count down from -1000, so each entity made here gets a fresh id.
	 */
	private static int nextLocalId = -1000;

	/** An entity of this dna known to the client only; playerType 0. */
	static LocalEntity local(String dna, Dna as) {
		EntityState state = new EntityState();
		state.id = nextLocalId--;
		state.quality = 1;
		Dna d = as != null ? as : DnaMap.get(dna);
		state.dnaId = d.id;
		LocalEntity e = new LocalEntity(state, d);
		// An empty container, so actions that look at the container find one.
		e.containerState = new ContainerState();
		return e;
	}

	static Dna copy(Dna dna) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		dna.write(new DataMessageOutputStream(bytes));
		Dna copy = new Dna();
		// Written out and read back into a new `Dna`, so changes to the copy leave the one in
		// `DnaMap` untouched.
		copy.read(new DataMessageInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return copy;
	}

	/** Types into the focused input dialog and presses Enter. */
	static void enterText(String text) throws Exception {
		onGl(() -> {
			UITextField field = (UITextField) field(C.game.inputDialogHud, "textField");
			assertTrue(C.game.inputDialogHud.visible);
			// Clears the field first so the typed keys make up the whole text.
			field.setText("");
			for (char c : text.toCharArray()) C.game.stage.keyTyped(c);
			C.game.stage.keyDown(Input.Keys.ENTER);
			// Enter must close the dialog, even for blank text.
			assertFalse(C.game.inputDialogHud.visible);
		});
	}

	/** The texts of the labels under a control. */
	@SuppressWarnings("unchecked")
	static List<String> texts(UIControl control) {
		List<String> texts = new ArrayList<String>();
		if (control instanceof UILabel) texts.add(((UILabel) control).getText());
		if (control instanceof UIScrollView) texts.addAll(texts(((UIScrollView) control).content));
		// Children are read by reflection. A scroll view's content is added before its own
		// children.
		for (UIControl child : (Array<UIControl>) field(control, "children")) texts.addAll(texts(child));
		return texts;
	}

}
