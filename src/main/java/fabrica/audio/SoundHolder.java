/*
 * A sound effect read from XML with a per-sound retrigger window. play starts a new instance only
 * when more than length ms of Audio.currentTime have passed since the last start; otherwise it
 * changes the volume of the latest instance. playAlways skips the window and loads the Sound on
 * first use. stop and dispose zero lastPlayedTime, which cancels a delayed first start.
 */
package fabrica.audio;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.C;
import fabrica.assets.Component;
import fabrica.assets.ComponentManager;

public class SoundHolder implements Component, Disposable {
	private String filename;
	/**
	 * Retrigger window in ms: at 100, a call 80 ms after the last start only changes volume, and
	 * one at 120 ms starts a new instance.
	 */
	private long length = 100;
	public long lastPlayedTime;
	public float baseVolume;
	/**
	 * Read from XML, default 15; this class does not use it.
	 */
	public float range;

	private Sound soundSource;
	/**
	 * Volatile because the delayed first-play thread writes it.
	 */
	private volatile long soundId;

	public void play(float volume) {
		if (C.settings.soundEnabled) {
			if (C.audio.currentTime - lastPlayedTime > length) {
				playAlways(volume);
			} else {
				if (soundSource != null) {
					// Before the delayed first play has run, soundId still holds its default 0.
					soundSource.setVolume(soundId, volume);
				}
			}
		}
	}

	public void play() {
		play(baseVolume);
	}

	public void playAlways() {
		playAlways(baseVolume);
	}

	public void playAlways(final float volume) {
		if (C.settings.soundEnabled) {
			// Set before playing, so calls within the window are throttled; it also serves as the
			// flag the delayed thread checks.
			lastPlayedTime = C.audio.currentTime;

			if (soundSource == null) {
				soundSource = C.audio.newSound(filename);

				// On the first play, the sound starts 150 ms later on its own thread, and soundId
				// is set from that thread; a stop or dispose meanwhile cancels the start.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
						}
						synchronized (SoundHolder.this) {
							// This check runs under the same lock as stop and dispose, so neither
							// can run between the check and the play.
							if (soundSource != null && lastPlayedTime != 0) soundId = soundSource.play(volume);
						}
					}
				}.start();
			} else {
				soundId = soundSource.play(volume);
			}
		}
	}

	public synchronized void stop() {
		this.lastPlayedTime = 0;

		if (soundSource != null) {
			soundSource.stop();
		}
	}

	@Override
	public synchronized void dispose() {
		if (soundSource != null) {
			this.lastPlayedTime = 0;

			soundSource.stop();
			soundSource.dispose();
			soundSource = null;
		}
	}

	@Override
	public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String path) {
		filename = element.getAttribute("src");
		// Missing attributes fall back to 100 ms, volume 1 and range 15.
		length = element.getIntAttribute("length", 100);
		baseVolume = element.getFloatAttribute("volume", 1);
		range = element.getFloatAttribute("range", 15);
	}
}
