/*
 * Keeps one MapMark per id for the map view. register copies incoming data into the stored mark,
 * stamps it with the current time, then refills the pooled MapMarkHud list with the marks that are
 * still unexpired, and finally sets changed.
 */
package fabrica.game;

import fabrica.api.message.MapMark;
import fabrica.game.hud.MapMarkHud;
import fabrica.utils.Log;
import fabrica.utils.Pool;

import java.util.HashMap;

public class MapContext {
	public final Pool<MapMarkHud> marks = new Pool<MapMarkHud>() {
		@Override
		protected MapMarkHud[] createArray(int size) {
			return new MapMarkHud[size];
		}

		@Override
		protected MapMarkHud create() {
			return new MapMarkHud();
		}
	};

	private final HashMap<Integer, MapMark> mapMarks;
	public        boolean                   changed;

	public MapContext() {
		mapMarks = new HashMap<Integer, MapMark>();
		if (Log.verbose) Log.v("MapContext created");
	}

	public synchronized void register(MapMark data) {
		final Integer key = data.id;
		MapMark mapMark = mapMarks.get(key);
		if (mapMark == null) {
			mapMark = new MapMark();
			mapMarks.put(key, mapMark);
		}
		mapMark.copyFrom(data);
		final long now = System.currentTimeMillis();
		mapMark.lastModified = now;

		// The whole HUD list is rebuilt on every call; pooled entries are reused, so one may still
		// hold a mark from the previous pass.
		marks.freeAll();
		for (MapMark m : mapMarks.values()) {
			// skip expired marks
			if (m.expires != 0 && m.lastModified + m.expires * 1000 <= now) continue;

			final MapMarkHud alloc = marks.alloc();
			// A HUD entry is flagged for redraw when it is new or holds the mark just registered.
			if (alloc.mapMark == null || mapMark == m) alloc.changed = true;
			alloc.mapMark = m;
		}

		changed = true;
	}
}
