/*
 * An ItemState whose natural order sorts by quality, lowest first.
 */
package fabrica.game.hud;

import fabrica.api.message.ItemState;

public class SellingItem extends ItemState implements Comparable<SellingItem> {

    @Override
    public int compareTo(SellingItem other) {
        return this.quality < other.quality ? -1
            : this.quality > other.quality ? 1
            : 0;
    }
}
