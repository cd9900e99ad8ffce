package fabrica.stubs;

import fabrica.api.Events;
import fabrica.api.action.Act;
import fabrica.api.action.Attack;
import fabrica.api.action.EntityLabel;
import fabrica.api.action.Move;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.message.EntityDynamicState;
import fabrica.api.message.State;
import fabrica.api.session.TravelRequest;
import fabrica.api.type.ActionType;
import fabrica.api.type.Group;
import fabrica.api.type.PlayerType;
import fabrica.stubs.GameServerStandIn.Channel;
import fabrica.stubs.GameServerStandIn.ServerEntity;
import fabrica.utils.SkillUtils;

/**
 * Part of the game server stand-in: the answers to the requests about actions on a target entity: attack, heal, throw, open, switch, rotate, talk, rename, link, remove, travel and death.
 */
class TargetRequests {

	private static final SkillUtils skills = new SkillUtils();

	static void register(final Connection c) {
		c.on(Events.Attack, new Attack(), in -> attack(c, in, false));
		c.on(Events.Throw, new Attack(), in -> attack(c, in, true));
		c.on(Events.Heal, new Attack(), in -> heal(c, in));
		c.on(Events.Label, new EntityLabel(), in -> label(c, in));
		c.on(Events.Travel, new TravelRequest(), in -> travel(c, in));
	}

	/** Answers the Act codes of the actions on a target; false for a code that is not one of them. */
	static boolean act(Connection c, Act act) {
		switch (act.action) {
		case Act.OpenContainer:
		case Act.CloseContainer:
		case Act.Switch:
		case Act.Rotate:
		case Act.Talk:
		case Act.Remove:
		case Act.Link:
		case Act.Suicide:
			if (c.player != null) answer(c, act);
			return true;
		default:
			return false;
		}
	}

	private static void answer(Connection c, Act act) {
		GameServerStandIn server = c.server;
		ServerEntity player = c.player;
		ServerEntity target = inWorld(c, act.targetId);
		if (act.action == Act.OpenContainer) {
			if (target != null && (ActionType.match(target.dna.actions, ActionType.View) || ActionType.match(target.dna.actions, ActionType.Craft)
					|| ActionType.match(target.dna.actions, ActionType.Buy) || target.dna.improve != 0))
				c.send(Events.ContainerState, server.containerState(target));
		} else if (act.action == Act.Switch) {
			if (target != null && target.dna.switchDna > 0) {
				become(target, server.dnas.get(target.dna.switchDna));
				// With its name, which the client then shows as the new dna's when it has none of its own.
				server.update(target, State.Creation | State.Char);
			}
		} else if (act.action == Act.Rotate) {
			if (target != null && ActionType.match(target.dna.actions, ActionType.Rotate)) {
				int rotation = target.state.rotation + 90;
				target.state.setPositionState(target.state.x, target.state.y, rotation >= 360 ? 0 : rotation);
				server.update(target, State.Position);
			}
		} else if (act.action == Act.Remove) {
			if (target != null && (player.state.playerType == PlayerType.Admin || player.state.playerType == PlayerType.Moderator) && !server.characters.containsValue(target))
				remove(server, target);
		} else if (act.action == Act.Link) {
			if (act.targetId == 0 || target != null && ActionType.match(target.dna.actions, ActionType.Link)) {
				player.linked = target;
				server.updateEquipState(player);
				server.update(player, State.Equip);
			}
		} else if (act.action == Act.Suicide) {
			if (Group.hasGroup(player.dna.group, Group.PlayerZombie)) respawn(c);
		}
		// Closing a container keeps nothing to undo, and the client shows a talk text itself.
	}

	/** Attack and throw: one blow of the modifier's damage, after which the attacker stops. */
	static void attack(Connection c, Attack in, boolean thrown) {
		ServerEntity player = c.player;
		if (player == null) return;
		ServerEntity target = inWorld(c, in.targetId);
		ServerEntity modifier = in.modifierId == player.state.id ? player : carried(c, in.modifierId);
		if (target != null && target != player && modifier != null && (thrown
				? ActionType.match(modifier.dna.actions, ActionType.Throw) && Group.match(target.dna.attackedBy, player.dna.group)
				: (modifier == player || modifier.equippedAt != 0) && Group.match(target.dna.attackedBy, modifier.dna.group))) {
			float damage = skills.calcultateDamage(player.state, player.dna, player.skills, modifier.dna, modifier.state.quality);
			if (thrown) ItemRequests.useOne(c, modifier);
			hurt(c.server, target, damage);
		}
		player.state.setTargetStateStopped();
		c.server.update(player, State.Target);
	}

	static void heal(Connection c, Attack in) {
		ServerEntity target = c.player == null ? null : inWorld(c, in.targetId);
		ServerEntity item = c.player == null ? null : carried(c, in.modifierId);
		if (target != null && item != null && item.equippedAt != 0 && Group.match(target.dna.healedBy, item.dna.group))
			ItemRequests.heal(c.server, target, item);
	}

	static void label(Connection c, EntityLabel in) {
		ServerEntity target = c.player == null ? null : inWorld(c, in.targetId);
		if (target != null && ActionType.match(target.dna.actions, ActionType.Label)) {
			target.state.setCharState(in.label, target.state.hairModel, target.state.bodyModel, target.state.legsModel);
			c.server.update(target, State.Char);
		}
	}

	/** Takes the player to the location's entity on the channel named, if a location where it stands offers it. */
	static void travel(Connection c, TravelRequest in) {
		GameServerStandIn server = c.server;
		ServerEntity player = c.player;
		Channel to = server.channels.get(in.channel);
		Dna place = server.findDna(in.location);
		if (player == null || to == null || place == null || place.location == null || !in.channel.equals(place.location.channel)) return;
		boolean offered = false;
		for (ServerEntity e : server.inWorld(player.channel))
			for (short id : e.dna.travel) offered |= id == place.id;
		if (!offered) return;
		server.removed(player, c);
		float x = to.state.initPosX, y = to.state.initPosY;
		for (ServerEntity e : server.inWorld(in.channel)) {
			if (e.dna.id == place.id) {
				// Beside the location, which may be solid.
				x = e.state.x;
				y = e.state.y + 2;
			}
		}
		for (ServerEntity item : server.carried(player)) item.channel = in.channel;
		player.channel = in.channel;
		player.state.setPositionState(x, y);
		player.state.setMotionState(x, y, 0, player.dna.speed);
		c.enter();
	}

	/** A player whose health is gone takes the zombie form; anything else leaves the world. */
	private static void hurt(GameServerStandIn server, ServerEntity target, float damage) {
		target.state.setLifeState(Math.max(0, target.state.health - damage), target.state.energy);
		if (target.state.health > 0) {
			server.update(target, State.Life);
		} else if (server.characters.containsValue(target)) {
			if (target.form == null) target.form = target.dna;
			for (Dna dna : server.dnaList.dnas) if (Group.hasGroup(dna.group, Group.PlayerZombie)) become(target, dna);
			target.state.setLifeState(target.dna.health, target.dna.energy);
			server.update(target, State.Creation | State.Life);
			if (target.connection != null) target.connection.send(Events.EntityDynamicStateUpdate, new EntityDynamicState(target.state.id, target.dna));
		} else {
			remove(server, target);
		}
	}

	/** The zombie is back in its own form at the map's start. */
	private static void respawn(Connection c) {
		ServerEntity player = c.player;
		become(player, player.form);
		player.form = null;
		player.state.setLifeState(player.dna.health, player.dna.energy);
		Channel channel = c.server.channels.get(player.channel);
		player.state.setPositionState(channel.state.initPosX, channel.state.initPosY);
		player.state.setMotionState(channel.state.initPosX, channel.state.initPosY, 0, player.dna.speed);
		c.send(Events.Reaction, new Reaction(player.state.id, Reaction.Respawn));
		c.server.update(player, State.Creation | State.Life | State.Position);
		Move move = new Move();
		move.id = player.state.id;
		move.x = player.state.x;
		move.y = player.state.y;
		c.server.broadcast(player.channel, Events.Move, move, null);
		c.send(Events.EntityDynamicStateUpdate, new EntityDynamicState(player.state.id, player.dna));
	}

	private static void remove(GameServerStandIn server, ServerEntity e) {
		for (ServerEntity item : server.carried(e)) server.entities.remove(item.state.id);
		server.entities.remove(e.state.id);
		server.removed(e, null);
	}

	private static void become(ServerEntity e, Dna dna) {
		e.dna = dna;
		e.state.dnaId = dna.id;
		e.state.setCreationStateModified();
	}

	/** The entity in the player's map's world with this id, or null. */
	private static ServerEntity inWorld(Connection c, int id) {
		ServerEntity e = c.server.entities.get(id);
		return e != null && e.ownerId == 0 && !e.away && c.player.channel.equals(e.channel) ? e : null;
	}

	/** The item with this id that the player carries, or null. */
	private static ServerEntity carried(Connection c, int id) {
		ServerEntity e = c.server.entities.get(id);
		return e != null && c.server.carried(c.player).contains(e) ? e : null;
	}

}
