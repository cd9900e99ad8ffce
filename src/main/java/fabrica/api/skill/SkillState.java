/*
 * Groups the five skills (strength, defense, aim, max health, max energy) in fixed fields created
 * once in the constructor. Reading, writing and copying all walk those five in the same order and
 * touch only their levels, so the stream is five level bytes. findById maps a skill's Id string to
 * the matching field.
 */
package fabrica.api.skill;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class SkillState implements Message {
    /**
     * Fields are final, so copyFrom and read update the existing Skill objects rather than
     * replacing them.
     */
    public final Skill strength;
    public final Skill defense;
    public final Skill aim;
    public final Skill maxHealth;
    public final Skill maxEnergy;

    public long lastModified;

    public SkillState() {
        strength = new StrengthSkill();
        defense = new DefenseSkill();
        aim = new AimSkill();
        maxHealth = new MaxHealthSkill();
        maxEnergy = new MaxEnergySkill();
    }

    /**
     * Stream order is strength, defense, aim, max health, max energy, and write must match it.
     */
    public void read(MessageInputStream in) throws IOException {
        strength.read(in);
        defense.read(in);
        aim.read(in);
        maxHealth.read(in);
        maxEnergy.read(in);
    }

    public void write(MessageOutputStream out) throws IOException {
        strength.write(out);
        defense.write(out);
        aim.write(out);
        maxHealth.write(out);
        maxEnergy.write(out);
    }

    /**
     * Copies only each skill's level into this state's own objects; lastModified is left as is.
     */
    public void copyFrom(SkillState src) {
        this.strength.copyFrom(src.strength);
        this.defense.copyFrom(src.defense);
        this.aim.copyFrom(src.aim);
        this.maxHealth.copyFrom(src.maxHealth);
        this.maxEnergy.copyFrom(src.maxEnergy);
    }

    /**
     * Exact, case-sensitive match against each skill's Id, e.g. "Aim" finds aim but "aim" returns
     * null, as does any unknown id.
     */
    public Skill findById(String skillId) {
        if(StrengthSkill.Id.equals(skillId)) {
            return strength;
        }
        if(DefenseSkill.Id.equals(skillId)) {
            return defense;
        }
        if(AimSkill.Id.equals(skillId)) {
            return aim;
        }
        if(MaxHealthSkill.Id.equals(skillId)) {
            return maxHealth;
        }
        if(MaxEnergySkill.Id.equals(skillId)) {
            return maxEnergy;
        }
        return null;
    }
}
