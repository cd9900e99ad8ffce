/*
 * Holds the game state for one map session: entities kept both by id and in insertion order, a
 * Box2D physics world with zero gravity, skill and objective state, the ignore list backed by
 * preferences, and terrain loaded from the map's data file during construction. Entities go in
 * through addEntity and out through removeEntity, which also releases their physics through
 * entity.dispose(world). refreshBodyList has to run before findGroundEntityAt, because the lookup
 * only scans the cache that the refresh builds. dispose releases the lazily created map assets,
 * the physics world and the dragging body's shape.
 */
package fabrica.game;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.quest.ObjectiveStateList;
import fabrica.api.session.PlayerInfo;
import fabrica.api.skill.SkillState;
import fabrica.api.world.ChannelState;
import fabrica.assets.MapAssets;
import fabrica.game.particle.Particles;
import fabrica.utils.Dao;
import fabrica.utils.FileWrapper;
import fabrica.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GameContext implements Disposable {
    public Dna linkedDna;

    private MapAssets mapAssets;

    public boolean onlinePlayersChanged;
    public LocalEntity player;
    public ArrayList<PlayerInfo> onlinePlayers = new ArrayList<PlayerInfo>();
    public boolean skillsChanged = true;


    /**
     * bodies is a reused scratch array that the world fills on each refresh, and groundEntities
     * caches the filtered result for findGroundEntityAt.
     */
    private final Array<Body> bodies = new Array<Body>(Body.class);
    private final Array<LocalEntity> groundEntities = new Array<LocalEntity>(LocalEntity.class);

    public final ChannelState channelState = new ChannelState();
    public final Environment environment;
    public final Particles particles;
    /**
     * Keyed by entity.id and kept in step with entityList by addEntity and removeEntity; adding
     * two entities with the same id leaves both in the list but only the later one in the map.
     */
    private final HashMap<Integer, LocalEntity> entityMap;
    public final Array<LocalEntity> entityList;
    public final SkillState skillState;
    public final ObjectiveStateList objectives;
    public final World world;
    public final DraggingBody draggingBody;
    private final Preferences ignoreListPreferences;
    public final Set<String> ignoreList;
    public final Terrain terrain;

    public GameContext(String username, ChannelState mapState) {
        channelState.copyFrom(mapState);

        environment = new Environment();
        particles = new Particles();

        entityMap = new HashMap<Integer, LocalEntity>(1000);
        entityList = new Array<LocalEntity>(LocalEntity.class);

        skillState = new SkillState();
        objectives = new ObjectiveStateList();

        // The second Box2D argument lets bodies sleep, and sleeping bodies are skipped by
        // refreshBodyList.
        world = new World(Vector2.Zero, true);
        world.setContactListener(new WorldContactListener());
        draggingBody = new DraggingBody(world);

        // Ignored names are stored as the preference keys of a per-user file, and only the keys
        // are read back into the set.
        ignoreListPreferences = C.getPreferences(username + ".ignore");
        ignoreList = new HashSet<String>(ignoreListPreferences.get().keySet());

        // If loading fails, the world is disposed before rethrowing, because a failed constructor
        // yields no object on which dispose could later be called.
        try {
            FileWrapper file = C.internal("Maps/" + mapState.mapName + ".dat");
            Dao<Terrain> terrainDao = new Dao<Terrain>();
            terrain = new Terrain();
            terrainDao.load(file, terrain);
            if (Log.verbose) {
                Log.v("Map loaded: size is " + terrain.size);
            }
        }
        catch (IOException e) {
            world.dispose();
            throw new IllegalStateException("Unable to load map", e);
        }
    }

    /**
     * Created on the first call from the map's JPEG and reused afterwards; dispose nulls it, so a
     * later call would build it again.
     */
    public MapAssets getMapAssets() {
        if (mapAssets == null) {
            mapAssets = new MapAssets("Maps/" + channelState.mapName + ".jpg");
        }
        return mapAssets;
    }

    public void addEntity(LocalEntity entity) {
        entityMap.put(entity.id, entity);
        entityList.add(entity);
    }

    public LocalEntity getEntity(Integer targetId) {
        return entityMap.get(targetId);
    }

    /**
     * removeValue with true matches by reference, and the catch only logs, so the entity is still
     * disposed and removed from the map.
     */
    public void removeEntity(LocalEntity entity) {
        try {
            entityList.removeValue(entity, true);
        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(entity + " not found in list (ArrayIndexOutOfBoundsException) " + ex.getMessage());
        }
        entity.dispose(world);
        entityMap.remove(entity.id);
    }

    @Override
    public void dispose() {
        if (mapAssets != null) {
            mapAssets.dispose();
            mapAssets = null;
        }
        world.dispose();
        draggingBody.polygonShape.dispose();
        if (Log.verbose) {
            Log.v("Game context disposed");
        }
    }

    /**
     * Clearing first means names removed from ignoreList do not survive in the stored preferences;
     * flush writes the result out.
     */
    public void saveIgnoreList() {
        ignoreListPreferences.clear();
        for (String ignored : ignoreList) {
            ignoreListPreferences.putBoolean(ignored, true);
        }
        ignoreListPreferences.flush();
    }


    /**
     * A body is cached only if it is awake, active, and its user data is a LocalEntity with speed
     * 0 and surface above 0, that is, a stationary walkable entity.
     */
    public void refreshBodyList() {
        bodies.size = 0;
        world.getBodies(bodies);
        groundEntities.clear();
        for (int i = 0; i < bodies.size; i++) {
            Body body = bodies.items[i];
            if (body.isAwake() && body.isActive() && body.getUserData() instanceof LocalEntity) {
                LocalEntity e = (LocalEntity) body.getUserData();
                if (e.dna.speed == 0 && e.dna.surface > 0) {
                    groundEntities.add(e);
                }
            }
        }
    }

    /**
     * Returns the first cached entity, other than src, whose range test passes, or null if none
     * does; each half-extent is (bounds + range) / 2, so boundsX 2 and rangeX 1 give 1.5.
     */
    public LocalEntity findGroundEntityAt(LocalEntity src, float x, float y, float rangeX, float rangeY) {
        for (int i = 0; i < groundEntities.size; i++) {
            LocalEntity e = groundEntities.items[i];
            if (e != src && e.inRange(x, y, (e.dna.boundsX+rangeX) / 2, (e.dna.boundsZ + rangeY) / 2)) {
                return e;
            }
        }
        return null;
    }
}
