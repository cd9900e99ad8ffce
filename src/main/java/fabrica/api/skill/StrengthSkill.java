package fabrica.api.skill;

import fabrica.api.dna.Dna;

/**
 * Strength is 100*(level+1)/99, independent of dna; stored level 99 passes 98 and reaches 100.
 */
public class StrengthSkill extends Skill {
    public static final String Id = "Strength";

    private static final float MaxStrength = 100f;

    public StrengthSkill() {
        super(Id);
    }

    public float getValue(Dna dna, int level) {
        return MaxStrength * ((level + 1) / 99.0f);
    }
}
