/*
 * Holds one particle effect's settings, read from XML attributes with a default for each.
 * Particles looks it up by id and emits amount particles per call. Each particle reads these
 * fields on init and on every update.
 */
package fabrica.game.particle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.Component;
import fabrica.assets.ComponentManager;
import fabrica.g3d.Mesh;
import fabrica.game.Layer;

public class ParticleController implements Component {
	public Mesh mesh;
	public int amount;
	public float time;
	public float fadeInTime;
	public Vector3 minOffset;
	public Vector3 maxOffset;
	public Vector3 minDirection;
	public Vector3 maxDirection;
	public float startSize;
	public float endSize;
	public float minSpeed, maxSpeed;
	public Color startColor;
	public Color endColor;
	public byte layer;
	public float lightRange;
	public boolean attach;
	public boolean project;
	
	@Override
	public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String id) {
		amount = element.getIntAttribute("Amount", 1);
		time = element.getFloatAttribute("Time", 1f);
		fadeInTime = element.getFloatAttribute("FadeInTime", 0f);
		startSize = element.getFloatAttribute("StartSize", 1f);
		endSize = element.getFloatAttribute("EndSize", 1f);
		// Speeds default to 0, so particles stay in place unless MinSpeed and MaxSpeed are set.
		minSpeed = element.getFloatAttribute("MinSpeed", 0f);
		maxSpeed = element.getFloatAttribute("MaxSpeed", 0f);
		// Vectors are three numbers separated by single spaces, such as "0 1 0"; colors take four,
		// as r g b a. Missing or unparsable parts throw IllegalStateException naming the text.
		minOffset = parseVector3(element.getAttribute("MinOffset", "0 0 0"));
		maxOffset = parseVector3(element.getAttribute("MaxOffset", "0 0 0"));
		minDirection = parseVector3(element.getAttribute("MinDirection", "0 0 0"));
		maxDirection = parseVector3(element.getAttribute("MaxDirection", "0 0 0"));
		startColor = parseColor(element.getAttribute("StartColor", "1 1 1 1"));
		// The default end alpha of 0 fades particles out over their time.
		endColor = parseColor(element.getAttribute("EndColor", "1 1 1 0"));
		lightRange = element.getFloatAttribute("LightRange", 0f);
		// Without a Mesh attribute, the name Entities/Shadow is looked up.
		mesh = (Mesh) components.get(element.getAttribute("Mesh", "Entities/Shadow"), "Entities/Shadow");
		layer = Layer.parse(element.getAttribute("Layer", "Particle"));
		attach = element.getBooleanAttribute("Attach", false);
		project = element.getBooleanAttribute("Project", false);
	}
	
	private Vector3 parseVector3(String value) {
		try {
			// split(" ") keeps empty pieces, so doubled spaces make parsing fail; values past the
			// needed count are ignored.
			String[] values = value.split(" ");
			return new Vector3(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]));
		} catch (Throwable e) {
			throw new IllegalStateException("Unable to parse vector: " + value, e);
		}
	}
	
	private Color parseColor(String value) {
		try {
			String[] values = value.split(" ");
			return new Color(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]));
		} catch (Throwable e) {
			throw new IllegalStateException("Unable to parse color: " + value, e);
		}
	}
}
