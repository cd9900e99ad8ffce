/*
 * Offers an attack with an equipped weapon from the player's container; a primary instance takes
 * the first equipped item whose group can attack the target, and a non-primary one takes the
 * second. canExecute stores the chosen item and its dna, and refresh reads them to draw the health
 * and energy bars, a quality tint and the damage figure, so refresh needs an earlier canExecute
 * that returned true. execute sends Attack with the item as modifier and records it as the last
 * weapon used, for highlighting.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Attack;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIProgressBar;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;
import fabrica.game.hud.ItemPointsHud;
import fabrica.utils.Log;

public class AttackEquippedAction extends GroundAction
{
	private final boolean primary;
	private ItemState modifierItem;
	private Dna itemDna;

	private final Attack attack = new Attack();
	private final UIIcon icon;
	private final ItemPointsHud damageStats;
	private final UIProgressBar healthProgressBar;
	private final UIProgressBar energyProgressBar;

	public static boolean highlightLastWeaponUsed;
	public static ItemState lastWeaponUsed;
	/**
	 * Shared by every instance: attacking a different target skips the flood check, while a repeat
	 * on the same target needs FloodManager.allowed.
	 */
	private static int lastAttackedId;

	public AttackEquippedAction(boolean primary)
	{
		this.primary = primary;

		icon = button.add(new UIIcon());

		damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
		damageStats.x.set(5, Position.LEFT);
		damageStats.y.set(25, Position.BOTTOM);
		button.add(damageStats);

		healthProgressBar = new UIProgressBar(Assets.hud.progressBarBackSmall, Assets.hud.progressBarFrontSmall);
		healthProgressBar.setBounds(5, 15, 90, 5);
		healthProgressBar.foregroundColor.set(1, 0, 0, 1);
		button.add(healthProgressBar);

		energyProgressBar = new UIProgressBar(Assets.hud.progressBarBackSmall, Assets.hud.progressBarFrontSmall);
		energyProgressBar.setBounds(5, 5, 90, 5);
		energyProgressBar.foregroundColor.set(0.25f, 0.5f, 1, 1);
		button.add(energyProgressBar);
	}

	@Override
	public void refresh()
	{
		// Each bar is a fraction of the dna maximum, so health 30 of 60 gives 0.5.
		healthProgressBar.position = modifierItem.health / (float) itemDna.health;
		energyProgressBar.position = modifierItem.energy / (float) itemDna.energy;

		button.checked = (AttackAction.currentAttackAction == this);

		damageStats.visible = true;

		float qualityFactor = modifierItem.quality;
		if (qualityFactor < 1)
		{
			// Quality 0.5 gives 77 + 100 = 177 grey; quality 0 or below gives 25 and hides the
			// damage figure; quality 1 or more leaves the icon white.
			int rgb = (int) (qualityFactor * 155) + 100;
			if (qualityFactor <= 0)
			{
				rgb = 25;
				damageStats.visible = false;
			}

			icon.color(rgb, rgb, rgb);
		} else
			icon.color(255, 255, 255);
	}

	@Override
	protected void execute(LocalEntity player, LocalEntity target)
	{
		if (!button.checked && (lastAttackedId != target.id.intValue() || FloodManager.allowed(FloodManager.Attack)))
		{
			lastAttackedId = target.id;

			AttackAction.currentAttackAction = this;
			attack.modifierId = modifierItem.firstEntityId;
			attack.targetId = target.id;

			C.session.send(Events.Attack, attack);
			// currentAttackAction is now this action, so the button turns checked and blocks a
			// resend until another attack action becomes current.
			button.checked = (AttackAction.currentAttackAction == this);

			C.game.selectionHud.visible = false;
			AttackEquippedAction.lastWeaponUsed = modifierItem;
			AttackEquippedAction.highlightLastWeaponUsed = true;

			reach(player, target, DnaMap.get(modifierItem.dnaId));
		}
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable)
	{
		boolean result = false;

		// When the container is missing, the target can't be modified or the player is a zombie,
		// the result stays false and button.checked is left as it was.
		if (player.containerState == null)
			Log.e("AttackEquipedAction: Player containerState was not initialized!");
		else if (!player.canModify(target) || player.isPlayerZombie())
		{
			// Do nothing...
		} else
		{
			button.checked = (AttackAction.currentAttackAction == this);

			// Skipping counts the first matching dna before the container lookup. With equipped B
			// and C both matching, the secondary button takes C even if B is missing from the
			// container.
			boolean skipFirst = !primary;

			int index;
			for (index = 0; index < player.state.equippedDnas.size; index++)
			{
				itemDna = DnaMap.get(player.state.equippedDnas.items[index].dnaId);
				if (itemDna.equip != 0 && Group.match(target.dna.attackedBy, itemDna.group))
				{
					// Check if we're skipping the main weapon
					if (skipFirst)
					{
						skipFirst = false;
						continue;
					}

					modifierItem = player.containerState.findByDnaId(itemDna.id);
					if (modifierItem == null)
						continue;

					icon.drawable = Assets.icons.findByDna(itemDna);

					// Refresh the highlight
					if (AttackEquippedAction.highlightLastWeaponUsed && modifierItem == AttackEquippedAction.lastWeaponUsed)
						button.regionUpDrawable = Assets.hud.highlightButtonUp;
					else
						button.regionUpDrawable = Assets.hud.buttonUp;

					short damage = C.skillUtils.calcultateDamage(player.state, player.dna, C.context.skillState, itemDna,
							modifierItem.quality);
					damageStats.setValue(damage);

					refresh();
					return true;
				}
			}
		}

		return result;
	}
}
