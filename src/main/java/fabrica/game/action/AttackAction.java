/*
 * Offers an attack that uses the player itself as the modifier, on a target the player may modify
 * and whose attackedBy matches the player's group. It shows damage computed from the player's own
 * dna and quality. execute sends Attack and marks this action current in the static field shared
 * with AttackEquippedAction.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Attack;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIIcon;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;
import fabrica.game.hud.ItemPointsHud;

public class AttackAction extends GroundAction
{
	/**
	 * Holds whichever attack action sent last. Its button stays checked, so its execute does
	 * nothing until another attack action becomes current.
	 */
	public static GroundAction currentAttackAction;

	private short modifierDnaId;

	private final Attack attack = new Attack();
	private final UIIcon icon = button.add(new UIIcon());
	private final ItemPointsHud damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);

	public AttackAction()
	{
		damageStats.x.set(5, Position.LEFT);
		damageStats.y.set(5, Position.BOTTOM);
		button.add(damageStats);
	}

	@Override
	protected void execute(LocalEntity player, LocalEntity target)
	{
		if (!button.checked && FloodManager.allowed(FloodManager.Attack))
		{
			currentAttackAction = this;

			attack.targetId = target.id;
			C.session.send(Events.Attack, attack);

			C.game.selectionHud.visible = false;
			// Clears the equipped-weapon highlight, so AttackEquippedAction restores the plain
			// button drawable on its next canExecute.
			AttackEquippedAction.highlightLastWeaponUsed = false;

			reach(player, target, DnaMap.get(modifierDnaId));
		}
	}

	@Override
	public void refresh()
	{
		button.checked = (currentAttackAction == this);
		super.refresh();
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable)
	{
		boolean result = false;

		button.checked = (this == currentAttackAction);

		if (player.canModify(target) && Group.match(target.dna.attackedBy, player.dna.group))
		{
			// The player is both the modifier and the damage source dna in the calculation below.
			modifierDnaId = player.dna.id;
			attack.modifierId = player.id;

			// Show the target's icon when the main action is available,
			// otherwise the generic attack icon.
			if (mainActionAvailable)
				icon.drawable = Assets.icons.findByDna(target.dna);
			else
				icon.drawable = Assets.icons.iconAttack;

			short damage = C.skillUtils.calcultateDamage(player.state, player.dna, C.context.skillState, player.dna,
					player.state.quality);
			damageStats.setValue(damage);

			result = true;
		}

		return result;
	}
}
