package fabrica.stubs;

/**
 * Part of the game server stand-in: the answers to the requests about the player's items: chat, transfers, consuming, equipping, crafting, selling, improving, skills and social.
 */
class ItemRequests {

	static void register(Connection connection) {
	}

}
