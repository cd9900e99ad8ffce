/*
 * Wraps one music asset whose file name comes from the XML src attribute; the Music is fetched
 * from C.audio's cache on play and the reference is dropped on stop. Audio sets loop and fadeTime
 * on it to drive looping and crossfades.
 */
package fabrica.audio;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.C;
import fabrica.assets.Component;
import fabrica.assets.ComponentManager;

public class MusicHolder implements Component {
    public String src;
    public boolean loop;

    public Music music;

    /**
     * Between 0 and 1, written by Audio.update.
     */
    public float fadeTime;

    @Override
    public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String path) {
        src = element.getAttribute("src");
    }

	public void play() {
		if( music == null ) {
			music = C.audio.newMusic(src);
			// Null means loading failed and music was disabled.
			if( music == null ) {
				return;
			}
		}
    	music.play();
        music.setLooping(loop);
    }

    public void stop() {
        if (music != null) {
            // An IllegalStateException from the backend is ignored so the reference is still
            // cleared.
            try {
                music.stop();
            } catch (IllegalStateException e) {
            }
            
            // The next play gets the Music again from Audio's cache, which keeps it until dispose.
            music = null;
        }
    }

    @Override
    public String toString() {
        return "[Music] " + src + " " + music;
    }

	public void pause() {
		if( music != null ) {
			if( music.isPlaying() ) {
				music.pause();
			}
		}
	}

	public void resume() {
		if( music != null ) {
			if( !music.isPlaying() ) {
				music.play();
			}
		}
	}
}
