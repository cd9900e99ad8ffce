package fabrica.utils;

import fabrica.api.dna.Dna;
import fabrica.api.message.EntityState;
import fabrica.api.skill.SkillState;
import fabrica.api.type.Group;

public class SkillUtils {
	
	/**
	 * Strength is added only when the actor has skills and the modifier is in neither group Firearm
	 * nor Ranged. Rounds up; for example, 3.2 + 4 * 0.5 = 5.2 gives 6.
	 */
	public short calcultateDamage(EntityState actor, Dna actorDna, SkillState actorSkills, Dna modifierDna, float modifierQuality) {
		final float modifierDamage = modifierDna.healthDamage * modifierQuality;
		return actorSkills != null 
				&& !Group.hasGroup(modifierDna.group, Group.Firearm) 
				&& !Group.hasGroup(modifierDna.group, Group.Ranged)
					? (short)Math.ceil(actorSkills.strength.getValue(actorDna) + modifierDamage)
					: (short)Math.ceil(modifierDamage);
	}
	
	/**
	 * Only the base defense is scaled by actor quality. Equipped defense is added unscaled, then
	 * rounded up.
	 */
	public short calcultateDefense(EntityState actor, Dna actorDna, SkillState actorSkills, float equippedDefense) {
		return actorSkills == null 
				? (short)Math.ceil(actorDna.defense * actor.quality + equippedDefense)
				: (short)Math.ceil(actorSkills.defense.getValue(actorDna) * actor.quality + equippedDefense);
	}
	
}
