package fabrica.stubs;

import fabrica.Constants;
import fabrica.api.Events;
import fabrica.api.IdentifiableList;
import fabrica.api.dna.CreateWith;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaList;
import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.message.ItemState;
import fabrica.api.message.State;
import fabrica.api.quest.ObjectiveList;
import fabrica.api.quest.ObjectiveStateList;
import fabrica.api.session.PlayerInfo;
import fabrica.api.session.PlayerList;
import fabrica.api.skill.SkillState;
import fabrica.api.type.EquipSlot;
import fabrica.api.world.ChannelState;
import fabrica.api.world.TerrainEntity;
import fabrica.game.Terrain;
import fabrica.utils.Dao;
import fabrica.utils.StandardFileWrapper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the game's server, which is not part of the project: it speaks the client's
 * protocol with the project's own message classes on this machine, keeps a plain world in memory
 * (the maps' entities, the players and what they carry) and answers each request from what it
 * carries and from that world. No accounts are kept: any name and password signs in.
 * Usage: GameServerStandIn [port [dataFolder]], by default Constants.DEFAULT_PORT and game/Server;
 * the names given by -Dmoderators=name,name sign in as moderators.
 * The web stand-in is started beside it on Constants.DEFAULT_WEB_PORT when that port is free.
 */
public class GameServerStandIn {

	public final Map<Short, Dna> dnas = new HashMap<Short, Dna>();
	public final DnaList dnaList = new DnaList();
	public final ObjectiveList objectives = new ObjectiveList();
	/** One channel a map, by map name; the first is where new players start. */
	public final Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
	/** Every entity, in a map's world or carried, by id. */
	public final Map<Integer, ServerEntity> entities = new HashMap<Integer, ServerEntity>();
	/** The players' characters by lower-case name, kept while the server runs. */
	public final Map<String, ServerEntity> characters = new HashMap<String, ServerEntity>();
	public final Map<String, Connection> online = new LinkedHashMap<String, Connection>();
	/** The lower-case names that sign in as moderators, from the setting -Dmoderators=name,name. */
	public final Set<String> moderators = new HashSet<String>(Arrays.asList(System.getProperty("moderators", "").toLowerCase().split(",")));
	public final Random random = new Random();
	public final long startTime = System.currentTimeMillis();
	private int nextId = 1;

	/** A map's world. */
	public static class Channel {
		public final ChannelState state = new ChannelState();
		public final Terrain terrain = new Terrain();
	}

	/** An entity of the world, a player, or an item carried by another entity. */
	public static class ServerEntity {
		public final EntityState state = new EntityState();
		public Dna dna;
		/** The map the entity is on, or whose world its carrier is in. */
		public String channel;
		/** The entity carrying this one, or 0 for one in a map's world. */
		public int ownerId;
		public short amount = 1;
		public byte equippedAt;
		/** A player's connection while online; away is set while the player is not. */
		public Connection connection;
		public boolean away;
		/** The entity a player has linked, shown in its Link slot. */
		public ServerEntity linked;
		/** A player's own form while it is a zombie. */
		public Dna form;
		public final SkillState skills = new SkillState();
		public final ObjectiveStateList objectiveStates = new ObjectiveStateList();
		/** The names whose chat a player ignores. */
		public final Set<String> ignored = new HashSet<String>();

		public ItemState toItem(ServerEntity owner) {
			ItemState item = new ItemState();
			item.amount = amount;
			item.firstEntityId = state.id;
			item.dnaId = dna.id;
			item.ownerId = owner.state.id;
			item.ownerDnaId = owner.dna.id;
			item.quality = state.quality;
			item.equippedAt = equippedAt;
			item.rotation = state.rotation;
			item.health = (short) state.health;
			item.energy = (short) state.energy;
			return item;
		}
	}

	public GameServerStandIn(File dataFolder) throws IOException {
		new Dao<DnaList>().load(new StandardFileWrapper(new File(dataFolder, "dnas.dat").getPath()), dnaList);
		for (Dna dna : dnaList.dnas) dnas.put(dna.id, dna);
		new Dao<ObjectiveList>().load(new StandardFileWrapper(new File(dataFolder, "objectives.dat").getPath()), objectives);
		File[] maps = new File(dataFolder, "Maps").listFiles((dir, name) -> name.endsWith(".dat"));
		if (maps == null || maps.length == 0) throw new IOException("No map in " + new File(dataFolder, "Maps"));
		Arrays.sort(maps);
		for (File map : maps) {
			Channel channel = new Channel();
			new Dao<Terrain>().load(new StandardFileWrapper(map.getPath()), channel.terrain);
			channel.state.mapName = map.getName().substring(0, map.getName().length() - 4);
			channel.state.channelName = channel.state.mapName;
			// Players may act on each other, as a zombie must on survivors.
			channel.state.type = ChannelState.PvP;
			channel.state.initPosX = channel.state.initPosY = channel.terrain.size / 2f;
			channels.put(channel.state.mapName, channel);
			// The map's server entities name the dna placed there.
			for (TerrainEntity te : channel.terrain.terrainEntities) {
				Dna dna = findDna(te.mesh);
				if (dna != null) create(dna, channel.state.mapName, 0, te.x, te.z);
				else System.out.println("Map " + channel.state.mapName + ": no dna named " + te.mesh);
			}
		}
	}

	public Dna findDna(String name) {
		for (Dna dna : dnaList.dnas) if (dna.name.equals(name)) return dna;
		return null;
	}

	public Channel firstChannel() {
		return channels.values().iterator().next();
	}

	/** A new entity of this dna with its full state, and the items its dna creates it with. */
	public synchronized ServerEntity create(Dna dna, String channel, int ownerId, float x, float y) {
		ServerEntity e = new ServerEntity();
		e.state.id = nextId++;
		e.dna = dna;
		e.channel = channel;
		e.ownerId = ownerId;
		e.state.setCreationState(dna, 0, (short) 0, (byte) 0, 1);
		e.state.setCharState(null, (byte) 0, (byte) 0, (byte) 0);
		e.state.setPositionState(x, y, 0);
		e.state.setLifeState(dna.health, dna.energy, (byte) 0, (byte) 0, dna.credits);
		e.state.setTargetStateStopped();
		e.state.setEquipStateModified();
		entities.put(e.state.id, e);
		for (CreateWith with : dna.createWith) {
			if (with.dnas.length == 0) continue;
			short[] made = with.always ? with.dnas : new short[] { with.dnas[random.nextInt(with.dnas.length)] };
			for (short id : made) {
				ServerEntity item = create(dnas.get(id), channel, e.state.id, 0, 0);
				item.amount = (short) with.amount;
				// An equippable item made with its carrier is worn.
				if (dnas.get(id).equip != 0 && ownerId == 0) item.equippedAt = dnas.get(id).equip;
			}
		}
		return e;
	}

	/** The items an entity carries; for a player, the items in its worn backpack too. */
	public synchronized ArrayList<ServerEntity> carried(ServerEntity owner) {
		ArrayList<ServerEntity> items = new ArrayList<ServerEntity>();
		for (ServerEntity e : entities.values()) if (e.ownerId == owner.state.id) items.add(e);
		ServerEntity backpack = backpack(owner);
		if (backpack != null && owner.connection != null)
			for (ServerEntity e : entities.values()) if (e.ownerId == backpack.state.id) items.add(e);
		return items;
	}

	public synchronized ServerEntity backpack(ServerEntity owner) {
		for (ServerEntity e : entities.values()) if (e.ownerId == owner.state.id && e.equippedAt == EquipSlot.Backpack) return e;
		return null;
	}

	public synchronized ContainerState containerState(ServerEntity owner) {
		ContainerState container = new ContainerState();
		container.id = owner.state.id;
		for (ServerEntity item : carried(owner)) container.add(item.toItem(entities.get(item.ownerId)));
		return container;
	}

	/** The worn items, as the Equip group of the state shows them. */
	public synchronized void updateEquipState(ServerEntity owner) {
		owner.state.equippedDnas.size = 0;
		short weight = 0;
		for (ServerEntity item : carried(owner)) {
			weight += item.dna.weight * item.amount;
			if (item.equippedAt != 0) owner.state.equippedDnas.add(item.dna.id, item.equippedAt);
		}
		if (owner.linked != null) owner.state.equippedDnas.add(owner.linked.dna.id, EquipSlot.Link);
		owner.state.weight = weight;
		owner.state.setEquipStateModified();
	}

	/** The entities of a map's world, players included. */
	public synchronized ArrayList<ServerEntity> inWorld(String channel) {
		ArrayList<ServerEntity> list = new ArrayList<ServerEntity>();
		for (ServerEntity e : entities.values()) if (e.ownerId == 0 && !e.away && channel.equals(e.channel)) list.add(e);
		return list;
	}

	/** Everyone on the entity's map gets these groups of its state. */
	public void update(ServerEntity e, int groups) {
		broadcast(e.channel, Events.EntityUpdate, only(e, groups), null);
	}

	/** Everyone on the entity's map, but the one left out, sees it leave the map's world. */
	public void removed(ServerEntity e, Connection except) {
		IdentifiableList gone = new IdentifiableList();
		gone.add(e.state.id);
		broadcast(e.channel, Events.EntityRemove, gone, except);
	}

	/** Sends to every player on the map, but the one left out. */
	public void broadcast(String channel, byte type, fabrica.network.Message message, Connection except) {
		for (Connection c : connections()) if (c != except && c.player != null && channel.equals(c.player.channel)) c.send(type, message);
	}

	public synchronized ArrayList<Connection> connections() {
		return new ArrayList<Connection>(online.values());
	}

	public PlayerList playerList() {
		ArrayList<Connection> list = connections();
		PlayerList players = new PlayerList();
		players.players = new PlayerInfo[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ServerEntity p = list.get(i).player;
			players.players[i] = new PlayerInfo();
			players.players[i].name = p.state.name;
			players.players[i].playerType = p.state.playerType;
			players.players[i].hairType = p.state.hairModel;
			players.players[i].dnaId = p.dna.id;
			players.players[i].clanId = p.state.clanId;
		}
		return players;
	}

	/** A copy of the entity's state holding only the given groups. */
	public static EntityState only(ServerEntity e, int groups) {
		EntityState s = new EntityState();
		s.copyFrom(groups, e.state, true);
		return s;
	}

	public static EntityState full(ServerEntity e) {
		return only(e, State.All);
	}

	public void serve(ServerSocket serverSocket) throws IOException {
		while (!serverSocket.isClosed()) {
			Socket socket = serverSocket.accept();
			socket.setTcpNoDelay(true);
			new Connection(this, socket).start();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Constants.DEFAULT_PORT;
		GameServerStandIn server = new GameServerStandIn(new File(args.length > 1 ? args[1] : "game/Server"));
		try {
			WebSiteStandIn.start(Constants.DEFAULT_WEB_PORT);
		} catch (BindException e) {
			System.out.println("Web stand-in not started: port " + Constants.DEFAULT_WEB_PORT + " is taken");
		}
		ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Game server stand-in listening on localhost:" + port + " with " + server.dnas.size() + " dnas, maps " + server.channels.keySet());
		server.serve(serverSocket);
	}

}
