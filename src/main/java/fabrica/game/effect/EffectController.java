/*
 * Asset component that parses the same XML attributes as Effect once, when it is loaded, and hands
 * out Effect instances through alloc. Each alloc creates a new Effect, but that Effect points at
 * this controller's arrays, so all allocated effects share the particle, sound and sound-name
 * arrays. Calling alloc before loadProperties gives an Effect with rate 0 and no sounds or
 * particles.
 */
package fabrica.game.effect;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.Assets;
import fabrica.assets.Component;
import fabrica.assets.ComponentManager;
import fabrica.audio.SoundHolder;

public class EffectController implements Component {
    private float rate;
    private SoundHolder[] soundHolders;
    private String[] particles;
    private int vibrate;
    private float shake;
    private String[] soundNames;

    public EffectController() {
    }

    public Effect alloc() {
        // The no-argument constructor skips init, so the parsed values are assigned directly and
        // no names are split again.
        Effect effect = new Effect();
        effect.particles = particles;
        effect.rate = rate;
        effect.sounds = soundHolders;
        effect.vibrate = vibrate;
        effect.shake = shake;
        effect.soundNames = soundNames;
        return effect;
    }

    @Override
    public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element el,
                               String id) {
        String soundList = el.getAttribute("Sounds", null);
        String particles = el.getAttribute("Particles", null);
        rate = el.getFloatAttribute("Rate", 1f);
        vibrate = el.getIntAttribute("Vibrate", 0);
        // Shake is converted from milliseconds to seconds, the same way Effect.init does it.
        shake = el.getIntAttribute("Shake", 0) / 1000f;
        if (soundList != null) {
            soundNames = soundList.split(" ");
            soundHolders = new SoundHolder[soundNames.length];
            for (int i=0; i<soundNames.length; i++)
                soundHolders[i] = (SoundHolder)Assets.components.get("Sounds/" + soundNames[i]);
        }
        if (particles != null) {
            this.particles = particles.split(" ");
            for (int i=0; i<this.particles.length; i++) {
                String p = this.particles[i];
                if (!p.contains("/"))
                    this.particles[i] = "Particles/" + p;
            }
        } else
            this.particles = null;
    }
}
