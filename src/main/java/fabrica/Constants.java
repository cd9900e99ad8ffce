/*
 * Shared constants: build version, default server host and ports, quality limits, credit
 * thresholds, and reserved clan and objective ids.
 */
package fabrica;

public interface Constants {
	
	String VERSION = "v2.1.6";
	int VERSION_CODE = 216;

	String DEFAULT_HOST = "localhost";
	int DEFAULT_PORT = 9081;
	int DEFAULT_WEB_PORT = 9082;

	float MAX_QUALITY = 2;
	/**
	 * Sits just above the maximum quality, at 2.1.
	 */
	float ETERNAL_QUALITY = MAX_QUALITY + 0.1f;

	float PAUSE_DELAY = 10.0f;

	short GEN_TERRAIN_CLAN_ID = -1;
	float SILVER_CREDITS = 10000;
	float GOLD_CREDITS = 25000;
	float DIAMOND_CREDITS = 500000;

	float GOLD_PLATE_CREDITS = 100000;

	short DEAD_OBJECTIVE_ID = 0;
	
	short GEN_ENTITY_CLAN_ID = -2;

}
