/*
 * Base for a levelled skill whose byte level, starting at 1, is its only serialized state.
 * Subclasses turn a zero-based level into a value through the protected getValue, which the public
 * helpers call with level-1 or level.
 */
package fabrica.api.skill;

import fabrica.Credit;
import fabrica.api.dna.Dna;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public abstract class Skill implements Message {
    public static final byte MaxLevel = 99;

    public final String name;
    public byte level = 1;

    public Skill(String name) {
        this.name = name;
    }

    public void read(MessageInputStream in) throws IOException {
        this.level = in.readByte();
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(level);
    }

    public boolean canUpgrade() {
        return level < MaxLevel;
    }

    /**
     * Raises the level by one and returns true, or returns false once it has reached MaxLevel.
     */
    public boolean upgrade() {
        if(canUpgrade()) {
            level++;
            return true;
        }
        return false;
    }

    public Credit getUpgradePrice() {
        // Price grows with the current level: level 5 costs 50.
        return new Credit(level * 10);
    }

    public float getUpgradedValue(Dna dna) {
        // Preview after one more upgrade: the next zero-based index equals the current level. At
        // MaxLevel it returns the current value instead.
        return canUpgrade() ? getValue(dna, level) : getValue(dna, level - 1);
    }

    public float getValue(Dna dna) {
        // Stored levels start at 1, so the formula sees level-1; level 1 gives index 0.
        return getValue(dna, level - 1);
    }

    public void copyFrom(Skill src) {
        this.level = src.level;
    }

    protected abstract float getValue(Dna dna, int level);
}
