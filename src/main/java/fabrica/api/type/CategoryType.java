/*
 * Maps item categories between byte codes and names: parse turns a name into its code, asString
 * turns a code back into a name, and All lists codes to iterate. Codes are plain enumerated
 * values, not bit flags, so a category is exactly one of them. Hidden (127) has no name in either
 * direction: parse rejects "Hidden" and asString returns "None" for it.
 */
package fabrica.api.type;

public class CategoryType {
    /**
     * Declaration order differs from numeric order (Resource is 2, Material 3, Tool 4); only the
     * values matter to the methods below.
     */
    public static final byte None      = 0;
    public static final byte Human     = 1;
    public static final byte Material  = 3;
    public static final byte Resource  = 2;
    public static final byte Structure = 5;
    public static final byte Enemy     = 6;
    public static final byte Animal    = 7;
    public static final byte Tool      = 4;
    public static final byte Utility   = 8;
    public static final byte Weapon    = 9;
    public static final byte Wearable  = 10;
    public static final byte Medicine  = 11;
    public static final byte Food      = 12;
    public static final byte Vehicle   = 13;
    public static final byte Dispenser = 14;
    public static final byte NPC       = 15;
    public static final byte Mobilia   = 16;
    public static final byte Base      = 17;
    public static final byte Transport = 18;
    public static final byte Farming   = 19;
    public static final byte Props     = 20;
    public static final byte Hidden    = 127;

    /**
     * Holds 18 codes, leaving out None, Human, Dispenser and Hidden. Its order (Resource,
     * Material, Tool, Structure, ...) is neither declaration nor numeric order, so anything
     * iterating it sees categories in this listed order.
     */
    public static final byte[] All = {Resource, Material, Tool, Structure, Enemy, Animal, Utility, Weapon, Wearable, Medicine, Food, Vehicle, NPC, Mobilia, Base, Transport, Farming, Props};

    /**
     * Compares case-insensitively against each name in turn, e.g. "npc" returns 15. A null or
     * unknown name, including "Hidden", reaches the else branch and throws IllegalStateException;
     * null does not cause a NullPointerException because equalsIgnoreCase is called on the literal
     * and returns false.
     */
    public static byte parse(String category) {
        if ("None".equalsIgnoreCase(category)) {
            return None;
        } else if ("Human".equalsIgnoreCase(category)) {
            return Human;
        } else if ("Resource".equalsIgnoreCase(category)) {
            return Resource;
        } else if ("Material".equalsIgnoreCase(category)) {
            return Material;
        } else if ("Tool".equalsIgnoreCase(category)) {
            return Tool;
        } else if ("Structure".equalsIgnoreCase(category)) {
            return Structure;
        } else if ("Enemy".equalsIgnoreCase(category)) {
            return Enemy;
        } else if ("Animal".equalsIgnoreCase(category)) {
            return Animal;
        } else if ("Utility".equalsIgnoreCase(category)) {
            return Utility;
        } else if ("Weapon".equalsIgnoreCase(category)) {
            return Weapon;
        } else if ("Wearable".equalsIgnoreCase(category)) {
            return Wearable;
        } else if ("Medicine".equalsIgnoreCase(category)) {
            return Medicine;
        } else if ("Food".equalsIgnoreCase(category)) {
            return Food;
        } else if ("Vehicle".equalsIgnoreCase(category)) {
            return Vehicle;
        } else if ("Dispenser".equalsIgnoreCase(category)) {
            return Dispenser;
        } else if ("NPC".equalsIgnoreCase(category)) {
            return NPC;
        } else if ("Mobilia".equalsIgnoreCase(category)) {
            return Mobilia;
        } else if ("Base".equalsIgnoreCase(category)) {
            return Base;
        } else if ("Transport".equalsIgnoreCase(category)) {
            return Transport;
        } else if ("Farming".equalsIgnoreCase(category)) {
            return Farming;
        } else if ("Props".equalsIgnoreCase(category)) {
            return Props;
        } else {
            throw new IllegalStateException("Invalid category: " + category);
        }
    }

    /**
     * Checks each known code in turn. Any code without a branch, such as Hidden (127) or an
     * undeclared byte, falls through to "None". So asString(parse(name)) returns the canonical
     * spelling for every name parse accepts, but a code without a branch cannot be recovered from
     * its result.
     */
    public static String asString(byte category) {
        return (category == None)
                ? "None"
                : (Human == category)
                    ? "Human"
                    : (Resource == category)
                        ? "Resource"
                        : (Material == category)
                            ? "Material"
                            : (Tool == category)
                                ? "Tool"
                                : (Structure == category)
                                    ? "Structure"
                                    : (Enemy == category)
                                        ? "Enemy"
                                        : (Animal == category)
                                            ? "Animal"
                                            : (Utility == category)
                                                ? "Utility"
                                                : (Weapon == category)
                                                    ? "Weapon"
                                                    : (Wearable == category)
                                                        ? "Wearable"
                                                        : (Medicine == category)
                                                            ? "Medicine"
                                                            : (Food == category)
                                                                ? "Food"
                                                                : (Vehicle == category)
                                                                    ? "Vehicle"
                                                                    : (Dispenser == category)
                                                                        ? "Dispenser"
                                                                        : (NPC == category)
                                                                            ? "NPC"
                                                                            : (Mobilia == category)
                                                                                ? "Mobilia"
                                                                                : (Base == category)
                                                                                    ? "Base"
                                                                                    : (Transport == category)
                                                                                        ? "Transport"
                                                                                        : (Farming == category)
                                                                                            ? "Farming"
                                                                                            : (Props == category)
                                                                                                ? "Props"
                                                                                                : "None";
    }
}
