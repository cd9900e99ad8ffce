/*
 * Orders item states by quality ascending, so sorting puts the lowest quality first.
 */
package fabrica.game.hud;

import fabrica.api.message.ItemState;

public class ImprovingItem extends ItemState implements Comparable<ImprovingItem> {
    @Override
    public int compareTo(ImprovingItem o) {
        return quality < o.quality ? -1 : quality > o.quality ? 1 : 0;
    }
}
