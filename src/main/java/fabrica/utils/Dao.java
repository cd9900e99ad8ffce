/*
 * Fills a caller-owned message from a file through a buffered DataMessageInputStream.
 */
package fabrica.utils;

import fabrica.network.Message;
import fabrica.network.io.DataMessageInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Reads a message from a file written by DataMessageOutputStream.
 */
public class Dao<T extends Message> {

	public void load(FileWrapper file, T message) throws IOException {
		// A missing file fails before any stream is opened.
		if (!file.exists()) throw new IOException("File not found: " + file.filename);
		DataMessageInputStream in = new DataMessageInputStream(new BufferedInputStream(file.getInputStream()));
		try {
			message.read(in);
		} finally {
			// Closed in finally, so a failing read does not leave the file open.
			in.close();
		}
	}

}
