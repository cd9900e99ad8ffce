/*
 * Covers the file side of the data: a DnaList written with DataMessageOutputStream to a temporary
 * file must load back through Dao and StandardFileWrapper with its ids, names and recipe fields
 * intact. Loading a file that does not exist must throw IOException. replace must put one file's
 * content over another across two file systems. A bare file name must have a parent that exists.
 */
package fabrica.utils;

import static org.junit.Assert.*;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaList;
import fabrica.api.dna.Recipe;
import fabrica.network.io.DataMessageOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class DaoTest {

	static Dna dna(int id, String name) {
		Dna dna = new Dna();
		dna.id = (short) id;
		dna.name = name;
		dna.controller = dna.model = dna.attachModel = dna.wearModel = "";
		return dna;
	}

	@Test
	public void dnaListComesBackWholeFromItsFile() throws IOException {
		Dna wood = dna(10, "Wood");
		Dna plank = dna(11, "Plank");
		Recipe recipe = new Recipe();
		recipe.crafterDnaId = 12;
		recipe.price = 5;
		// ItemRequests.craft reads these as pairs of amount and dna id, here two of dna 10.
		recipe.ingredients = new short[] { 2, 10 };
		plank.recipes = new Recipe[] { recipe };
		DnaList list = new DnaList();
		list.dnas = new Dna[] { wood, plank };

		File file = File.createTempFile("dnas", ".dat");
		file.deleteOnExit();
		DataMessageOutputStream out = new DataMessageOutputStream(new FileOutputStream(file));
		list.write(out);
		out.close();

		DnaList read = new DnaList();
		new Dao<DnaList>().load(new StandardFileWrapper(file.getPath()), read);
		assertEquals(2, read.dnas.length);
		assertEquals(10, read.dnas[0].id);
		assertEquals("Plank", read.dnas[1].name);
		assertEquals(12, read.dnas[1].recipes[0].crafterDnaId);
		// Delta 0: the price must come back as exactly 5.
		assertEquals(5f, read.dnas[1].recipes[0].price, 0);
		assertArrayEquals(new short[] { 2, 10 }, read.dnas[1].recipes[0].ingredients);
	}

	@Test(expected = IOException.class)
	public void aMissingFileIsAnIOException() throws IOException {
		new Dao<DnaList>().load(new StandardFileWrapper("no/such/dnas.dat"), new DnaList());
	}

	@Test
	public void replacePutsTheSavedFileInPlaceAcrossFileSystems() throws IOException {
		// /dev/shm is a memory file system, apart from the temporary folder's disk.
		File saved = File.createTempFile("dnas", ".new", new File("/dev/shm"));
		// Where /dev/shm does not exist, the createTempFile above throws IOException and the test
		// fails.
		File dest = File.createTempFile("dnas", ".dat");
		saved.deleteOnExit();
		dest.deleteOnExit();
		Files.write(saved.toPath(), "new".getBytes("UTF-8"));
		Files.write(dest.toPath(), "old".getBytes("UTF-8"));
		new StandardFileWrapper(saved.getPath()).replace(new StandardFileWrapper(dest.getPath()));
		assertEquals("new", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
	}

	@Test
	public void aBareFileNameHasTheWorkingFolderAsParent() throws IOException {
		// java.io.File.getParent gives null for a bare name; here getParent must give a folder
		// that exists, or the call to exists throws or the assertion fails.
		assertTrue(new StandardFileWrapper("dnas.dat").getParent().exists());
	}

}
