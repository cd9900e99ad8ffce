/*
 * Heal button that uses an equipped item able to heal the target's group. canExecute finds such an
 * item, keeps it and its dna in fields, and sets the icon and energy bar; execute sends a Heal
 * request with that item as modifier, and refresh redraws the bar.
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
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIProgressBar;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;
import fabrica.utils.Log;

public class HealAction extends GroundAction {
    /**
     * One request object reused for every heal; only its ids change.
     */
    private final Attack heal = new Attack();
    private final UIIcon icon = button.add(new UIIcon());
    private final UIProgressBar energyProgressBar = new UIProgressBar(Assets.hud.progressBarBackSmall, Assets.hud.progressBarFrontSmall);

    private ItemState modifierItem;
    private Dna itemDna;

    public HealAction() {
        energyProgressBar.setBounds(5, 5, 90, 5);
        energyProgressBar.foregroundColor.set(0.25f, 0.5f, 1, 1);
        button.add(energyProgressBar);
    }

    @Override
    public void refresh() {
        // Needs a prior successful canExecute, which sets both fields. Example: 30 energy left of
        // 120 fills a quarter of the bar.
        energyProgressBar.position = (float) modifierItem.energy / itemDna.energy;
    }

    @Override
    protected void execute(LocalEntity player, LocalEntity target) {
        // checked blocks repeated sends until the next canExecute clears it.
        if (!button.checked && FloodManager.allowed(FloodManager.GroundAction)) {
            heal.modifierId = modifierItem.firstEntityId;
            heal.targetId = target.id;
            C.session.send(Events.Heal, heal);
            button.checked = true;
            C.game.selectionHud.visible = false;
            reach(player, target, DnaMap.get(modifierItem.dnaId));
        }
    }

    @Override
    protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        boolean result = false;
        if (!player.isPlayerZombie()) {
            if (player.containerState == null) {
                Log.e("HealAction: Player containerState was not initialized!");
            } else {
                button.checked = false;

                // The first equipped dna that has a slot, can heal the target's group and is also
                // found in the container wins; that container ItemState becomes the modifier.
                for (int i = 0; i < player.state.equippedDnas.size; i++) {
                    itemDna = DnaMap.get(player.state.equippedDnas.items[i].dnaId);
                    if (itemDna.equip != 0 && Group.match(target.dna.healedBy, itemDna.group)) {
                        modifierItem = player.containerState.findByDnaId(itemDna.id);
                        if (modifierItem != null) {
                            icon.drawable = Assets.icons.findByDna(itemDna);
                            refresh();
                            return true;
                        }
                    }
                }
            }
        }
        return result;
    }
}
