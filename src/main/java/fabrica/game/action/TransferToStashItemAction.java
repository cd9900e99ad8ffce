package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Transfer;
import fabrica.api.dna.Dna;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.game.LocalEntity;

/**
 * Batches repeated single-unit transfers into the selected stash, sent as one message after a
 * short pause.
 */
public class TransferToStashItemAction implements ItemAction, Runnable {

	// Properties
	private Thread thread;
	private int waiting;
	
	// Common:
	Transfer transfer;

	public TransferToStashItemAction() {
		this.transfer = new Transfer();
	}

	@Override
	public Drawable getIcon(LocalEntity entity, ItemState itemState) {
		Drawable drawable = null;

		if (itemState.amount > 0) {
			// Offered only for the player's own items while the target's container panel is open
			// on a stash.
			if (C.game.targetHud.container.visible && C.game.targetHud.entity != null) {
				if (entity == C.context.player) {
					Dna selectedDna = C.game.targetHud.entity.dna;
	
					if (selectedDna.container != null && selectedDna.container.stash) {
						drawable = Assets.hud.iconTransferToStash;
					}
				}
			}
		}

		return drawable;
	}

	@Override
	public synchronized void execute(LocalEntity actor, ItemState itemState) {
		if (C.game.targetHud.entity != null && itemState.amount > 0) {
			--itemState.amount;

			// Send the accumulated amount after a short delay:
			waiting = 2;

			// A different item sends the batch waiting for the first item.
			if (transfer.itemId == itemState.firstEntityId)
				++transfer.amount;
			else {
				if (transfer.itemId != 0) C.session.send(Events.Transfer, transfer);
				transfer.amount = 1;
			}

			transfer.itemId = itemState.firstEntityId;
			// The source is the item's owner, and the stash entity is both the receiver and the
			// receiving container.
			transfer.fromId = itemState.ownerId;
			transfer.toId = C.game.targetHud.entity.id;
			transfer.toItemId = C.game.targetHud.entity.id;

			if (thread == null) {
				thread = new Thread(this);
				thread.start();
			}
		}
	}

	@Override
	public synchronized void run() {
		// Each press resets waiting to 2, so the batch goes out about 500 ms after the last press.
		// The wait lets presses in; from the send to the reset they wait for the lock.
		while (waiting > 0) {
			// Wait:
			try {
				wait(250);
			} catch (InterruptedException ex) {
			}

			--waiting;
		}

		C.session.send(Events.Transfer, transfer);
		transfer.itemId = 0;
		thread = null;
	}
}
