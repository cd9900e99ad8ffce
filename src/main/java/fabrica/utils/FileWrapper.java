/*
 * Abstract file handle that keeps its filename and leaves existence checks, streams, directory
 * creation, replacement, deletion and parent lookup to subclasses.
 */
package fabrica.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileWrapper {
	public final String filename;

	public FileWrapper(String filename) {
		this.filename = filename;
	}

	abstract public boolean exists();
	abstract public InputStream getInputStream() throws IOException;
	abstract public OutputStream getOutputStream() throws IOException;
	abstract public boolean mkdirs() throws IOException;
	abstract public void replace(FileWrapper destFile);
	abstract public void delete();
	abstract public FileWrapper getParent() throws IOException;

}
