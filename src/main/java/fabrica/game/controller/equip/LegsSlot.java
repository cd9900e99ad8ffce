/*
 * Skin slot whose default mesh name comes from the entity state's legs model id, resolved through
 * LegsModel.
 */
package fabrica.game.controller.equip;

import fabrica.api.message.EntityState;
import fabrica.api.model.LegsModel;
import fabrica.game.LocalEntity;

public class LegsSlot extends SkinSlot {
    public LegsSlot(LocalEntity entity, byte gender) {
        super(entity, gender);
    }

    @Override
    protected String findModelNameFromState(EntityState state) {
        return LegsModel.getFromId(state.legsModel).mesh;
    }
}
