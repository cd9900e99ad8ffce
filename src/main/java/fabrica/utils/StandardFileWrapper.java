package fabrica.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
		// A name with no parent segment has the working folder "." as its parent.
		return new StandardFileWrapper(file.getParent() != null ? file.getParent() : ".");
	}
	
	@Override
	public String toString() {
		return file.toString();
	}

	@Override
	public void replace(FileWrapper destFile) {
		if (destFile.exists())
			destFile.delete();
		// Moves the file (copying it across file systems), so this wrapper then points at a missing
		// path. A failed move throws, and this file still holds the content.
		try {
			Files.move(file.toPath(), new File(destFile.filename).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void delete() {
		file.delete();		
	}

	
}
