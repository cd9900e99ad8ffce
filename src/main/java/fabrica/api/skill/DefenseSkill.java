package fabrica.api.skill;

import fabrica.api.dna.Dna;

/**
 * Adds 100*(level+1)/99 to dna.defense, so level 0 gives about 1.01 extra.
 */
public class DefenseSkill extends Skill {
    public static final String Id = "Defense";

    private static final float MaxDefense = 100f;

    public DefenseSkill() {
        super(Id);
    }

    public float getValue(Dna dna, int level) {
        return dna.defense + MaxDefense * ((level + 1) / 99.0f);
    }
}
