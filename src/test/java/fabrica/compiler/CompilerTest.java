/*
 * Tests the data compiler end to end. Each test writes a small XML and bitmap source tree into a
 * temporary folder, runs Compiler.compile with standard error captured, and checks both the
 * printed errors and the .dat files read back through Dao. One test checks the compiled dnas,
 * objective and map for client and server; another that each kind of dna fault is counted and
 * blocks both dna outputs; another that an unknown map pixel blocks only the map; and the last the
 * price list written in dnas mode.
 */
package fabrica.compiler;

import static org.junit.Assert.*;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaList;
import fabrica.api.quest.ObjectiveList;
import fabrica.api.type.CategoryType;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.Terrain;
import fabrica.network.Message;
import fabrica.utils.Dao;
import fabrica.utils.StandardFileWrapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompilerTest {
	/**
	 * Packed 0xRRGGBB values matching the two Color attributes in Terrains.xml, so grass is
	 * terrain 1 and water is terrain 2.
	 */
	private static final int GRASS = 0x4A7F2B, WATER = 0x0000FF;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;

	/** A small source tree under a folder with a dot in its name, as the compiler's input. */
	private File data() throws IOException {
		// Each call makes a new, uniquely named folder, so the fault test gets a fresh tree on
		// every pass of its loop; write and bitmap resolve their paths against root.
		root = tmp.newFolder("a.b", "R" + System.nanoTime());
		new File(root, "Server/Maps").mkdirs();
		new File(root, "Client/Maps").mkdirs();
		// Wood, Plank and Bench carry their id both as a file-name prefix and as the Id attribute;
		// Item has no Id and only gives Plank its Weight of 3 through BasedOn.
		write("Dnas/Item.xml", "<AbstractDna Name='Item'><Weight>3</Weight></AbstractDna>");
		write("Dnas/2.Resource/10.Wood.xml", "<Dna Id='10' Name='Wood'/>");
		// The recipe "2 Wood" is expected to compile to ingredients {2, 10}, with Bench (id 12) as
		// crafter.
		write("Dnas/3.Material/11.Plank.xml", "<Dna Id='11' Name='Plank' BasedOn='Item'><SellPrice>100%</SellPrice>"
				+ "<Recipe Crafter='Bench' Price='100%'>2 Wood</Recipe></Dna>");
		write("Dnas/5.Structure/12.Bench.xml", "<Dna Id='12' Name='Bench'/>");
		write("Objectives/O.xml", "<Objectives><Objective Id='1' Name='P'><Trigger>Craft</Trigger>"
				+ "<Dnas>Plank</Dnas></Objective></Objectives>");
		write("Terrains.xml", "<Terrains><Terrain Id='1' Color='#4A7F2B'/><Terrain Id='2' Color='#0000FF'/></Terrains>");
		// Tree is on layer 2 and Block on layer 19 with a collider; the test expects only Tree in
		// the client map and only the layer-19 entity in the server map.
		write("Maps/M.xml", "<Map><World><TileSet>1</TileSet></World><Decorators>"
				+ "<Tree x='1' layer='2'/><Block x='0' layer='19' collider='true'/></Decorators></Map>");
		// Row by row: (0,0) grass, (1,0) water, (0,1) and (1,1) grass.
		bitmap(GRASS, WATER, GRASS, GRASS);
		return new File(root, "Data");
	}

	private void write(String path, String xml) throws IOException {
		File file = new File(root, "Data/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** A 2x2 map, pixels given row by row. */
	private void bitmap(int... rgb) throws IOException {
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 4; i++) {
			// Index i maps to x = i % 2 and y = i / 2, so i = 1 is x 1, y 0, and i = 3 is x 1, y
			// 1.
			image.setRGB(i % 2, i / 2, rgb[i]);
		}
		new File(root, "Data/Maps").mkdirs();
		ImageIO.write(image, "bmp", new File(root, "Data/Maps/M.bmp"));
	}

	private <T extends Message> T read(String path, T message) throws IOException {
		new Dao<T>().load(new StandardFileWrapper(new File(root, path).getPath()), message);
		return message;
	}

	/** Compiles and returns what the compiler printed as errors. */
	private String compile(File data, String params) throws IOException {
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush, plus restoring the old stream in finally, keeps the capture complete and
		// stops it from reaching other tests.
		System.setErr(new PrintStream(bytes, true));
		try {
			new Compiler().compile(data, params);
		} finally {
			System.setErr(err);
		}
		return bytes.toString();
	}

	@Test
	public void compilesDataThatTheClientReadsBack() throws IOException {
		// An empty capture means the compiler printed no errors at all.
		assertEquals("", compile(data(), null));

		Map<String, Dna> dnas = new HashMap<String, Dna>();
		for (Dna dna : read("Client/dnas.dat", new DnaList()).dnas) {
			dnas.put(dna.name, dna);
		}
		assertEquals(3, dnas.size());
		assertEquals(read("Server/dnas.dat", new DnaList()).dnas.length, 3);
		Dna plank = dnas.get("Plank");
		assertEquals(CategoryType.Material, plank.category);
		assertEquals(CategoryType.Resource, dnas.get("Wood").category);
		assertEquals(3, plank.weight);
		assertEquals(12, plank.recipes[0].crafterDnaId);
		// Ingredients are flat amount-and-id pairs, as getListOfAmountAndDna builds them: 2 of
		// Wood, id 10.
		assertArrayEquals(new short[] { 2, 10 }, plank.recipes[0].ingredients);

		ObjectiveList objectives = read("Server/objectives.dat", new ObjectiveList());
		assertEquals(ObjectiveTriggerType.Craft, objectives.items[0].triggerType);
		// The Dnas child names Plank, which resolves to id 11.
		assertArrayEquals(new short[] { 11 }, objectives.items[0].dnaIds);

		Terrain client = read("Client/Maps/M.dat", new Terrain());
		Terrain server = read("Server/Maps/M.dat", new Terrain());
		assertEquals(2, client.size);
		// (1,0) is the water pixel and reads as terrain 2; the other pixels are grass and read as
		// terrain 1.
		assertEquals(1, client.getDnaAt(0, 0).id);
		assertEquals(2, client.getDnaAt(1, 0).id);
		assertEquals(1, client.getDnaAt(1, 1).id);
		assertEquals("Tree", client.terrainEntities[0].mesh);
		assertEquals(1, client.terrainEntities.length);
		assertEquals(19, server.terrainEntities[0].layer);
		assertEquals(1, server.terrainEntities.length);
	}

	@Test
	public void eachDnaCheckIsCountedAndStopsTheDnaFiles() throws IOException {
		// Cases in order: the file name differs from Name, id 10 is already Wood's, a negative
		// HealthCost, and a Dead reference to an unknown dna.
		List<String[]> faults = Arrays.asList(
				new String[] { "Dnas/2.Resource/14.Rock.xml", "<Dna Id='14' Name='Stone'/>", "filename doesn't" },
				new String[] { "Dnas/2.Resource/10.Stone.xml", "<Dna Id='10' Name='Stone'/>", "same id of" },
				new String[] { "Dnas/2.Resource/14.Stone.xml", "<Dna Id='14' Name='Stone'><HealthCost>-1</HealthCost></Dna>",
						"HealthCost cannot be" },
				new String[] { "Dnas/2.Resource/14.Stone.xml", "<Dna Id='14' Name='Stone'><Dead>Rubble</Dead></Dna>",
						"Unknown dna: Rubble in <Dead>" });
		// Each fault gets a fresh tree so it is the only fault present; exactly one dna error must
		// be counted, and neither dnas.dat may be written.
		for (String[] fault : faults) {
			File data = data();
			write(fault[0], fault[1]);
			String errors = compile(data, null);
			assertTrue(errors, errors.contains(fault[2]));
			assertTrue(errors, errors.contains("DNA ERROR(S): 1"));
			assertFalse(fault[2], new File(root, "Server/dnas.dat").exists());
			assertFalse(fault[2], new File(root, "Client/dnas.dat").exists());
		}
	}

	@Test
	public void aPixelWithNoTerrainIsCountedAndStopsTheMap() throws IOException {
		File data = data();
		bitmap(GRASS, GRASS, GRASS, 0x123456);
		String errors = compile(data, null);
		// 0x123456 goes through toHexBGR as bytes 56, 34, 12, giving "563412"; 1:1 is the last
		// pixel, x 1 and y 1.
		assertTrue(errors, errors.contains("Invalid terrain DNA in bitmap 1:1 563412"));
		// Splitting on the marker with limit -1 gives one more piece than there are markers, so
		// this asserts that exactly one exception was printed.
		assertEquals(1, errors.split("EXCEPTION:", -1).length - 1);
		assertFalse(new File(root, "Client/Maps/M.dat").exists());
		// The dna outputs are still written, so a map fault stops only its map.
		assertTrue(new File(root, "Server/dnas.dat").exists());
	}

	@Test
	public void dnasModeWritesThePriceList() throws IOException {
		// prices.csv lands in the working directory rather than the data tree, so it is deleted in
		// finally.
		File prices = new File("prices.csv");
		try {
			compile(data(), "dnas");
			// Plank is worth 17 by its attributes (weight 3 from Item): sold at 100% it is 20,
			// its recipe at 100% is halved by the market multiplier to 10.
			List<String> lines = Files.readAllLines(prices.toPath());
			assertTrue(lines.toString(), lines.contains("11;Plank;20;0;Bench;10"));
			assertEquals(lines.toString(), 3, lines.size());
			// In dnas mode the objectives are not compiled, so no objectives.dat is written.
			assertFalse(new File(root, "Server/objectives.dat").exists());
		} finally {
			prices.delete();
		}
	}
}
