package fabrica.api.skill;

import fabrica.api.dna.Dna;

/**
 * Max energy grows from dna.energy by the fraction level/99 of it, doubling at level 99.
 */
public class MaxEnergySkill extends Skill {
    public static final String Id = "MaxEnergy";

    public MaxEnergySkill() {
        super(Id);
    }

    public float getValue(Dna dna, int level) {
        return dna.energy + (dna.energy * (level / 99.0f));
    }
}
