/*
 * Plays one music track at a time with crossfades, and caches loaded Sound and Music objects by
 * filename. playMusic and stopMusic only record a request in nextMusic and musicChanged. update
 * applies it on the next frame: it moves the current track to fadingMusic, starts the new one,
 * then raises one fadeTime and lowers the other, each scaled by MUSIC_VOLUME. currentTime is
 * refreshed on each update and read by SoundHolder to throttle repeats. dispose stops the music
 * and releases every cached resource.
 */
package fabrica.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.utils.Log;

import java.util.HashMap;

public class Audio implements Disposable {
    private final HashMap<String, Sound> loadedSounds = new HashMap<String, Sound>();
    private final HashMap<String, Music> loadedMusics = new HashMap<String, Music>();

    /**
     * Milliseconds taken at the start of each update, so every sound played in the same frame
     * compares against the same time.
     */
    public long currentTime = System.currentTimeMillis();

    /**
     * Full music volume; a track plays at fadeTime times this, so a fadeTime of 0.5 gives 0.1.
     */
    static final float MUSIC_VOLUME = 0.2f;
    /**
     * fadeTime moves by dt * FADE_SPEED per update, so at 1 a full fade in or out takes one second
     * of accumulated dt.
     */
    static final float FADE_SPEED = 1f;

    /**
     * nextMusic is the pending request consumed by update, currentMusic fades in or plays, and
     * fadingMusic fades out until its fadeTime reaches 0.
     */
    private MusicHolder nextMusic;
    private MusicHolder currentMusic;
    private MusicHolder fadingMusic;
    /**
     * When set, the next update swaps tracks even if nextMusic is null, which just fades the
     * current track out.
     */
    private boolean musicChanged;

    private SoundHolder clickSound;
    private SoundHolder denySound;

    /**
     * Sets the next music song to be played on update.
     * If need to be effective immediately you will need to call update() after this method.
     */
    public void playMusic(boolean loop,  String... songs) {
        if (C.settings.musicEnabled) {
            // MathUtils.random(n) is inclusive, so with three songs random(2) picks index 0, 1 or
            // 2.
            String songName = songs[MathUtils.random(songs.length - 1)];

            this.nextMusic = Assets.components.get("Musics/" + songName);

            //It should only change if the new music changes (unless it's the last one)
            if (nextMusic == currentMusic && currentMusic.fadeTime > 0) {
                nextMusic = null;
            } else {
                musicChanged = true;

                // Stored on the holder; MusicHolder.play applies it when update starts the track.
                nextMusic.loop = loop;
            }
        }
    }

    /**
     * With true, both tracks stop at once; with false, only the change flag is set, so the next
     * update fades the current track out with nothing after it.
     */
    public void stopMusic(boolean immediately) {
        if (immediately) {
            if (currentMusic != null) {
                currentMusic.stop();
                currentMusic = null;
            }
            if (fadingMusic != null) {
                fadingMusic.stop();
                fadingMusic = null;
            }
        } else {
            musicChanged = true;
        }

        // Cleared in both branches, so a playMusic request not yet applied by update is dropped.
        nextMusic = null;
    }

    /**
     * The first call per filename loads from C.directory; later calls return the cached instance
     * until dispose.
     */
    public Sound newSound(String filename) {
        Sound sound = loadedSounds.get(filename);

        if (sound == null) {
            sound = Gdx.audio.newSound(C.directory.child(filename));
            loadedSounds.put(filename, sound);
        }

        return sound;
    }

    public Music newMusic(String filename) {
        Music music;

        // If the backend throws IllegalStateException, music is turned off in settings and null is
        // returned, which MusicHolder.play treats as nothing to play.
        try {
            music = loadedMusics.get(filename);

            if (music == null) {
                music = Gdx.audio.newMusic(C.directory.child(filename));
                loadedMusics.put(filename, music);
            }
        } catch (IllegalStateException e) {
            C.settings.musicEnabled = false;
            music = null;
        }

        return music;
    }

    public void update(float dt) {
        this.currentTime = System.currentTimeMillis();

        if (C.settings.musicEnabled) {
            try {
                if (musicChanged) {
                    // Cleared first so each request causes exactly one swap.
                    musicChanged = false;

                    // Only one fade-out slot exists, so a track still fading out is cut off at
                    // once when another change arrives.
                    if (fadingMusic != null) {
                        fadingMusic.stop();
                    }

                    fadingMusic = currentMusic;

                    currentMusic = nextMusic;
                    if (currentMusic != null) {
                        currentMusic.play();

                        // The ramp below sets the starting volume within this same update.
                        currentMusic.fadeTime = 0;
                    }

                    nextMusic = null;
                }

                // With dt 0.25, fadeTime goes 0.25, 0.5, 0.75, 1, and volume goes 0.05 up to 0.2
                // over four updates, clamped at 1.
                if (currentMusic != null && currentMusic.fadeTime < 1) {
                    currentMusic.fadeTime += dt * FADE_SPEED;
                    if (currentMusic.fadeTime > 1) {
                        currentMusic.fadeTime = 1;
                    }

                    currentMusic.music.setVolume(currentMusic.fadeTime * MUSIC_VOLUME);
                }

                // Mirrors the fade-in; at 0 the old track is stopped and the slot freed.
                if (fadingMusic != null && fadingMusic.fadeTime > 0) {
                    fadingMusic.fadeTime -= dt * FADE_SPEED;
                    if (fadingMusic.fadeTime <= 0) {
                        fadingMusic.fadeTime = 0;
                        fadingMusic.stop();
                        fadingMusic = null;
                    } else {
                        fadingMusic.music.setVolume(fadingMusic.fadeTime * MUSIC_VOLUME);
                    }
                }
            } catch (Throwable e) {
            	// Errors are logged and swallowed so they don't propagate out of the per-frame
            	// update.
            	Log.e( "Audio.update() error", e );
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dispose() {
        stopMusic(true);

        for (Music music : loadedMusics.values()) {
            music.dispose();
        }
        loadedMusics.clear();

        for (Sound sound : loadedSounds.values()) {
            sound.dispose();
        }
        loadedSounds.clear();
        
        if (Log.verbose) {
            Log.v( "Disposed audio" );
        }
    }

	/**
	 * Fetches the holder on first use; play goes through SoundHolder's retrigger window.
	 */
	public void deny() {
		if (denySound == null) {
			denySound = Assets.components.get("Sounds/Denied1");
		}
		denySound.play();
	}

	/**
	 * Only the current track is paused; a track still fading out keeps playing.
	 */
	public void pauseMusics() {
		if( currentMusic != null ) {
			currentMusic.pause();
		}
	}

	public void resumeMusic() {
		if( currentMusic != null ) {
			currentMusic.resume();
		}
	}

	public void click() {
		if (clickSound == null) {
			clickSound = Assets.components.get("Sounds/Click2");
		}
		clickSound.play();
	}
}
