package fabrica.stubs;

/**
 * Part of the game server stand-in: the answers to the requests about actions on a target entity: attack, heal, throw, open, switch, rotate, talk, rename, link, remove, travel and death.
 */
class TargetRequests {

	static void register(Connection connection) {
	}

	static void act(Connection c, fabrica.api.action.Act a) {}

}
