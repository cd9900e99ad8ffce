/*
 * Skin slot whose default mesh name comes from the entity state's hair model id, resolved through
 * HairModel.
 */
package fabrica.game.controller.equip;

import fabrica.api.message.EntityState;
import fabrica.api.model.HairModel;
import fabrica.game.LocalEntity;

public class HeadSlot extends SkinSlot {
    public HeadSlot(LocalEntity entity, byte gender) {
        super(entity, gender);
    }

    @Override
    protected String findModelNameFromState(EntityState state) {
        return HairModel.getFromId(state.hairModel).mesh;
    }
}
