/*
 * Loads a controller type's shared settings from an XML definition and builds per-entity
 * controllers from them. loadProperties fills the layer, shadow scale, an optional periodic
 * emitter, a table of animation states, a table of reaction effects and an optional map of surface
 * effects. Subclasses add their own settings and implement create, which gives each entity a
 * controller that reads these tables while it updates. A controller class is loaded once and then
 * shared by every entity it creates.
 */
package fabrica.game.controller;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.api.action.Reaction;
import fabrica.api.type.Surface;
import fabrica.assets.Component;
import fabrica.assets.ComponentManager;
import fabrica.game.Layer;
import fabrica.game.LocalEntity;
import fabrica.game.effect.Effect;

import java.util.HashMap;
import java.util.Map;

public abstract class ControllerClass<T extends Controller> implements Component {

    protected String controllerId;
    protected byte layer;
    /**
     * Indexed by the ControllerState ids (1 to 12); slots with no matching XML element stay null,
     * and callers check for null before use.
     */
    protected ControllerState[] states = new ControllerState[100];
    /**
     * Indexed by the byte ids from Reaction.parse; any id must be below Reaction.MAX or the store
     * throws.
     */
    protected Effect[] reactions = new Effect[Reaction.MAX];
    /**
     * Stays null when the definition has no Surfaces element, which makes emitSurfaceEffect do
     * nothing.
     */
    protected Map<Integer, Effect> surfaceEffects;
    /**
     * Stays 0 without a Shadow element, and EntityController only draws a shadow when this is
     * above 0.
     */
    protected float shadowScale;
    /**
     * Fired repeatedly by EntityController.updateCommon at the effect's rate while the entity is
     * drawn.
     */
    public  Effect emitter;

    @Override
    public void loadProperties(ComponentManager components,
                               XmlReader.Element category,
                               XmlReader.Element element,
                               String id) {
        this.controllerId = id;

        layer = Layer.parse(element.get("Layer", "LowDecorator"));

        XmlReader.Element el = element.getChildByName("Shadow");
        if (el != null) {
            // A Shadow element without a Scale attribute gives scale 1.
            shadowScale = el.getFloatAttribute("Scale", 1);
        }

        el = element.getChildByName("Emit");
        if (el != null) {
            this.emitter = new Effect(el);
        }

        el = element.getChildByName("States");
        if (el != null) {
            for (int i = 0; i < el.getChildCount(); i++) {
                XmlReader.Element e = el.getChild(i);

                Effect effect = null;
                XmlReader.Element eff = e.getChildByName("Effect");
                if (eff != null) {
                    effect = new Effect(eff);
                }

                // Animation lists are space-separated names; a missing Animations attribute gives
                // an empty list, while missing swim or carry lists stay null so the state has no
                // alternate set. Still is read with getBoolean, which in libGDX also takes a child
                // element, unlike the attribute-only reads around it.
                ControllerState cs = new ControllerState(
                    e.getAttribute("Animations", ""),
                    e.getAttribute("SwimAnimations", null),
                    e.getAttribute("CarryAnimations", null),
                    e.getFloatAttribute("Speed", 1),
                    e.getBooleanAttribute("Loop", true),
                    e.getBoolean("Still", false),
                    effect
                );

                // An element name that is not a known state makes parseId throw, which aborts
                // loading this definition. A repeated name replaces the earlier state.
                byte stateId = ControllerState.parseId(e.getName());
                states[stateId] = cs;
            }
        }

        el = element.getChildByName("Reactions");
        if (el != null) {
            for (int i = 0; i < el.getChildCount(); i++) {
                XmlReader.Element e = el.getChild(i);
                byte reactionId = Reaction.parse(e.getName());
                reactions[reactionId] = new Effect(e);
            }
        }

        el = element.getChildByName("Surfaces");
        if (el != null) {
            surfaceEffects = new HashMap<>();
            for (int i = 0; i < el.getChildCount(); i++) {
                XmlReader.Element e = el.getChild(i);
                // A repeated surface name replaces the earlier effect in the map.
                Integer surface = Surface.parseSurface(e.getName());
                surfaceEffects.put(surface, new Effect(e));
            }
        }
    }

    public abstract T create(LocalEntity entity);

    /**
     * Plays the effect registered for the given surface at the entity's position. Nothing happens
     * when no Surfaces were defined or the surface has no entry. QuadrupedController calls this
     * for footsteps.
     */
    public void emitSurfaceEffect(LocalEntity entity, Integer surface) {
        if (surfaceEffects != null) {
            Effect effect = surfaceEffects.get(surface);
            if (effect != null) {
                effect.execute(entity.spatial);
            }
        }
    }

    @Override
    public String toString() {
        // Gives the class name and definition id, which controller log messages print.
        return getClass().getSimpleName() + " " + controllerId;
    }
}
