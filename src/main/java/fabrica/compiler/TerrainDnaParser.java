/*
 * Turns each Terrain child of the file's root into a TerrainDna and stores it in the shared
 * terrainMap, keyed by the six-digit hex string that StringUtils.toHexBGR gives for its Color
 * attribute. Ids must lie in 0..99, colours must be unique, and the map may hold at most 127
 * entries. Id and Color come from attributes; the other fields come from child elements through
 * the Parser helpers, with defaults when a child is absent.
 */
package fabrica.compiler;

import fabrica.api.type.Surface;
import fabrica.api.world.DnaSpawn;
import fabrica.api.world.TerrainDna;
import fabrica.utils.StringUtils;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads Terrains.xml: a root element whose &lt;Terrain Id Color&gt; children fill terrainMap. The
 * key is the colour "#RRGGBB" that the terrain has in the map bitmaps, through the same
 * StringUtils.toHexBGR that MapParser applies to each pixel.
 */
public class TerrainDnaParser extends Parser {

	public TerrainDnaParser(Compiler compiler) {
		super(compiler);
	}

	@Override
	public void visit(File file) throws Exception {
		Element root = parse(file).getDocumentElement();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "Terrain".equals(node.getNodeName())) {
				Element el = (Element) node;
				TerrainDna dna = new TerrainDna();
				// The default -1 makes a missing Id fail the range check below.
				dna.id = getByteAttribute(el, "Id", -1);
				// Terrain.read keeps terrain dnas in an array of 100
				if (dna.id < 0 || dna.id > 99) {
					throw new CompilerException("Terrain Id must be 0..99: " + dna.id, el);
				}
				// A missing Surface child is parsed as "None".
				dna.surface = (short) Surface.parseSurface(getString(el, "Surface", "None"));
				dna.density = getByte(el, "Density", 0);
				dna.height = getFloat(el, "Height", 0);
				dna.texture = getFloat(el, "Texture", 0);
				dna.respawner = getBoolean(el, "Respawner", false);
				dna.modifiable = getBoolean(el, "Modifiable", false);
				dna.culled = getBoolean(el, "Culled", false);
				// Generate, Spawn and Wave are optional; readSpawn leaves the TerrainDna's own
				// DnaSpawn objects unchanged when the element is absent.
				readSpawn(el(el, "Generate"), dna.generate);
				readSpawn(el(el, "Spawn"), dna.spawn);
				readSpawn(el(el, "Wave"), dna.wave);

				// For example, Color='#4A7F2B' parses to 0x4A7F2B, and toHexBGR turns that into
				// the key "2B7F4A".
				String key = StringUtils.toHexBGR(color(el));
				if (terrainMap.containsKey(key)) {
					throw new CompilerException("Two terrains have the colour " + el.getAttribute("Color"), el);
				}
				terrainMap.put(key, dna);
				// the map files count terrain dnas in one signed byte
				if (terrainMap.size() > 127) {
					throw new CompilerException("More than 127 terrains", el);
				}
			}
		}
	}

	private int color(Element el) throws CompilerException {
		String color = getStringAttribute(el, "Color", "");
		try {
			// The leading # is optional; a missing Color reads as an empty value, which parseInt
			// rejects, and so does any non-hex text.
			return Integer.parseInt(color.startsWith("#") ? color.substring(1) : color, 16);
		} catch (NumberFormatException e) {
			throw new CompilerException("Color must be #RRGGBB: " + color, el);
		}
	}

	private void readSpawn(Element el, DnaSpawn spawn) throws CompilerException {
		if (el != null) {
			spawn.abundance = getByteAttribute(el, "Abundance", 0);
			// Abundance defaults to 0, and the element's own text is read as whitespace-separated
			// dna names.
			spawn.dnas = getListOfDna(el);
		}
	}
}
