/*
 * Shows a centred 4 by 4 grid of buttons, hidden at first, one button per entity, from which the
 * player picks a selection target. show fills the first buttons with the given entities and hides
 * the rest. Tapping a button makes the GameScreen select that entity. Each frame, every button
 * marks itself checked when it holds the target hud's current entity.
 */
package fabrica.game.hud;

import com.badlogic.gdx.utils.Array;

import fabrica.api.model.HairModel;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIListener;
import fabrica.game.GameScreen;
import fabrica.game.LocalEntity;

public class SelectionHud extends UIGroup {

    private static final int SIZE = 100;

    private final GameScreen game;
    private final EntityButton[] buttons;

    public SelectionHud(GameScreen game) {
        this.game = game;
        this.hitEnabled = false;
        this.width.set(SIZE * 4);
        this.height.set(SIZE * 4);
        this.x.set(0, Position.CENTER);
        this.y.set(0, Position.CENTER);

        this.visible = false;

        // Sixteen buttons of SIZE pixels wrap to a new row whenever x reaches the 400-pixel width,
        // giving four rows of four.
        buttons = new EntityButton[16];
        float ix = 0;
        float iy = 0;
        for (int i = 0; i < buttons.length; i++) {
            EntityButton button = new EntityButton();
            button.x.set(ix, Position.LEFT);
            button.y.set(iy, Position.TOP);
            button.width.set(SIZE);
            button.height.set(SIZE);
            buttons[i] = button;
            add(button);

            ix += SIZE;
            if (ix >= width.value) {
                ix = 0;
                iy += SIZE;
            }
        }
    }

    /**
     * Entities beyond the sixteenth are ignored; the backing items array is read directly, which
     * is valid for indices below size.
     */
    public void show(Array<LocalEntity> entities) {
        visible = true;
        invalidate();

        for (int i = 0; i < buttons.length; i++) {
            if (i < entities.size) {
                buttons[i].setEntity(entities.items[i]);
                buttons[i].visible = true;
            } else {
                buttons[i].visible = false;
            }
        }
    }

    public class EntityButton extends UIButton {

        LocalEntity entity;
        UIIcon icon = add(new UIIcon());
        UIIcon hairIcon = new UIIcon();

        public EntityButton() {
            super(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
            icon.add(hairIcon);
            listener = new UIListener() {
                @Override
                public void onTap(UIControl sender, float x, float y, int pointer) {
                    game.setSelected(entity);
                    // The hud stays open after a tap only for entities with the Pack action.
                    if (!ActionType.match(entity.dna.actions, ActionType.Pack))
                        game.selectionHud.visible = false;
                }
            };
        }

        public void setEntity(LocalEntity entity) {
            this.entity = entity;
            this.icon.drawable = Assets.icons.findByDna(entity.dna);
            // Icons drawn as characters get a hair overlay chosen from the state's hair model id;
            // other icons clear it, so a reused button drops the previous hair.
            if (entity.dna.iconIsChar) {
                this.hairIcon.drawable = Assets.icons.findByHairType(HairModel.getFromId(entity.state.hairModel));
            } else {
                this.hairIcon.drawable = null;
            }
        }

        @Override
        protected void act(float dt) {
            super.act(dt);
            // Compares by reference with the target hud's entity and is recomputed every frame.
            checked = game.targetHud.entity == entity;
        }
    }
}
