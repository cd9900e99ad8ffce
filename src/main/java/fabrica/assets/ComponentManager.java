/*
 * Builds a registry of components from XML. load reads the main file and, recursively, every file
 * named in an Include element, keeping each root named Components; it then walks each document's
 * categories, creates an instance for each typed element that has an id, and finally lets every
 * instance load its properties. Lookups by "category/id" path go through get, which can fall back
 * to a second path, or findOrReturnNull.
 */
package fabrica.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.audio.MusicHolder;
import fabrica.audio.SoundHolder;
import fabrica.g3d.Mesh;
import fabrica.g3d.animation.Armature;
import fabrica.game.controller.BipedControllerClass;
import fabrica.game.controller.DefaultControllerClass;
import fabrica.game.controller.QuadrupedControllerClass;
import fabrica.game.controller.RoofControllerClass;
import fabrica.game.controller.StaticControllerClass;
import fabrica.game.effect.EffectController;
import fabrica.game.particle.ParticleController;
import fabrica.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ComponentManager {

    /**
     * Maps XML element names to the classes created for them; an element whose name is not here is
     * logged and its subtree skipped.
     */
    static HashMap<String, Class<? extends Component>> types = new HashMap<>();

    static {
        types.put("Sound", SoundHolder.class);
        types.put("Music", MusicHolder.class);
        types.put("Effect", EffectController.class);
        types.put("Mesh", Mesh.class);
        types.put("Armature", Armature.class);
        types.put("ParticleController", ParticleController.class);
        types.put("DefaultController", DefaultControllerClass.class);
        types.put("BipedController", BipedControllerClass.class);
        types.put("StaticController", StaticControllerClass.class);
        types.put("RoofController", RoofControllerClass.class);
        types.put("QuadrupedController", QuadrupedControllerClass.class);

    }

    private final HashMap<String, ComponentHolder> components = new HashMap<>();
    private final XmlReader reader = new XmlReader();

    public void load(FileHandle directory, String mainXmlFile) {
        try {
            ArrayList<XmlReader.Element> documents = new ArrayList<>();
            // All files are gathered before parsing, so components declared in any included file
            // end up in the same map.
            include(directory, mainXmlFile, documents);
            for (XmlReader.Element doc : documents) {
                for (int i = 0; i < doc.getChildCount(); i++) {

                    // Find category nodes
                    XmlReader.Element category = doc.getChild(i);
                    // Every child of a document root is treated as a category, Include elements
                    // too, though they add nothing unless they have children.
                    for (int j = 0; j < category.getChildCount(); j++) {
                        parse(category, category.getChild(j));
                    }
                }
            }
            // Runs only after every file is parsed, so each component's loadProperties can look up
            // any other component by path.
            initComponents();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to load " + mainXmlFile, e);
        }
    }

    private void include(FileHandle directory, String filename, ArrayList<XmlReader.Element> documents) throws IOException {
        XmlReader.Element root = reader.parse(directory.child(filename));
        // A file whose root has another name is ignored, along with any includes it lists.
        if ("Components".equals(root.getName())) {
            documents.add(root);

            for (XmlReader.Element element : root.getChildrenByName("Include")) {
                String src = element.getAttribute("src");
                include(directory, src, documents);
            }
        }
    }

    private void parse(XmlReader.Element category, XmlReader.Element el) {
        String name = el.getName();
        if (types.containsKey(name)) {
            String id = el.getAttribute("id", null);

            // Example: an Effect element with id Explosion under a category named Effects becomes
            // "Effects/Explosion"; a second element with the same path replaces the first.
            if (id != null) {
                // It's an actual model node
                String path = category.getName() + "/" + id;
                try {
                    components.put(path, new ComponentHolder(types.get(name), category, el, path));
                } catch (Throwable ex) {
                    throw new IllegalStateException("Unable to instantiate component " + path + " @ " + el, ex);
                }
            } else {
                // Move along children
                for (int i = 0; i < el.getChildCount(); i++) {
                    // A typed element without an id acts as a group: its children are parsed with
                    // the same category, so the nesting adds nothing to the path.
                    XmlReader.Element child = el.getChild(i);
                    parse(category, child);
                }
            }

        } else {
            Log.e(name + " is not a valid Component");
        }
    }

    private void initComponents() {
        // HashMap gives no order, so a component fetched during another's loadProperties may not
        // have loaded its own properties yet.
        for (ComponentHolder ch : components.values()) {
            ch.init(this);
        }
    }

    public <T extends Component> T get(String path) {
        // The cast is unchecked; asking for the wrong type fails with ClassCastException where the
        // result is assigned.
        return (T) find(path, null);
    }

    public <T extends Component> T get(String path, String fallback) {
        return (T) find(path, fallback);
    }

    private Component find(String path, String fallback) {
        ComponentHolder holder = components.get(path);
        if (holder == null) {
            // With no fallback a missing path throws; otherwise the miss is logged and the
            // fallback path is looked up, which must exist.
            if (fallback == null) {
                throw new IllegalStateException("Component not found: " + path);
            } else {
                Log.e("Component not found: " + path + " -> fallback " + fallback);
                holder = components.get(fallback);
                if (holder == null) {
                    throw new IllegalStateException("Fallback component not found: " + fallback);
                }
            }
        }
        return holder.componentInstance;
    }

    public <T extends Component> T findOrReturnNull(String path) {
        ComponentHolder holder = components.get(path);
        return holder == null ? null : (T) holder.componentInstance;
    }

    class ComponentHolder {

        private final XmlReader.Element category;
        private final XmlReader.Element el;
        private final String path;
        private Component componentInstance;

        public ComponentHolder(Class<? extends Component> componentClass, XmlReader.Element category, XmlReader.Element el, String path) {
            try {
                // Instances come from the no-argument constructor; properties are filled only
                // later by init.
                componentInstance = componentClass.newInstance();
            } catch (Throwable ex) {
                throw new IllegalStateException("Unable to instantiate component " + path + " @ " + el, ex);
            }
            this.category = category;
            this.el = el;
            this.path = path;
        }

        public void init(ComponentManager manager) {
            componentInstance.loadProperties(manager, category, el, path);
        }
    }
}
