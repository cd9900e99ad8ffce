package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Sell;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.game.LocalEntity;

/**
 * Batches repeated sells of one item into a single Sell message, sent from a background thread.
 */
public class SellItemAction implements ItemAction, Runnable {
    private Thread thread;
    private int waiting;

    private final Sell sell = new Sell();

    @Override
    public Drawable getIcon(LocalEntity entity, ItemState itemState) {
        Dna dna = DnaMap.get(itemState.dnaId);
        return dna.sellPrice > 0 ? Assets.hud.iconTrade : null;
    }

    @Override
    public synchronized void execute(LocalEntity actor, ItemState itemState) {
        if (itemState.amount > 0) {
            // The local count drops right away, before the server has answered.
            itemState.amount--;
            // Every tap restarts the countdown, so the send happens about 500 ms after the last
            // tap.
            waiting = 2;

            // Switching to a different item before the send restarts the count at 1 for that item.
            if (sell.itemId == itemState.firstEntityId) {
                sell.amount++;
            } else {
                sell.amount = 1;
            }
            sell.itemId = itemState.firstEntityId;
            sell.dnaId = itemState.dnaId;
            sell.buyerId = actor.id;

            // At most one thread at a time. It clears itself after sending.
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    // Waits until no more sells come in, then sends the accumulated amount at once. The wait lets
    // taps in; from the send to the reset they wait for the lock, so none is lost.
    @Override
    public synchronized void run() {
        while (waiting > 0) {
            try {
                wait(250);
            } catch (InterruptedException e) {
            }
            waiting--;
        }

        C.session.send(Events.Sell, sell);
        // Reset so that the next tap starts a new batch.
        sell.itemId = 0;
        sell.amount = 0;
        thread = null;
    }
}
