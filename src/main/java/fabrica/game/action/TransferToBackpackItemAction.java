package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Transfer;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.game.LocalEntity;

/**
 * Batches repeated single-unit transfers of one item into a single message, sent by a background
 * thread after a short pause.
 */
public class TransferToBackpackItemAction implements ItemAction, Runnable {
	// Properties:
	private Thread thread;
	private int waiting;
	
	// Common:
	Transfer transfer;

	public TransferToBackpackItemAction() {
		this.transfer = new Transfer();
	}

	@Override
	public Drawable getIcon(LocalEntity entity, ItemState itemState) {
		Drawable drawable = null;

		if (itemState.amount > 0) {
			if (entity != C.context.player && C.context.player.backpack != null) {
				Dna itemDna = DnaMap.get(itemState.dnaId);
	
				if (ActionType.match(itemDna.actions, ActionType.Pack)) {
					drawable = Assets.hud.iconTransferToBackpack;
				}
			}
		}

		return drawable;
	}

	@Override
	public synchronized void execute(LocalEntity actor, ItemState itemState) {
		if (itemState.amount > 0) {
			if (C.context.player != null && C.context.player.backpack != null) {
				// The local amount drops at once, so the shown count reflects each press before
				// the batch is sent.
				--itemState.amount;

				// Send the accumulated amount after a short delay:
				waiting = 2;

				// Presses on the same item add to the batch, while a different item sends the
				// batch waiting for the first item and restarts the count at one. Three quick
				// presses send amount 3.
				if (transfer.itemId == itemState.firstEntityId)
					++transfer.amount;
				else {
					if (transfer.itemId != 0 && C.session != null) C.session.send(Events.Transfer, transfer);
					transfer.amount = 1;
				}

				transfer.itemId = itemState.firstEntityId;
				transfer.fromId = actor.id;
				transfer.toId = C.context.player.id;
				transfer.toItemId = C.context.player.backpack.firstEntityId;

				if (thread == null) {
					thread = new Thread(this);
					thread.start();
				}
			}
		}
	}

	@Override
	public synchronized void run() {
		// Each press resets waiting to 2, so the send happens about 500 ms after the last press.
		// The wait lets presses in; from the send to the reset they wait for the lock.
		while (waiting > 0) {
			// Wait:
			try {
				wait(250);
			} catch (InterruptedException ex) {
			}

			--waiting;
		}

		if (C.session != null) {
			C.session.send(Events.Transfer, transfer);
		}

		// Clearing itemId makes the next press start a fresh batch.
		transfer.itemId = 0;
		thread = null;
	}
}
