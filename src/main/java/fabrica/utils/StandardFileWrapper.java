package fabrica.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StandardFileWrapper extends FileWrapper {
	
	private final File file;
	
	public StandardFileWrapper(String filename) {
		super(filename);
		file = new File(filename);
	}
	
	public StandardFileWrapper(FileWrapper parent, String child) {
		// Joins the paths with "/" onto the parent's filename.
		this(parent.filename + "/" + child);
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Truncates an existing file.
		return new FileOutputStream(file);
	}

	@Override
	public boolean mkdirs() throws IOException {
		return file.mkdirs();
	}
	
	@Override
	public FileWrapper getParent() throws IOException {
		// A name with no parent segment makes getParent return null, and new File(null) then
		// throws NullPointerException.
		return new StandardFileWrapper(file.getParent());
	}
	
	@Override
	public String toString() {
		return file.toString();
	}

	@Override
	public void replace(FileWrapper destFile) {
		if (destFile.exists())
			destFile.delete();
		// Moves the file, so this wrapper then points at a missing path. The boolean result of
		// renameTo is ignored.
		file.renameTo(new File(destFile.filename));
	}

	@Override
	public void delete() {
		file.delete();		
	}

	
}
