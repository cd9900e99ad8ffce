/*
 * Compiles each .bmp terrain bitmap, together with the .xml file of the same name next to it, into
 * a server .dat file and a client .dat file. The XML gives the tile set and a list of placed
 * entities; those on layer 19 go to the server file and all others go to the client file.
 * compileBitmap writes the tile set, every TerrainDna in terrainMap, the square grid as one
 * terrain id byte per pixel, and then the entity list. Any pixel color with no match in terrainMap
 * aborts the map.
 */
package fabrica.compiler;

import fabrica.api.world.TerrainDna;
import fabrica.api.world.TerrainEntity;
import fabrica.network.io.DataMessageOutputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.StringUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MapParser extends Parser {

	public MapParser(Compiler compiler) {
		super(compiler);
	}

	@Override
	public void visit(File file) throws Exception {
		if (file.getName().endsWith("bmp")) {
			// Allright, we have a map!
			ArrayList<TerrainEntity> terrainEntities = new ArrayList<TerrainEntity>();
			ArrayList<TerrainEntity> terrainDecorators = new ArrayList<TerrainEntity>();
			// Every ".bmp" in the absolute path is replaced, so the XML must sit beside the bitmap
			// under the same base name.
			File decoratorsFile = new File(file.getAbsolutePath().replace(".bmp", ".xml"));
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// never resolve external entities or DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(decoratorsFile);
			Element worldEl = el(document.getDocumentElement(), "World");
			byte tileSet = getByte(worldEl, "TileSet", 1);
			// The root must contain a Decorators element; a missing one leaves el null and the
			// loop below fails.
			Element el = el(document.getDocumentElement(), "Decorators");
			int length = el.getChildNodes().getLength();
			for (int i = 0; i < length; i++) {
				Node item = el.getChildNodes().item(i);
				if (item instanceof Element) {
					Element child = (Element) item;
					TerrainEntity entity = new TerrainEntity();
					entity.x = getFloatAttribute(child, "x", 0);
					entity.y = getFloatAttribute(child, "y", 0);
					entity.z = getFloatAttribute(child, "z", 0);
					entity.rx = getFloatAttribute(child, "rx", 0);
					entity.ry = getFloatAttribute(child, "ry", 0);
					entity.rz = getFloatAttribute(child, "rz", 0);
					entity.rw = getFloatAttribute(child, "rw", 0);
					entity.sx = getFloatAttribute(child, "sx", 1);
					entity.sy = getFloatAttribute(child, "sy", 1);
					entity.sz = getFloatAttribute(child, "sz", 1);
					entity.w = getFloatAttribute(child, "w", 1);
					entity.h = getFloatAttribute(child, "h", 1);
					entity.d = getFloatAttribute(child, "d", 1);
					// The element's tag name serves as the mesh name, so each decorator is written
					// as <MeshName x=".." .../>.
					entity.mesh = child.getNodeName();
					entity.layer = getByteAttribute(child, "layer", 0);
					entity.collider = getBooleanAttribute(child, "collider", false);
					// Layer 19 entities go to the server output and every other layer goes to the
					// client output.
					if (entity.layer == 19) {
						terrainEntities.add(entity);
					} else {
						terrainDecorators.add(entity);
					}
				}
			}

			// The output root is three directories above the bitmap. For example, A/B/C/Island.bmp
			// is written to A/Server/Maps/Island.dat and A/Client/Maps/Island.dat.
			File serverFile = new File(file.getParentFile().getParentFile().getParentFile(),
					"Server/Maps/" + file.getName().replace(".bmp", ".dat"));
			// The bitmap is read again for each output, so both files get the same header and grid
			// and differ only in their entity lists.
			compileBitmap(file, serverFile, tileSet, terrainEntities);

			File clientFile = new File(file.getParentFile().getParentFile().getParentFile(),
					"Client/Maps/" + file.getName().replace(".bmp", ".dat"));
			compileBitmap(file, clientFile, tileSet, terrainDecorators);
		}
	}

	private void compileBitmap(File in, File outputFile, byte tileSet, ArrayList<TerrainEntity> terrainEntities)
			throws Exception {
		MessageOutputStream out = null;
		try {
			out = new DataMessageOutputStream(new FileOutputStream(outputFile));
			out.writeByte(tileSet);
			// write amount of terrain dnas
			out.writeByte(terrainMap.values().size());
			for (TerrainDna dna : terrainMap.values()) {
				dna.write(out);
			}
			BufferedImage bi = ImageIO.read(in);
			// Only the width is read, and the loops cover size × size pixels, so the image must be
			// at least as tall as it is wide.
			int size = bi.getWidth();
			out.writeShort(size);
			// compile to own custom map format
			for (int cx = 0; cx < size; cx++) {
				for (int cy = 0; cy < size; cy++) {
					int id = bi.getRGB(cx, cy);
					// The packed pixel color is turned into the hex key that terrainMap is indexed
					// by.
					String hexId = StringUtils.toHexBGR(id);
					TerrainDna dna = terrainMap.get(hexId);
					// The message gives the pixel position and its color key, so an unmapped color
					// can be found in the image.
					if (dna == null) {
						throw new Exception("Invalid terrain DNA in bitmap " + cx + ":" + cy + " " + hexId + " (" + id
								+ ")");
					}
					out.writeByte(dna.id);
				}
			}
			out.flush();
			// write amount of entities
			out.writeInt(terrainEntities.size());
			for (TerrainEntity terrainEntity : terrainEntities) {
				terrainEntity.write(out);
			}
			out.flush();
			System.out.println("Terrain compiled " + outputFile.getCanonicalPath() + ". Terrain size=" + size
					+ " with " + terrainEntities.size() + " entities/decorators");
		} finally {
			// The stream is closed even when a pixel check throws, so a partly written .dat file
			// can be left behind.
			if (out != null) {
				out.close();
			}
		}
	}
}
