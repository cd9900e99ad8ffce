/*
 * Base for the buttons offered when the player selects a target entity. match stores player and
 * target and asks the subclass through canExecute whether to show the button; a tap then runs
 * execute with those stored values and records the action in lastExecutedAction. executeNow runs
 * an action without the button, and reach sets where the game walks the player.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;

public abstract class GroundAction {
    public static GroundAction lastExecutedAction;

    private LocalEntity player;
    private LocalEntity target;

    public final UIButton button = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);

    public GroundAction() {
        button.width.set(100);
        button.height.set(100);
        button.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                execute(player, target);
                lastExecutedAction = GroundAction.this;
            }
        };
    }

    /**
     * Counts the target as reached at 75% of the dna's action range; otherwise sets
     * C.game.reaching and a stop distance. Example: range 1.5 is under ShortRange, so the check
     * uses 1.125 and the stop distance is 0.3; range 4 checks at 3 and stops at 3.8.
     */
    protected void reach(final LocalEntity player, LocalEntity target, Dna modifierDna) {
        final float BroadThreshold = 0.75f;
        float actionRange = modifierDna.actionRange * BroadThreshold;
        if (player.inRange(target.spatial, actionRange)) {
            C.game.reaching = null;
        } else {
            C.game.reaching = target;
            final float Reach = 0.2f;
            final float ShortRange = 2;
            if (modifierDna.actionRange < ShortRange) {
                C.game.reachingRange = modifierDna.actionRange * Reach;
            } else {
                C.game.reachingRange = modifierDna.actionRange * 0.95f;
            }
        }
    }

    public final boolean match(LocalEntity player, LocalEntity target, boolean mainActionAvailable) {
        this.player = player;
        this.target = target;
        return canExecute(player, target, mainActionAvailable);
    }

    public void executeNow(LocalEntity player, LocalEntity target) {
        this.player = player;
        this.target = target;
        execute(player, target);
    }

    public void refresh() {
    }

    protected abstract boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable);

    protected abstract void execute(LocalEntity player, LocalEntity target);
}
