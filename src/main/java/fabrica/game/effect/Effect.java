/*
 * Describes one playable effect: sounds, particles, device vibration and camera shake. An Effect
 * is built from XML attributes, from explicit values, or by EffectController.alloc filling its
 * fields directly. init splits space-separated name lists and resolves each sound to a SoundHolder
 * up front. execute plays one random sound with volume falling off by distance from the player,
 * emits every particle at the source, vibrates the device if settings allow and starts the camera
 * shake. emitSound and emitParticles run those steps on their own.
 */
package fabrica.game.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.audio.SoundHolder;
import fabrica.g3d.Spatial;
import fabrica.utils.Log;

public class Effect {
    public String[] particles;
    public float rate;
    public SoundHolder[] sounds;
    public int vibrate;
    public float shake;

    public String[] soundNames;

    public Effect() {
    }

    public Effect(XmlReader.Element el) {
        // Missing attributes default to rate 1, no sounds or particles, and zero vibration and
        // shake; Shake is read as an integer number of milliseconds.
        this(el.getFloatAttribute("Rate", 1f),
                el.getAttribute("Sounds", null),
                el.getAttribute("Particles", null),
                el.getIntAttribute("Vibrate", 0),
                el.getIntAttribute("Shake", 0));
    }

    public Effect(float rate, String sounds, String particles, int vibrate, int shake) {
        init(rate, sounds, particles, vibrate, shake);
    }

    private void init(float rate, String sounds, String particles, int vibrate, int shake) {
        this.rate = rate;
        this.vibrate = vibrate;
        // Shake is converted from milliseconds to seconds, so 250 becomes 0.25.
        this.shake = shake / 1000f;
        if (sounds != null) {
            // Names are space separated. soundNames is kept so a sound that did not resolve can be
            // logged by name.
            soundNames = sounds.split(" ");
            this.sounds = new SoundHolder[soundNames.length];
            for (int i=0; i<soundNames.length; i++)
                this.sounds[i] = (SoundHolder)Assets.components.get("Sounds/" + soundNames[i]);
        }
        if (particles != null) {
            this.particles = particles.split(" ");
            for (int i=0; i<this.particles.length; i++) {
                String p = this.particles[i];
                // Bare names get the "Particles/" prefix, so "Fire" becomes "Particles/Fire",
                // while "Fx/Fire" stays as given.
                if (!p.contains("/"))
                    this.particles[i] = "Particles/" + p;
            }
        } else
            this.particles = null;
    }

    public void execute(Spatial from) {
        execute(from, null);
    }

    public void execute(Spatial from, Spatial target) {
        emitSound(from);
        if (particles != null) {
            for (int i = 0; i < particles.length; i++)
                C.context.particles.emit(particles[i], from.position, target);
        }
        if (vibrate > 0 && C.settings.vibrateEnabled)
            Gdx.input.vibrate(vibrate);
        if (shake > 0)
            C.game.cameraShakeTimer = shake;
    }

    public void emitSound(Spatial spatial) {
        if (C.settings.soundEnabled && sounds != null && sounds.length > 0) {
            // MathUtils.random(int) includes both ends, so every index from 0 to length-1 can be
            // picked.
            int rnd = MathUtils.random(sounds.length - 1);
            SoundHolder s = sounds[rnd];
            if (s == null) {
                Log.e("Cannot find sound with [" + rnd + "] Sounds/" + soundNames[rnd]);
            } else {
                float distance = spatial.position.dst(C.context.player.spatial.position);
                // sound range is maximum spatial distance from player
                if (distance <= 0f) {
                    s.play();
                } else {
                    // The volume falls off linearly with distance; for example, range 20, distance
                    // 5 and base 0.8 give (15/20)*0.8 = 0.6. Beyond the range the value is
                    // negative, and anything not above 0.005 is not played.
                    float volume = (s.range - distance) / s.range;
                    volume *= s.baseVolume;
                    if (volume > 0.005) {
                        if (volume > 1f)
                            volume = 1f;
                        s.play(volume);
                    }
                }
            }
        }
    }

    public void emitParticles(Spatial spatial) {
        // Unlike execute, this emits particles with no target and plays no sound.
        if (particles != null) {
            for (int i = 0; i < particles.length; i++)
                C.context.particles.emit(particles[i], spatial.position);
        }
    }
}
