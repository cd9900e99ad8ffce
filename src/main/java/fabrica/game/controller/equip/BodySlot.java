/*
 * Skin slot whose default mesh name comes from the entity state's body model id, resolved through
 * BodyModel.
 */
package fabrica.game.controller.equip;

import fabrica.api.message.EntityState;
import fabrica.api.model.BodyModel;
import fabrica.game.LocalEntity;

public class BodySlot extends SkinSlot {
    public BodySlot(LocalEntity entity, byte gender) {
        super(entity, gender);
    }

    @Override
    protected String findModelNameFromState(EntityState state) {
        return BodyModel.getFromId(state.bodyModel).mesh;
    }
}
