/*
 * Fetches the explosion effect from the component manager at construction; the path must exist or
 * get throws.
 */
package fabrica.assets;

import fabrica.game.effect.EffectController;

public class EffectAssets {

    public EffectController explosion;

    public EffectAssets(ComponentManager componentManager) {
        explosion = componentManager.get("Effects/Explosion");
    }

}
