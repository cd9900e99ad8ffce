/*
 * Ground action that throws an equipped throwable item at a target the player's group may attack.
 * canExecute scans the player's equipped DNAs for Throw items, taking the first one or, for the
 * non-primary instance, the second, and keeps the matching container item. execute then sends a
 * Throw attack naming that item and the target. The static AttackAction.currentAttackAction
 * records which attack button is pressed, so one button at a time shows checked.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Attack;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EquipState;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;

public class ThrowAction extends GroundAction {
	// Properties:
	private ItemState modifierItem;

	// Common:
	private final Attack attack;
	/**
	 * True takes the first throwable equipped item and false the second, so two instances can
	 * offer two different throwables.
	 */
	private final boolean primary;
	private final UIIcon icon;

	public ThrowAction(boolean primary) {
		this.attack = new Attack();
		this.primary = primary;

		button.add(new UIImage(Assets.hud.iconThrow));
		icon = button.add(new UIIcon());
		icon.setBounds(20, 20, 60, 60);
	}

	@Override
	protected void execute(LocalEntity player, LocalEntity target) {
		if (!button.checked && FloodManager.allowed(FloodManager.GroundAction)) {
			if (AttackAction.currentAttackAction != null) {
				AttackAction.currentAttackAction.button.checked = false;
			}

			AttackAction.currentAttackAction = this;
			// modifierItem comes from the last successful canExecute, so that call must have run
			// before execute.
			attack.modifierId = modifierItem.firstEntityId;
			attack.targetId = target.id;
			C.session.send(Events.Throw, attack);
			button.checked = true;

			C.game.selectionHud.visible = false;
			C.game.targetHud.setEntity(C.game.targetHud.entity);
		}
	}

	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
		boolean result = false;

    if (!player.isPlayerZombie()) {
  		button.checked = AttackAction.currentAttackAction == this;

  		if (Group.match(target.dna.attackedBy, player.dna.group)) {
  			boolean skipFirst;
  			
        if (primary)
          skipFirst = false;
        else 
          skipFirst = true;
        
        for (int i = 0; i < player.state.equippedDnas.size; ++i) {
          EquipState equipState = player.state.equippedDnas.items[i];
          Dna itemDna = DnaMap.get(equipState.dnaId);
          
          if (ActionType.match(itemDna.actions, ActionType.Throw)) {
            if (skipFirst) {
              skipFirst = false;
            } else {
              // An equipped throwable with no matching item in the player's container is passed
              // over, and the scan goes on to the next one.
              modifierItem = player.containerState.findByDnaId(itemDna.id);
              
              if (modifierItem != null) {
                icon.drawable = Assets.icons.findByDna(itemDna);
                result = true;
                break;
              }
            }
          }
        }
      }
		}

		return result;
	}
}
