/*
 * Screen area where dragging starts a world drag of the selected entity. This happens only when no
 * drag is running, the entity has the Drag action and is in the pick area, and the player is
 * allowed to take it. It then starts the game's Dragging with a Transfer event carrying the
 * entity.
 */
package fabrica.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import fabrica.C;
import fabrica.Constants;
import fabrica.api.Events;
import fabrica.api.type.ActionType;
import fabrica.api.type.SecurityType;
import fabrica.g2d.UIGroup;
import fabrica.game.LocalEntity;

public class DropHud extends UIGroup {

	@Override
	protected void renderFontLayer(SpriteBatch spriteBatch) {
		super.renderFontLayer(spriteBatch);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (C.game == null) {
			return false;
		}

		LocalEntity selection = C.game.firstSelected;

		// Once a drag is stored in dragging, or nothing is selected, events go to the default
		// handling.
		if (dragging != null || selection == null) {
			return super.touchDragged(x, y, pointer);
		}

		boolean picked = false;

		// The pick test takes the raw input y from Gdx rather than the y passed in.
		if (ActionType.match(selection.dna.actions, ActionType.Drag) && C.game.isInPickArea(selection, x, Gdx.input.getY())) {
			boolean hasAccessToPick = true;

			LocalEntity player = C.context.player;

			// Moderators may always pick. Clan -2 blocks everyone else. Unmodifiable entities with
			// Clan security block other clans, and Player security blocks anyone but the creator.
			if (player.isModerator()) {
				hasAccessToPick = true;
			} else {
				if (selection.state.clanId == Constants.GEN_ENTITY_CLAN_ID) {
					hasAccessToPick = false;
				} else {
					if (!selection.dna.modifiable) {
						if (selection.dna.security == SecurityType.Clan) {
							// Under Clan security, an entity with a negative clanId is open to any
							// player.
							if (selection.state.clanId >= 0 && selection.state.clanId != player.state.clanId) {
								hasAccessToPick = false;
							} else {
								hasAccessToPick = true;
							}
						} else if (selection.dna.security == SecurityType.Player) {
							// A creatorId of 0 lets anyone pick; security types other than Clan
							// and Player leave access granted.
							if (selection.state.creatorId == 0 || selection.state.creatorId == player.state.id) {
								hasAccessToPick = true;
							} else {
								hasAccessToPick = false;
							}
						}
					}
				}
			}

			if (hasAccessToPick) {
				dragging = C.game.dragging;
				C.game.dragging.start(selection.dna, Events.Transfer, selection);
				picked = true;
			}
		}

		// True only when a drag was started by this call.
		return picked;
	}

}
