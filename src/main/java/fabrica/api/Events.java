/*
 * Assigns each message kind its own byte code from 0 to 38, so one byte can tag which message
 * follows on the wire. The constants are grouped in blocks separated by blank lines.
 */
package fabrica.api;

//@formatter:off
public interface Events {
	/**
	 * Code zero is the Failure kind. A new kind should take 39 or higher so it does not collide
	 * with an existing code, and a byte leaves room for at most 256 codes.
	 */
	byte Failure = 0;
	
	byte SignIn = 1;
	byte SignedIn = 2;
	byte SignedOut = 3;
	byte DnaList = 4;
	byte EntityAdd = 5;
	byte EntitySpawned = 6;
	byte EntityUpdate = 7;
	byte EntityRemove = 8;
	byte ContainerState = 9;
	byte WorldUpdate = 10;
	byte Chat = 11;
	
	byte Move = 12;
	byte Attack = 13;
	byte Transfer = 14;
	byte Act = 15;
	byte Craft = 16;
	byte Throw = 17;
	byte Label = 18;
	
	byte Reaction = 19;
	byte CharChanged = 20;
	byte SkillsChanged = 21;
	byte Initialize = 22;
	byte Objectives = 23;
	byte ObjectiveStates = 24;
	byte Travel = 25;
	byte Heal = 26;
	byte Pause = 27;
	byte WorldTime = 28;
	
	byte PlayerList = 29;
	byte ClanList = 30;
	byte Purchase = 31;
	byte SkillUpgrade = 32;
	byte EntityDynamicStateUpdate = 33;
	byte ItemStateUpdate = 34;
	byte MapMark = 35;
	byte Social = 36;
	byte Sell = 37;
	byte Equip = 38;
}
