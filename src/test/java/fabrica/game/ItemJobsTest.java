/*
 * Drives the game client's item-related HUD work against the test server: chat, dropping and
 * packing, stash transfers, eating, healing, equipping, crafting, the store, selling, improving,
 * skills and the map. `BeforeClass` starts one server and one client for the whole class. Each
 * test signs in a new character, acts only through taps, drags and HUD listeners on the GL thread,
 * and then waits for the client state, the server state or extra network peers to agree. `After`
 * signs out and closes the peers, so tests do not share a session.
 */
package fabrica.game;

import static fabrica.ClientHarness.*;
import static fabrica.g2d.ItemDriver.*;
import static fabrica.g2d.UIDriver.*;
import static org.junit.Assert.*;

import fabrica.C;
import fabrica.Settings;
import fabrica.api.action.Move;
import fabrica.api.message.Chat;
import fabrica.api.message.EntityState;
import fabrica.api.message.ItemState;
import fabrica.api.message.State;
import fabrica.api.session.PlayerInfo;
import fabrica.api.skill.Skill;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UITextField;
import fabrica.game.action.ApplyAction;
import fabrica.game.action.GroundAction;
import fabrica.game.action.HoldAction;
import fabrica.game.action.PackAction;
import fabrica.game.action.SellAction;
import fabrica.game.controller.BipedController;
import fabrica.game.hud.ChatHud;
import fabrica.game.hud.LabelHud;
import fabrica.game.hud.MapMarkHud;
import fabrica.game.hud.RecipeItem;
import fabrica.game.hud.TabButton;
import fabrica.network.Peer;
import fabrica.store.StoreScreen;
import fabrica.stubs.GameServerStandIn;
import fabrica.stubs.GameServerStandIn.ServerEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game HUD's item jobs, each through the client's own HUD and actions, answered by the stand-in. */
public class ItemJobsTest {

	/**
	 * The server's port, shared by the client and every peer this class opens.
	 */
	static int port;
	/**
	 * Peers opened by the current test. They are closed in `leave`.
	 */
	final List<Peer> peers = new ArrayList<Peer>();

	@BeforeClass
	public static void startServerAndClient() throws Exception {
		port = startServer();
		start("localhost", port, false);
	}

	/** Each test starts as a player who has not acted for a while: no flood window is open. */
	@Before
	public void noFloodWindow() {
		// Resets every flood window, from `FloodManager.Chat` through
		// `FloodManager.ContainerAction`. Without this, a chat line or item action left over from
		// the previous test could get the first action here refused.
		for (int name = FloodManager.Chat; name <= FloodManager.ContainerAction; name++) FloodManager.reset(name);
	}

	@After
	public void leave() throws Exception {
		onGl(() -> {
			// Sign-out is started on the GL thread because it changes state the render loop reads.
			if (C.session != null) C.session.signOut();
		});
		// the next sign-in waits for this session's end
		waitFor(() -> C.session == null && C.context == null && C.game == null);
		for (Peer peer : peers) peer.close();
	}

	@Test
	public void aChatLineReachesThePlayersInReachWithTheSendersName() throws Exception {
		// Both peers join before the talker, so they are already in the world when the lines are
		// sent.
		Peer near = peer("near"), far = peer("far");
		Move away = new Move();
		// Moves the far peer to (60, 60), out of local chat reach, while the near one stays at the
		// start.
		away.x = away.y = 60;
		far.send((byte) 12, away);
		enterAsNewCharacter("talker");
		say("globalTabButton", "hello all");
		assertEquals("talker", awaitChat(far, "hello all").sender);
		awaitChat(near, "hello all");
		// The line must show both in the global console, with the sender's name, and above the
		// player's own head.
		waitFor(() -> lastLine(C.console.global).equals("talker: hello all")
				&& ((LabelHud) field(C.context.player, "label")).nameLabel.getText().contains("hello all"));

		say("localTabButton", "near only");
		awaitChat(near, "near only");
		// The pause gives a wrongly delivered local line time to reach the far peer before its
		// messages are checked.
		Thread.sleep(300);
		for (Object chat : far.all(11)) assertNotEquals("near only", ((Chat) chat).message);
	}

	@Test
	public void anEmptyLineIsNotSentAndALineTooManyIsRefused() throws Exception {
		Peer listener = peer("listener");
		enterAsNewCharacter("flooder");
		say("globalTabButton", "   ");
		// A blank line is not sent, and its text stays in the field rather than being cleared.
		assertEquals("   ", onGl(() -> ((UITextField) field(C.game.chatHud, "field")).getText()));
		for (int i = 1; i <= 6; i++) say("globalTabButton", "line " + i);
		// Six lines are sent but only five pass the chat flood window. The sixth gets a system
		// notice instead.
		awaitChat(listener, "line 5");
		waitFor(() -> lastLine(C.console.global).equals("System: Please wait before sending more messages"));
		Thread.sleep(300);
		// The listener has exactly five chat messages, which shows the blank line was never
		// counted or sent.
		assertEquals(5, listener.all(11).size());
	}

	@Test
	public void anItemDraggedOutLiesOnTheGroundAndComesBackPacked() throws Exception {
		enterAsNewCharacter("carrier");
		openInventory();
		// The wood's first entity id is fixed here, because after the drop it identifies the
		// ground entity.
		final int wood = onGl(() -> carried("Wood").firstEntityId);
		UIControl cell = item(onGl(() -> C.game.playerHud.container), i -> i instanceof ItemState && ((ItemState) i).firstEntityId == wood);
		// The fade-in covers the world, so a drop made during it would not land on the ground.
		faded();
		// Point (520, 330) is a screen position in the world, away from the HUD.
		drag(onGl(() -> C.game.stage), cell, 520, 330);
		waitFor(() -> C.context.getEntity(wood) != null && carried("Wood") == null);
		// On the server, an owner id of 0 marks the item as lying on the ground rather than being
		// carried.
		assertEquals(0, server.entities.get(wood).ownerId);

		tapAction(onGl(() -> C.context.getEntity(wood)), PackAction.class);
		// The whole stack comes back as an amount of 3, and the ground entity is gone.
		waitFor(() -> carried("Wood") != null && carried("Wood").amount == 3 && C.context.getEntity(wood) == null);

		final boolean list = onGl(() -> C.settings.inventoryListView);
		// The first tab button in the inventory switches between list view and grid view.
		onGl(() -> tap(C.game.stage, find(C.game.playerHud.container, TabButton.class, b -> true)));
		// A new `Settings` reads what was saved, so this shows the switch was stored and not only
		// applied to the HUD.
		assertEquals(!list, onGl(() -> new Settings().inventoryListView));
		assertEquals(!list, onGl(() -> C.game.playerHud.container.showAsList));
	}

	@Test
	public void anItemMovesBetweenTheBackpackAndAnOpenStash() throws Exception {
		enterAsNewCharacter("stasher");
		final ServerEntity stash = inWorld("Stash");
		openContainerOf(stash);
		openInventory();
		UIControl wood = item(onGl(() -> C.game.playerHud.container), i -> i instanceof ItemState && ((ItemState) i).dnaId == dna("Wood"));
		onGl(() -> {
			tap(C.game.stage, wood);
			// All three taps run in one GL task, with no frame between them. They leave one wood
			// carried and two in the stash.
			tap(C.game.stage, wood);
			tap(C.game.stage, wood);
		});
		waitFor(() -> carried("Wood").amount == 1 && amount(C.context.getEntity(stash.state.id), "Wood") == 2);

		// One wood back, then a berry before the wood's batch went: both come.
		UIControl stashedWood = item(onGl(() -> C.game.targetHud.container), i -> i instanceof ItemState && ((ItemState) i).dnaId == dna("Wood"));
		UIControl berry = item(onGl(() -> C.game.targetHud.container), i -> i instanceof ItemState && ((ItemState) i).dnaId == dna("Berry"));
		onGl(() -> {
			tap(C.game.stage, stashedWood);
			tap(C.game.stage, stashedWood);
			tap(C.game.stage, berry);
			tap(C.game.stage, berry);
		});
		// Both moves must land. The berry taps come before the wood's batch is sent, and must not
		// replace or drop it.
		waitFor(() -> carried("Berry") != null && carried("Berry").amount == 1 && amount(C.context.getEntity(stash.state.id), "Berry") == 1
				&& carried("Wood").amount == 2 && amount(C.context.getEntity(stash.state.id), "Wood") == 1);
	}

	@Test
	public void aConsumableIsUsedUpByOneAndHealsThePlayer() throws Exception {
		enterAsNewCharacter("eater");
		// `hurt` sets health to 50 and energy to 40 on the server.
		hurt(server.characters.get("eater"));
		give("eater", "Berry", 2, 0);
		openInventory();
		tapTwice(item(onGl(() -> C.game.playerHud.container), i -> i instanceof ItemState && ((ItemState) i).dnaId == dna("Berry")));
		// One berry raises health from 50 to 70 and energy from 40 to 50, and the stack drops from
		// 2 to 1.
		waitFor(() -> C.context.player.state.health == 70 && C.context.player.state.energy == 50 && carried("Berry").amount == 1);
	}

	@Test
	public void anInjectorInHandHealsTheTargetAndIsUsedUp() throws Exception {
		Peer patient = peer("patient");
		enterAsNewCharacter("medic");
		final ServerEntity hurt = server.characters.get("patient");
		hurt(hurt);
		// The syringe is given worn in slot 5.
		give("medic", "Syringe", 1, (byte) 5);
		// Two equipped dnas means the syringe is in hand alongside the backpack every player
		// wears.
		waitFor(() -> carried("Syringe") != null && C.context.player.state.equippedDnas.size == 2);
		tapAction(onGl(() -> C.context.getEntity(hurt.state.id)), ApplyAction.class);
		// The patient's health goes from 50 to 80, and the single syringe is used up.
		waitFor(() -> C.context.getEntity(hurt.state.id).state.health == 80 && carried("Syringe") == null);
		boolean seen = false;
		// The other player's own client must also receive the raised health, not just the medic's
		// client.
		for (Object update : patient.all(7)) seen |= ((EntityState) update).id == hurt.state.id && ((EntityState) update).health == 80;
		assertTrue(seen);
	}

	@Test
	public void anItemEquippedShowsInItsSlotAndStrippedGoesBack() throws Exception {
		enterAsNewCharacter("wearer");
		// Every player wears a backpack, drawn with its wear model.
		waitFor(() -> ((BipedController) C.context.player.controller).equipBackpack.mesh != null);
		give("wearer", "Axe", 1, 0);
		openInventory();
		tapTwice(item(onGl(() -> C.game.playerHud.container), i -> i instanceof ItemState && ((ItemState) i).dnaId == dna("Axe")));
		// Slot 5 is the right hand, and the controller must show the axe drawn there.
		waitFor(() -> carried("Axe").equippedAt == 5 && ((BipedController) C.context.player.controller).equipHandRight.isEquipped());

		// an item action right after another is refused (FloodManager.ContainerAction)
		Thread.sleep(600);
		tapTwice(item(onGl(() -> C.game.playerHud.container), i -> i instanceof ItemState && ((ItemState) i).dnaId == dna("Axe")));
		// Tapping twice again unequips the axe. It stays in the backpack with slot 0 and leaves
		// the hand.
		waitFor(() -> carried("Axe").equippedAt == 0 && !((BipedController) C.context.player.controller).equipHandRight.isEquipped());

		final ServerEntity berry = inWorld("Berry");
		tapAction(onGl(() -> C.context.getEntity(berry.state.id)), HoldAction.class);
		// Holding a berry from the ground picks it up into slot 6 and removes the ground entity.
		waitFor(() -> carried("Berry") != null && carried("Berry").equippedAt == 6 && C.context.getEntity(berry.state.id) == null);
	}

	@Test
	public void aRecipeIsCraftedIntoTheBackpackOrOntoTheGround() throws Exception {
		enterAsNewCharacter("crafter");
		openCrafts();
		tapTwice(item(onGl(() -> C.game.playerHud.container), i -> i instanceof RecipeItem && ((RecipeItem) i).dnaId == dna("Axe")));
		// Crafting the axe costs 2 wood, leaving 1, and 10 credits, taking 100 down to 90.
		waitFor(() -> carried("Axe") != null && carried("Wood").amount == 1 && C.getPlayerCredits() == 90);

		// the list as rebuilt after the craft: one wood left for one campfire
		UIControl campfire = item(onGl(() -> C.game.playerHud.container), i -> i instanceof RecipeItem && ((RecipeItem) i).dnaId == dna("Campfire") && ((RecipeItem) i).amount == 1);
		faded();
		drag(onGl(() -> C.game.stage), campfire, 520, 330);
		final int me = server.characters.get("crafter").state.id;
		// Dropping the recipe on the ground places a campfire with this player as its creator and
		// uses the last wood.
		waitFor(() -> carried("Wood") == null && placed("Campfire", me) != null);
	}

	@Test
	public void aStationsRecipeIsCraftedThereAndCompletesTheObjective() throws Exception {
		enterAsNewCharacter("joiner");
		openContainerOf(inWorld("Workbench"));
		tapTwice(item(onGl(() -> C.game.targetHud.container), i -> i instanceof RecipeItem && ((RecipeItem) i).dnaId == dna("Plank")));
		// The plank is made at the workbench from the player's wood, and objective 1 counts one
		// craft.
		waitFor(() -> carried("Plank") != null && carried("Wood").amount == 1 && C.context.objectives.findById((short) 1).amountCompleted == 1);
		// The credits and the console line may follow the craft later, hence a separate wait.
		waitFor(() -> C.getPlayerCredits() == 90 && lastLine(C.console.global).equals("Objective completed: Craft a plank"));
	}

	@Test
	public void aRecipeWithoutTheIngredientsOrTheCreditsOpensItsPanelWhoseButtonOpensTheStore() throws Exception {
		enterAsNewCharacter("poor");
		final ServerEntity me = server.characters.get("poor");
		// With 1000 credits, the stash recipe is buyable even without its ingredients.
		credit(me, 1000);
		waitFor(() -> C.getPlayerCredits() == 1000);
		openCrafts();
		UIControl stash = item(onGl(() -> C.game.playerHud.container), i -> i instanceof RecipeItem && ((RecipeItem) i).dnaId == dna("Stash") && ((RecipeItem) i).canPurchase);
		onGl(() -> tap(C.game.stage, stash));
		// Tapping a recipe the player cannot build opens its panel instead of crafting.
		waitFor(() -> C.game.recipeHud.visible && C.game.recipeHud.dna.name.equals("Stash"));

		credit(me, 100);
		waitFor(() -> C.getPlayerCredits() == 100);
		onGl(() -> C.game.recipeHud.close());
		// The craft button is tapped twice so the recipe list shows again, this time built for 100
		// credits, where the stash can no longer be bought.
		openCrafts();
		openCrafts();
		UIControl unpaid = item(onGl(() -> C.game.playerHud.container), i -> i instanceof RecipeItem && ((RecipeItem) i).dnaId == dna("Stash") && !((RecipeItem) i).canPurchase);
		onGl(() -> tap(C.game.stage, unpaid));
		waitFor(() -> C.game.recipeHud.visible);
		// The pause gives a wrongly sent purchase time to reach the server before the asserts.
		Thread.sleep(1000);
		assertNull(placed("Stash", me.state.id));
		// The server's credits are unchanged, so nothing was bought.
		assertEquals(100, me.state.credits, 0);

		onGl(() -> tap(C.game.stage, "Get credits"));
		// The panel's button leaves the game for the store screen.
		waitFor(() -> game.getScreen() instanceof StoreScreen);
	}

	@Test
	public void itemsSoldAtTheTraderLeaveTheBackpackForTheirSellPrice() throws Exception {
		enterAsNewCharacter("seller");
		// The trader's sell action opens the player's items in the target HUD for selling.
		tapAction(onGl(() -> C.context.getEntity(inWorld("Trader").state.id)), SellAction.class);
		UIControl wood = item(onGl(() -> C.game.targetHud.container), i -> i instanceof ItemState && ((ItemState) i).dnaId == dna("Wood"));
		onGl(() -> {
			tap(C.game.stage, wood);
			tap(C.game.stage, wood);
			tap(C.game.stage, wood);
		});
		// Three taps sell two wood, so the credits rise by twice the wood's sell price. With a
		// sell price of 5, for example, they go from 100 to 110.
		waitFor(() -> carried("Wood").amount == 1 && C.getPlayerCredits() == 100 + 2 * (int) server.findDna("Wood").sellPrice);
	}

	@Test
	public void anItemImprovedAtTheAnvilRisesInQualityForItsPrice() throws Exception {
		enterAsNewCharacter("smith");
		give("smith", "Axe", 1, 0);
		openContainerOf(inWorld("Anvil"));
		tapTwice(item(onGl(() -> C.game.targetHud.container), i -> i instanceof ItemState && ((ItemState) i).dnaId == dna("Axe")));
		// One improvement raises the axe's quality to 2 and costs its improve price.
		waitFor(() -> carried("Axe").quality == 2 && C.getPlayerCredits() == 100 - (int) server.findDna("Axe").improvePrice);
	}

	@Test
	public void aSkillGoesUpForCreditsAndATappedObjectiveBecomesTheHelper() throws Exception {
		enterAsNewCharacter("learner");
		// The skills button has no label to search by, so it is read from its private field.
		onGl(() -> tap(C.game.stage, (UIButton) field(C.game.playerHud, "skillsButton")));
		// The strength skill's cell is matched by identity, as the object the HUD shows.
		UIControl strength = item(onGl(() -> C.game.playerHud.skillsHud), i -> i == C.context.skillState.strength);
		onGl(() -> tap(C.game.stage, find(strength, UIButton.class, b -> true)));
		// One level up costs 10 credits, and the server's record must agree.
		waitFor(() -> C.context.skillState.strength.level == 2 && C.getPlayerCredits() == 90);
		assertEquals(2, server.characters.get("learner").skills.strength.level);

		// Closing the objective helper first means `nextObjective` is set again only by the tap
		// below.
		onGl(() -> C.game.nextObjectiveHud.close());
		// Any item in the skills HUD that is not a skill is an objective.
		UIControl objective = item(onGl(() -> C.game.playerHud.skillsHud), i -> !(i instanceof Skill));
		onGl(() -> tap(C.game.stage, objective));
		waitFor(() -> C.game.nextObjectiveHud.nextObjective != null && C.game.nextObjectiveHud.nextObjective.id == 1);
	}

	@Test
	public void theMapShowsTheServersMarksAndAFriendTappedTwiceIsIgnored() throws Exception {
		Peer pal = peer("pal");
		enterAsNewCharacter("mapper");
		onGl(() -> tap(C.game.stage, (UIButton) field(C.game.playerHud, "mapButton")));
		final int stash = inWorld("Stash").state.id, trader = inWorld("Trader").state.id;
		// Both the stash and the trader must have a mark on the map.
		waitFor(() -> find(C.game.playerHud.mapHud, MapMarkHud.class, m -> m.mapMark.id == stash) != null
				&& find(C.game.playerHud.mapHud, MapMarkHud.class, m -> m.mapMark.id == trader) != null);

		UIControl friend = item(onGl(() -> C.game.playerHud.mapHud), i -> i instanceof PlayerInfo && ((PlayerInfo) i).name.equals("pal"));
		tapTwice(friend);
		// A friend tapped twice is put on the ignore list, in the client, in the preferences saved
		// under the player's name, and on the server.
		waitFor(() -> C.context.ignoreList.contains("pal") && C.getPreferences("mapper.ignore").contains("pal"));
		assertTrue(server.characters.get("mapper").ignored.contains("pal"));
	}

	// helpers

	Peer peer(String name) throws Exception {
		// Each peer is recorded so `leave` closes it even if the test fails.
		Peer peer = new Peer(port, name);
		peers.add(peer);
		// Blocks until the peer receives a message of type 22.
		peer.await(22);
		return peer;
	}

	static Chat awaitChat(Peer peer, String text) throws Exception {
		// Polls up to 200 times, 50 ms apart, so it waits about ten seconds before failing.
		for (int i = 0; i < 200; i++) {
			for (Object chat : peer.all(11)) if (text.equals(((Chat) chat).message)) return (Chat) chat;
			Thread.sleep(50);
		}
		throw new AssertionError("No chat " + text);
	}

	/** Opens the chat on a tab, types the line and presses Enter. */
	static void say(final String tab, final String text) throws Exception {
		onGl(() -> {
			ChatHud chat = C.game.chatHud;
			// Opens the panel only when it is hidden, because the toggle would close an open one.
			if (!chat.chatPanel.visible) chat.toogleVisibility();
		});
		// A tab button with no width is not laid out yet, and a tap would miss it.
		waitFor(() -> ((UIButton) field(C.game.chatHud, tab)).getActualWidth() > 0);
		onGl(() -> {
			tap(C.game.stage, (UIButton) field(C.game.chatHud, tab));
			UITextField field = (UITextField) field(C.game.chatHud, "field");
			field.setText(text);
			// Enter is simulated by calling the field's listener directly, as the key would.
			field.listener.onKeyEnter(field);
		});
	}

	static String lastLine(ArrayList<Console.ConsoleLine> lines) {
		// Returns an empty string when nothing has been logged, so comparisons never fail on an
		// empty list.
		return lines.isEmpty() ? "" : lines.get(lines.size() - 1).text;
	}

	static short dna(String name) {
		// The dna id is read from the server's own dna table.
		return server.findDna(name).id;
	}

	/** The first of the player's items of this dna, as the client has it. */
	static ItemState carried(String dnaName) {
		short id = dna(dnaName);
		for (int i = 0; i < C.context.player.containerState.size; i++)
			if (C.context.player.containerState.items[i].dnaId == id) return C.context.player.containerState.items[i];
		return null;
	}

	static int amount(LocalEntity container, String dnaName) {
		// An entity with no container holds none of anything.
		if (container.containerState == null) return 0;
		ItemState item = container.containerState.findByDnaId(dna(dnaName));
		return item == null ? 0 : item.amount;
	}

	/** An entity of this dna the player placed in the world, as the client has it. */
	static LocalEntity placed(String dnaName, int creatorId) {
		for (int i = 0; i < C.context.entityList.size; i++) {
			LocalEntity e = C.context.entityList.items[i];
			// The dna id is looked up again on every step. The creator id tells apart entities of
			// the same dna placed by different players.
			if (e.dna.id == dna(dnaName) && e.state.creatorId == creatorId) return e;
		}
		return null;
	}

	static ServerEntity inWorld(String dnaName) {
		// The server's threads change the world, so it is read while holding the server's lock.
		synchronized (server) {
			for (ServerEntity e : server.inWorld("Map1")) if (e.dna.name.equals(dnaName)) return e;
		}
		return null;
	}

	static void openInventory() throws Exception {
		// The backpack arrives after sign-in, and opening earlier would show nothing.
		waitFor(() -> C.context.player.backpack != null);
		onGl(() -> {
			// Calls `openInventory` only if the container is hidden or not showing the packed
			// items. A second call therefore never closes it.
			if (!C.game.playerHud.container.visible || !C.game.playerHud.container.showPacked) C.game.playerHud.openInventory();
		});
	}

	static void openCrafts() throws Exception {
		waitFor(() -> C.context.player.backpack != null);
		// Every call taps the craft button, so each call changes what the HUD shows.
		onGl(() -> tap(C.game.stage, (UIButton) field(C.game.playerHud, "craftButton")));
	}

	/** Waits for the game's fade-in, which covers the world, to end. */
	static void faded() throws Exception {
		waitFor(() -> !((UIControl) field(C.game, "fader")).visible);
	}

	/** Selects the entity as a tap on it does, and taps the action's button on the target HUD. */
	static void tapAction(final LocalEntity target, final Class<? extends GroundAction> type) throws Exception {
		// The same selection a tap on the world would make, which fills the target HUD with this
		// entity's actions.
		onGl(() -> C.game.setSelected(target));
		final GroundAction action = onGl(() -> {
			if (type.isInstance(C.game.targetHud.mainAction)) return C.game.targetHud.mainAction;
			// Falls back to the secondary actions when the main action is of another type.
			for (Object a : (List<?>) field(C.game.targetHud, "secondaryActions")) if (type.isInstance(a)) return (GroundAction) a;
			return null;
		});
		// Waits for the button to be laid out before tapping it.
		waitFor(() -> action.button.getActualWidth() > 0);
		onGl(() -> tap(C.game.stage, action.button));
	}

	/** Taps the entity's open action and waits for the stand-in's answer to show its container. */
	static void openContainerOf(ServerEntity entity) throws Exception {
		tapAction(onGl(() -> C.context.getEntity(entity.state.id)), fabrica.game.action.OpenAction.class);
		// The container shows only after the server answers the open action.
		waitFor(() -> C.game.targetHud.isContainerVisible());
	}

	static void tapTwice(final UIControl control) throws Exception {
		// Both taps run in one GL task, with no frame between them.
		onGl(() -> {
			tap(C.game.stage, control);
			tap(C.game.stage, control);
		});
	}

	static void hurt(ServerEntity p) {
		synchronized (server) {
			// Sets health to 50 and energy to 40, then marks the life state as changed so it is
			// sent.
			p.state.health = 50;
			p.state.energy = 40;
			p.state.setLifeStateModified();
			// The new life state goes to every player on the character's channel.
			server.broadcast(p.channel, (byte) 7, GameServerStandIn.only(p, State.Life), null);
		}
	}

	static void credit(ServerEntity p, int credits) {
		synchronized (server) {
			// Unlike `hurt`, this sends only to the player's own connection, since credits are
			// that player's alone.
			p.state.credits = credits;
			p.state.setLifeStateModified();
			p.connection.send((byte) 7, GameServerStandIn.only(p, State.Life));
		}
	}

}
