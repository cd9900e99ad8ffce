/*
 * Encodes groups as distinct power-of-two bits of an int, so one int holds a set of groups that
 * parseGroup builds from space-separated names. match asks whether two sets overlap at all, while
 * hasGroup asks whether one set contains every bit of the other. PlayerZombie takes bit value
 * 131072, between Food and Leader.
 */
package fabrica.api.type;

public class Group {
    public static final int None = 0;
    public static final int Player = 1;
    public static final int Zombie = 2;

    public static final int Human = 4;
    public static final int Herbivore = 8;
    public static final int Carnivore = 16;

    public static final int Blade = 32;
    public static final int Axe = 64;
    public static final int Pickaxe = 128;
    public static final int Hammer = 256;
    public static final int Fire = 512;
    public static final int Firearm = 1024;
    public static final int Ranged = 2048;
    public static final int Healer = 4096;
    public static final int Enemy = 8192;
    public static final int Shelter = 16384;

    public static final int Fixer = 32768;
    public static final int Food = 65536;
    public static final int Leader = 262144;
    public static final int EnemyLeader = 524288;
    public static final int PlayerZombie = 131072;

    /**
     * Any shared bit suffices. With groups = Human|Enemy = 8196, match(8196, Enemy|Zombie) is true
     * because 8196 & 8194 = 8192 > 0.
     */
    public static boolean match(int groups, int group) {
        return (groups & group) > 0;
    }

    /**
     * Every bit of group must be present. The same 8196 with Enemy|Zombie gives 8192 != 8194, so
     * the result is false; passing None always gives true.
     */
    public static boolean hasGroup(int groups, int group) {
        return (groups & group) == group;
    }

    public static int parseGroup(String str) {
        // Tokens are not trimmed. Empty tokens from doubled spaces and any unknown names are
        // ignored rather than raising an error.
        String[] vals = str.split(" ");
        int group = None;

        for (int i = 0; i < vals.length; i++) {
            String s = vals[i];
            if (s.equalsIgnoreCase("Player")) {
                group = group | Player;
            } else if (s.equalsIgnoreCase("Zombie")) {
                group = group | Zombie;
            } else if (s.equalsIgnoreCase("PlayerZombie")) {
                group = group | PlayerZombie;
            } else if (s.equalsIgnoreCase("Human")) {
                group = group | Human;
            } else if (s.equalsIgnoreCase("Herbivore")) {
                group = group | Herbivore;
            } else if (s.equalsIgnoreCase("Carnivore")) {
                group = group | Carnivore;
            } else if (s.equalsIgnoreCase("Blade")) {
                group = group | Blade;
            } else if (s.equalsIgnoreCase("Axe")) {
                group = group | Axe;
            } else if (s.equalsIgnoreCase("Pickaxe")) {
                group = group | Pickaxe;
            } else if (s.equalsIgnoreCase("Hammer")) {
                group = group | Hammer;
            } else if (s.equalsIgnoreCase("Fire")) {
                group = group | Fire;
            } else if (s.equalsIgnoreCase("Firearm")) {
                group = group | Firearm;
            } else if (s.equalsIgnoreCase("Ranged")) {
                group = group | Ranged;
            } else if (s.equalsIgnoreCase("Healer")) {
                group = group | Healer;
            } else if (s.equalsIgnoreCase("Enemy")) {
                group = group | Enemy;
            } else if (s.equalsIgnoreCase("Shelter")) {
                group = group | Shelter;
            } else if (s.equalsIgnoreCase("Fixer")) {
                group = group | Fixer;
            } else if (s.equalsIgnoreCase("Food")) {
                group = group | Food;
            } else if (s.equalsIgnoreCase("Leader")) {
                group = group | Leader;
            } else if (s.equalsIgnoreCase("EnemyLeader")) {
                group = group | EnemyLeader;
            }
        }

        // Fails only when nothing was recognised. An empty string, "None" or "foo" all throw,
        // while "Human foo" returns 4.
        if (vals.length > 0 && group == None) {
            throw new IllegalStateException(str + " is not a valid group.");
        }

        return group;
    }
}
