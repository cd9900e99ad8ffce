package fabrica.api.skill;

import fabrica.api.dna.Dna;

/**
 * Max health grows from dna.health by the fraction level/99 of it, doubling at level 99.
 */
public class MaxHealthSkill extends Skill {
    public static final String Id = "MaxHealth";

    public MaxHealthSkill() {
        super(Id);
    }

    public float getValue(Dna dna, int level) {
        return dna.health + (dna.health * (level / 99.0f));
    }
}
