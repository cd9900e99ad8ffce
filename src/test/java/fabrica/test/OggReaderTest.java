/*
 * Runs OggReader.main on a temporary folder with System.out captured and compares what it printed.
 * A folder holding an ogg file and a text file must print one Sound line for the ogg file only; a
 * folder without ogg files must print nothing.
 */
package fabrica.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OggReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String run(File dir) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Printing goes to a UTF-8 buffer with autoflush, read back in the same encoding.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			OggReader.main(new String[] { dir.getPath() });
		} finally {
			// Restored in finally so a failing run does not leave output redirected for later
			// tests.
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void printsTheSoundLineWithItsLengthForEachOggFile() throws Exception {
		// tone.ogg: half a second of stereo at 44100 Hz
		try (InputStream in = getClass().getResourceAsStream("tone.ogg")) {
			Files.copy(in, new File(folder.getRoot(), "tone.ogg").toPath());
		}
		// A non-ogg file checks that only ogg files produce a line.
		new File(folder.getRoot(), "notes.txt").createNewFile();
		// The line ends with the platform separator, so the test holds on any system.
		assertEquals("<Sound id=\"tone\" src=\"Sounds/tone.ogg\" length=\"50\"/>" + System.lineSeparator(), run(folder.getRoot()));
	}

	@Test
	public void printsNothingForAFolderWithoutOggFiles() throws Exception {
		assertEquals("", run(folder.newFolder("empty")));
	}
}
