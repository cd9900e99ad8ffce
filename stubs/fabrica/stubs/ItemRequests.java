/*
 * Answers item requests: register binds eight event codes, and act passes Consume, Strip, Apply
 * and Improve to methods here and any other action to TargetRequests. holder follows ownerId to
 * the top carrier, and inReach accepts only a non-player lying in the player's map. Each handler
 * first checks ownership, reach and credits, then changes the world through split, put and useOne,
 * then sends what changed: changed for the container and the Equip group, life for the Life group,
 * and progress for objectives. For example, in craft a recipe with ingredients 2, 10 and an amount
 * of 3 needs six of dna 10 among the carried items, which are taken from those stacks in scan
 * order, and a price of 5 needs 15 credits. improve raises a quality below 2 to 2, and a quality
 * of 2 to 2.1 when the dna has a positive eternal price.
 */
package fabrica.stubs;

import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.action.Craft;
import fabrica.api.action.Equip;
import fabrica.api.action.Sell;
import fabrica.api.action.Transfer;
import fabrica.api.dna.Dna;
import fabrica.api.dna.Recipe;
import fabrica.api.message.Chat;
import fabrica.api.message.EntityDynamicState;
import fabrica.api.message.MapMark;
import fabrica.api.message.Social;
import fabrica.api.message.State;
import fabrica.api.quest.Objective;
import fabrica.api.quest.ObjectiveState;
import fabrica.api.skill.Skill;
import fabrica.api.skill.SkillUpgrade;
import fabrica.api.type.ActionType;
import fabrica.api.type.ChatChannel;
import fabrica.api.type.EquipSlot;
import fabrica.api.type.Group;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.stubs.GameServerStandIn.ServerEntity;
import fabrica.utils.PriceUtils;

import java.util.ArrayList;

/**
 * Part of the game server stand-in: the answers to the requests about the player's items: chat, transfers, consuming, equipping, crafting, selling, improving, skills and social.
 * Each request is checked against the server's world (what the player carries, the entities of its map, its credits)
 * and refused silently when it does not hold; an accepted one changes the world and sends the changed states.
 */
class ItemRequests {

	static void register(final Connection c) {
		c.on(Events.Chat, new Chat(), in -> chat(c, in));
		c.on(Events.Transfer, new Transfer(), in -> transfer(c, in));
		c.on(Events.Act, new Act(), in -> act(c, in));
		c.on(Events.Craft, new Craft(), in -> craft(c, in));
		c.on(Events.SkillUpgrade, new SkillUpgrade(), in -> upgrade(c, in));
		c.on(Events.Social, new Social(), in -> social(c, in));
		c.on(Events.Sell, new Sell(), in -> sell(c, in));
		c.on(Events.Equip, new Equip(), in -> equip(c, in));
	}

	/** After the player has entered a map: the marks of the map's entities shown on the map. */
	static void entered(Connection c) {
		for (ServerEntity e : c.server.inWorld(c.player.channel)) if (e.dna.showOnMap) c.send(Events.MapMark, mark(e));
	}

	/** A line reaches everyone (global), the players the sender sees (local) or its clan, with the sender's name. */
	static void chat(Connection c, Chat in) {
		ServerEntity p = c.player;
		String text = in.message == null ? "" : in.message.trim();
		if (p == null || text.length() == 0) return;
		Chat out = new Chat(p.state.id, in.channel, p.state.name, text);
		for (Connection to : c.server.connections()) {
			ServerEntity other = to.player;
			if (other == null || other.ignored.contains(p.state.name)) continue;
			boolean near = other.channel.equals(p.channel) && Math.abs(other.state.x - p.state.x) <= p.dna.viewRange && Math.abs(other.state.y - p.state.y) <= p.dna.viewRange;
			if (in.channel == ChatChannel.GLOBAL || in.channel == ChatChannel.LOCAL && near || in.channel == ChatChannel.CLAN && p.state.clanId > 0 && other.state.clanId == p.state.clanId) to.send(Events.Chat, out);
		}
	}

	static void social(Connection c, Social in) {
		if (c.player == null) return;
		if (in.action == Social.IGNORE) c.player.ignored.add(in.user);
		else if (in.action == Social.UNIGNORE) c.player.ignored.remove(in.user);
	}

	/**
	 * Moves an item (the whole stack, or amount of it) between the map's ground, the player's backpack and a stash of
	 * its map: the player's own items and the stash's go anywhere, a world item goes into a container when its dna
	 * can be packed and to another spot when it can be dragged.
	 */
	static void transfer(Connection c, Transfer in) {
		GameServerStandIn s = c.server;
		ServerEntity p = c.player, item = s.entities.get(in.itemId);
		if (p == null || item == null) return;
		ServerEntity from = s.entities.get(item.ownerId);
		ServerEntity to = in.toId == 0 ? null : s.entities.get(in.toItemId != 0 ? in.toItemId : in.toId);
		if (from == null ? !inReach(p, item) || !ActionType.match(item.dna.actions, to == null ? ActionType.Drag : ActionType.Pack)
				: holder(s, item) != p && !(stash(from) && inReach(p, from))) return;
		if (in.toId != 0 && (to == null || to == item || to == from || to != s.backpack(p) && !(stash(to) && inReach(p, to)))) return;
		ServerEntity moved = split(s, item, in.amount);
		if (from == null && moved == item && to != null) c.server.removed(item, null);
		if (to == null) {
			moved.ownerId = 0;
			moved.equippedAt = 0;
			moved.channel = p.channel;
			moved.state.setPositionState(in.toX, in.toY);
			// An entity moved on the ground only changes its position.
			if (moved == item && from == null) s.update(moved, State.Position);
			else s.broadcast(p.channel, Events.EntityAdd, GameServerStandIn.full(moved), null);
			if (moved.dna.showOnMap) s.broadcast(p.channel, Events.MapMark, mark(moved), null);
		} else {
			put(s, moved, to);
			if (from == null && to == s.backpack(p)) progress(c, ObjectiveTriggerType.Pack, moved.dna.id, moved.amount);
		}
		if (from != null && stash(from)) c.send(Events.ContainerState, s.containerState(from));
		if (to != null && stash(to)) c.send(Events.ContainerState, s.containerState(to));
		changed(c);
	}

	static void act(Connection c, Act in) {
		if (c.player == null) return;
		if (in.action == Act.Consume) consume(c, in);
		else if (in.action == Act.Strip) strip(c, in);
		else if (in.action == Act.Apply) apply(c, in);
		else if (in.action == Act.Improve) improve(c, in);
		else TargetRequests.act(c, in);
	}

	/** One of a consumable the player carries or finds in its map is used up; it heals the player by its dna. */
	static void consume(Connection c, Act in) {
		ServerEntity p = c.player, item = c.server.entities.get(in.targetId);
		if (item == null || !(item.ownerId == 0 ? inReach(p, item) : holder(c.server, item) == p)) return;
		if (!ActionType.match(item.dna.actions, ActionType.Consume) && !ActionType.match(item.dna.actions, ActionType.Inject)) return;
		if (item.dna.consumedBy > 0 ? !Group.match(p.dna.group, item.dna.consumedBy) : Group.hasGroup(p.dna.group, Group.PlayerZombie)) return;
		heal(c.server, p, item);
		useOne(c, item);
		progress(c, ObjectiveTriggerType.Consume, item.dna.id, 1);
	}

	/** An injector in the player's hand heals a target of its map, and one of it is used up. */
	static void apply(Connection c, Act in) {
		ServerEntity p = c.player, target = c.server.entities.get(in.targetId), item = c.server.entities.get(in.parentId);
		if (target == null || item == null || item.ownerId != p.state.id || item.equippedAt == 0) return;
		if (!ActionType.match(item.dna.actions, ActionType.Inject) || target.ownerId != 0 || !p.channel.equals(target.channel)) return;
		heal(c.server, target, item);
		useOne(c, item);
	}

	/** A worn or held item goes back into the backpack. */
	static void strip(Connection c, Act in) {
		ServerEntity p = c.player, item = c.server.entities.get(in.targetId), backpack = c.server.backpack(p);
		if (item == null || backpack == null || item == backpack || item.ownerId != p.state.id || item.equippedAt == 0) return;
		put(c.server, item, backpack);
		changed(c);
	}

	/**
	 * One of an item the player carries or finds in its map goes to its equip slot, or to the left hand when it is
	 * carried; what was there goes into the backpack.
	 */
	static void equip(Connection c, Equip in) {
		GameServerStandIn s = c.server;
		ServerEntity p = c.player, item = s.entities.get(in.itemId);
		if (p == null || item == null || in.toId != p.state.id) return;
		boolean fromWorld = item.ownerId == 0;
		if (fromWorld ? !inReach(p, item) : holder(s, item) != p) return;
		if (in.carry && fromWorld && !ActionType.match(item.dna.actions, ActionType.Pack) && !ActionType.match(item.dna.actions, ActionType.Carry)) return;
		byte slot = in.carry ? EquipSlot.LeftHand : item.dna.equip;
		ServerEntity backpack = s.backpack(p), worn = null;
		for (ServerEntity e : s.carried(p)) if (e.ownerId == p.state.id && e.equippedAt == slot) worn = e;
		if (slot == 0 || worn == item || worn != null && (backpack == null || worn == backpack)) return;
		if (worn != null) put(s, worn, backpack);
		ServerEntity moved = split(s, item, 1);
		if (fromWorld && moved == item) c.server.removed(item, null);
		moved.ownerId = p.state.id;
		moved.channel = p.channel;
		moved.equippedAt = slot;
		changed(c);
		progress(c, ObjectiveTriggerType.Equip, moved.dna.id, 1);
	}

	/**
	 * A recipe crafted by the player alone or by a crafter of its map of the recipe's dna, when the player carries the
	 * ingredients and has the credits for every unit: they are taken, and the product goes into the backpack or onto
	 * the ground at the given spot.
	 */
	static void craft(Connection c, Craft in) {
		GameServerStandIn s = c.server;
		ServerEntity p = c.player, crafter = s.entities.get(in.crafterId), backpack = p == null ? null : s.backpack(p);
		Dna dna = s.dnas.get(in.recipeDnaId);
		if (p == null || crafter == null || dna == null || in.recipeIndex < 0 || in.recipeIndex >= dna.recipes.length || in.amount <= 0) return;
		Recipe recipe = dna.recipes[in.recipeIndex];
		if (recipe.crafterDnaId == 0 ? crafter != p : crafter.dna.id != recipe.crafterDnaId || !inReach(p, crafter)) return;
		if (in.toId != 0 && backpack == null || p.state.credits < recipe.price * in.amount) return;
		ArrayList<ServerEntity> items = s.carried(p);
		for (int i = 0; i < recipe.ingredients.length - 1; i += 2) {
			int have = 0;
			for (ServerEntity e : items) if (e.dna.id == recipe.ingredients[i + 1]) have += e.amount;
			if (have == 0 || have < recipe.ingredients[i] * in.amount) return;
		}
		for (int i = 0; i < recipe.ingredients.length - 1; i += 2) {
			int left = recipe.ingredients[i] * in.amount;
			for (ServerEntity e : items) {
				if (left == 0 || e.dna.id != recipe.ingredients[i + 1]) continue;
				int taken = Math.min(left, e.amount);
				left -= taken;
				e.amount -= taken;
				if (e.amount == 0) s.entities.remove(e.state.id);
			}
		}
		p.state.credits -= recipe.price * in.amount;
		ServerEntity product = s.create(dna, p.channel, 0, in.toX, in.toY);
		product.amount = in.amount;
		product.state.creatorId = p.state.id;
		if (in.toId == 0) {
			s.broadcast(p.channel, Events.EntityAdd, GameServerStandIn.full(product), null);
			if (dna.showOnMap) s.broadcast(p.channel, Events.MapMark, mark(product), null);
		} else {
			put(s, product, backpack);
		}
		progress(c, ObjectiveTriggerType.Craft, dna.id, in.amount);
		changed(c);
		life(c, p);
	}

	/** A trader of the player's map buys amount of an item the player carries at the dna's sell price. */
	static void sell(Connection c, Sell in) {
		GameServerStandIn s = c.server;
		ServerEntity p = c.player, item = s.entities.get(in.itemId), buyer = s.entities.get(in.buyerId);
		if (p == null || item == null || buyer == null || holder(s, item) != p || item == s.backpack(p) || item.dna.id != in.dnaId) return;
		if (item.dna.sellPrice <= 0 || in.amount <= 0 || !ActionType.match(buyer.dna.actions, ActionType.Buy) || !inReach(p, buyer)) return;
		int amount = Math.min(in.amount, item.amount);
		p.state.credits += PriceUtils.getSellPrice(item.dna, item.state.quality) * amount;
		item.amount -= amount;
		if (item.amount == 0) s.entities.remove(item.state.id);
		changed(c);
		life(c, p);
	}

	/** An equippable item the player carries rises to quality 2, or to eternal from 2, for its improve price. */
	static void improve(Connection c, Act in) {
		ServerEntity p = c.player, item = c.server.entities.get(in.targetId);
		if (item == null || holder(c.server, item) != p || item.dna.equip == 0 || item.dna.improvePrice <= 0) return;
		float quality = item.state.quality, price = PriceUtils.getImprovePrice(item.dna, quality);
		if (quality > 2 || quality == 2 && item.dna.eternalPrice <= 0 || p.state.credits < price) return;
		p.state.credits -= price;
		item.state.quality = quality < 2 ? 2 : 2.1f;
		c.send(Events.ItemStateUpdate, item.toItem(c.server.entities.get(item.ownerId)));
		changed(c);
		life(c, p);
	}

	/** With the skill's upgrade price in credits, the skill goes up one level. */
	static void upgrade(Connection c, SkillUpgrade in) {
		ServerEntity p = c.player;
		Skill skill = p == null ? null : p.skills.findById(in.skillId);
		if (skill == null || !skill.canUpgrade() || p.state.credits < skill.getUpgradePrice().getInt()) return;
		p.state.credits -= skill.getUpgradePrice().getInt();
		skill.upgrade();
		c.send(Events.SkillsChanged, p.skills);
		EntityDynamicState max = new EntityDynamicState(p.state.id, p.dna);
		max.maxHealth = maxHealth(p);
		max.maxEnergy = maxEnergy(p);
		c.send(Events.EntityDynamicStateUpdate, max);
		life(c, p);
	}

	/** The entity carrying the item at the top, in a map's world. */
	static ServerEntity holder(GameServerStandIn s, ServerEntity item) {
		ServerEntity e = item;
		while (e != null && e.ownerId != 0) e = s.entities.get(e.ownerId);
		return e;
	}

	/** An entity lying in the player's map that is not a player. */
	static boolean inReach(ServerEntity p, ServerEntity e) {
		return e.ownerId == 0 && p.channel.equals(e.channel) && !Group.hasGroup(e.dna.group, Group.Player);
	}

	static boolean stash(ServerEntity e) {
		return e.dna.container != null && e.dna.container.stash;
	}

	/** The item itself when the whole stack moves, else a new stack of amount taken from it. */
	static ServerEntity split(GameServerStandIn s, ServerEntity item, int amount) {
		if (amount <= 0 || amount >= item.amount) return item;
		item.amount -= amount;
		ServerEntity part = s.create(item.dna, item.channel, item.ownerId, item.state.x, item.state.y);
		part.amount = (short) amount;
		part.state.quality = item.state.quality;
		return part;
	}

	/** Puts an item into a container, onto a stack of the same dna and quality when the container has one. */
	static void put(GameServerStandIn s, ServerEntity item, ServerEntity container) {
		item.equippedAt = 0;
		if (item.dna.container == null && item.dna.createWith.length == 0)
			for (ServerEntity e : s.entities.values())
				if (e != item && e.ownerId == container.state.id && e.dna == item.dna && e.equippedAt == 0 && e.state.quality == item.state.quality) {
					e.amount += item.amount;
					s.entities.remove(item.state.id);
					return;
				}
		item.ownerId = container.state.id;
		item.channel = container.channel;
	}

	/** One of the item is used up; the last one leaves the world or the player's items. */
	static void useOne(Connection c, ServerEntity item) {
		item.amount--;
		if (item.amount <= 0) {
			c.server.entities.remove(item.state.id);
			if (item.ownerId == 0) c.server.removed(item, null);
		}
		if (item.ownerId != 0) changed(c);
	}

	static void heal(GameServerStandIn s, ServerEntity target, ServerEntity item) {
		target.state.health = Math.max(target.state.health, Math.min(maxHealth(target), target.state.health + item.dna.healthHeal * item.state.quality));
		target.state.energy = Math.max(target.state.energy, Math.min(maxEnergy(target), target.state.energy + item.dna.energyHeal * item.state.quality));
		target.state.setLifeStateModified();
		s.update(target, State.Life);
	}

	static short maxHealth(ServerEntity e) {
		return (short) (e.connection == null ? e.dna.health : e.skills.maxHealth.getValue(e.dna));
	}

	static short maxEnergy(ServerEntity e) {
		return (short) (e.connection == null ? e.dna.energy : e.skills.maxEnergy.getValue(e.dna));
	}

	/** The player's items changed: its container to it, its worn items and weight to everyone on the map. */
	static void changed(Connection c) {
		ServerEntity p = c.player;
		c.server.updateEquipState(p);
		c.send(Events.ContainerState, c.server.containerState(p));
		c.server.update(p, State.Equip);
	}

	/** The player's health, energy and credits to everyone on the map. */
	static void life(Connection c, ServerEntity p) {
		p.state.setLifeStateModified();
		c.server.update(p, State.Life);
	}

	static MapMark mark(ServerEntity e) {
		MapMark mark = new MapMark();
		mark.id = e.state.id;
		mark.x = (short) e.state.x;
		mark.y = (short) e.state.y;
		mark.dnaId = e.dna.id;
		mark.tag = e.state.name == null ? "" : e.state.name;
		return mark;
	}

	/** The player's objectives of this trigger and dna advance; a completed one pays its credits and is announced. */
	static void progress(Connection c, byte trigger, short dnaId, int amount) {
		ServerEntity p = c.player;
		boolean advanced = false;
		for (Objective o : c.server.objectives.items) {
			ObjectiveState state = p.objectiveStates.findById(o.id);
			if (o.triggerType != trigger || o.dnaIds.length > 0 && !o.hasDnaId(dnaId) || state == null || state.amountCompleted >= o.amountRequired) continue;
			state.amountCompleted = (short) Math.min(o.amountRequired, state.amountCompleted + amount);
			advanced = true;
			if (state.amountCompleted >= o.amountRequired) {
				p.state.credits += o.credits;
				c.send(Events.Chat, new Chat(p.state.id, ChatChannel.SYSTEM, "ObjectiveCompleted", o.getKey()));
				life(c, p);
			}
		}
		if (advanced) c.send(Events.ObjectiveStates, p.objectiveStates);
	}

}
