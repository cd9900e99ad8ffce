/*
 * Aim yields a critical-hit chance of 25*level/99, independent of dna, e.g. 25 at level 99.
 */
package fabrica.api.skill;

import fabrica.api.dna.Dna;

public class AimSkill extends Skill {
    public static final String Id = "Aim";

    private static final float MaxCriticalHitChance = 25;

    public AimSkill() {
        super(Id);
    }

    public float getValue(Dna dna, int level) {
        return MaxCriticalHitChance * (level / 99.0f);
    }
}
