/*
 * Describes one animation state of a controller: which animations it plays, how fast, whether it
 * loops or holds still, and an effect to fire when the state is entered. parseId maps XML element
 * names to the fixed byte ids that ControllerClass uses to index its states array. The constructor
 * only splits the name lists. animation() looks the names up on an armature and then picks one
 * clip, choosing the carry, swim or normal set from the flags.
 */
package fabrica.game.controller;

import com.badlogic.gdx.math.MathUtils;

import fabrica.g3d.animation.Animation;
import fabrica.g3d.animation.Armature;
import fabrica.game.effect.Effect;
import fabrica.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ControllerState {

    /**
     * None (0) means that no state is active; QuadrupedController sets it to force the current
     * state to be entered again.
     */
    public static final byte None    = 0;
    public static final byte Spawn   = 1;
    public static final byte Stand   = 2;
    public static final byte Run     = 3;
    public static final byte Shoot   = 4;
    public static final byte Attack  = 5;
    public static final byte Hit     = 6;
    public static final byte Pick    = 7;
    public static final byte Use     = 8;
    public static final byte Consume = 9;
    public static final byte Panic   = 10;
    public static final byte Fix     = 11;
    public static final byte Walk    = 12;

    public final String[] animationNames;
    public final Animation[] animations;
    public final String[] swimAnimationNames;
    public final Animation[] swimAnimations;
    public final String[] carryAnimationNames;
    public final Animation[] carryAnimations;
    /**
     * Playback rate in frames per second; QuadrupedController adds the entity's movement speed to
     * it while running.
     */
    public float speed;
    public final boolean loop;
    public final boolean still;
    public final Effect effect;

    private final boolean initialized;

    /**
     * Exact, case-sensitive match on the XML element name. Any other name throws instead of
     * returning None.
     */
    public static byte parseId(String id) {
        if ("Spawn".equals(id)) {
            return Spawn;
        } else if ("Stand".equals(id)) {
            return Stand;
        } else if ("Run".equals(id)) {
            return Run;
        } else if ("Shoot".equals(id)) {
            return Shoot;
        } else if ("Attack".equals(id)) {
            return Attack;
        } else if ("Hit".equals(id)) {
            return Hit;
        } else if ("Pick".equals(id)) {
            return Pick;
        } else if ("Use".equals(id)) {
            return Use;
        } else if ("Consume".equals(id)) {
            return Consume;
        } else if ("Panic".equals(id)) {
            return Panic;
        } else if ("Fix".equals(id)) {
            return Fix;
        } else if ("Walk".equals(id)) {
            return Walk;
        } else {
            throw new IllegalStateException("Invalid controller state not found: " + id);
        }
    }

    public ControllerState(String animations,
                           String swimAnimations,
                           String carryAnimations,
                           float speed,
                           boolean loop,
                           boolean still,
                           Effect effect) {

        this.speed = speed;
        this.loop = loop;
        this.still = still;
        this.effect = effect;

        // Splitting on single spaces leaves empty pieces where spaces repeat, so they are dropped:
        // " Walk  Run " trims to "Walk  Run", splits to ["Walk", "", "Run"], and keeps [Walk,
        // Run].
        String[] list = animations.trim().split(" ");
        List<String> names = new ArrayList<>();
        for (String s : list) {
            s = s.trim();
            if (s.length() > 0) {
                names.add(s);
            }
        }

        this.animationNames = names.toArray(new String[names.size()]);
        // Each slot stays null until animation() resolves it against an armature.
        this.animations = new Animation[names.size()];

        if (swimAnimations != null) {
            list = swimAnimations.trim().split(" ");
            names = new ArrayList<>();
            for (String s : list) {
                s = s.trim();
                if (s.length() > 0) {
                    names.add(s);
                }
            }

            this.swimAnimationNames = names.toArray(new String[names.size()]);
            this.swimAnimations = new Animation[names.size()];
        } else {
            this.swimAnimationNames = null;
            this.swimAnimations = null;
        }

        if (carryAnimations != null) {
            list = carryAnimations.trim().split(" ");
            names = new ArrayList<>();
            for (String s : list) {
                s = s.trim();
                if (s.length() > 0) {
                    names.add(s);
                }
            }

            this.carryAnimationNames = names.toArray(new String[names.size()]);
            this.carryAnimations = new Animation[names.size()];
        } else {
            this.carryAnimationNames = null;
            this.carryAnimations = null;
        }

        initialized = false;
    }

    public Animation animation(Armature armature, boolean swimming, boolean carrying) {

        // Resolves each name against the armature's animation table. A name the armature lacks
        // leaves a null slot and an error log, so the pick below can return null.
        if (!initialized) {
            for (int i = 0; i < animationNames.length; i++) {
                animations[i] = armature.animations.get(animationNames[i]);
                if (animations[i] == null) {
                    Log.e("Animation not found " + animationNames[i]);
                }
            }
            if (swimAnimationNames != null) {
                for (int i = 0; i < swimAnimationNames.length; i++) {
                    swimAnimations[i] = armature.animations.get(swimAnimationNames[i]);
                    if (swimAnimations[i] == null) {
                        Log.e("Animation not found " + swimAnimationNames[i]);
                    }
                }
            }
            if (carryAnimationNames != null) {
                for (int i = 0; i < carryAnimationNames.length; i++) {
                    carryAnimations[i] = armature.animations.get(carryAnimationNames[i]);
                    if (carryAnimations[i] == null) {
                        Log.e("Animation not found " + carryAnimationNames[i]);
                    }
                }
            }
        }

        Animation animation = null;

        // The carry set is tried first and the swim set after it, so when both apply and both are
        // present, the swim clip wins. An empty list leaves the earlier choice unchanged.
        if (carrying) {
            if (carryAnimations != null) {
                if (carryAnimations.length == 1) {
                    animation = carryAnimations[0];
                } else if (carryAnimations.length > 1) {
                    // MathUtils.random(n) includes n, so random(length - 1) can pick any index:
                    // with 3 clips it returns 0, 1 or 2.
                    animation = carryAnimations[MathUtils.random(carryAnimations.length - 1)];
                }
            }
        }

        if (swimming) {
            if (swimAnimations != null) {
                if (swimAnimations.length == 1) {
                    animation = swimAnimations[0];
                } else if (swimAnimations.length > 1) {
                    animation = swimAnimations[MathUtils.random(swimAnimations.length - 1)];
                }
            }
        }

        // Falls back to the base set only when no alternate clip was chosen. With an empty base
        // list the result is null, and callers treat that as "not animating".
        if (animation == null) {
            if (animations.length == 1) {
                animation = animations[0];
            } else if (animations.length > 1) {
                animation = animations[MathUtils.random(animations.length - 1)];
            }
        }

        return animation;
    }
}
