/*
 * Skin slot with no default mesh: findModelNameFromState returns null, so equipDefault leaves
 * nothing to draw.
 */
package fabrica.game.controller.equip;

import fabrica.api.message.EntityState;
import fabrica.game.LocalEntity;

public class BackpackSlot extends SkinSlot {
    public BackpackSlot(LocalEntity entity, byte gender) {
        super(entity, gender);
    }

    @Override
    protected String findModelNameFromState(EntityState state) {
        return null;
    }
}
