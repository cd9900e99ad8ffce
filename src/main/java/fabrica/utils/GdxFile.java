/*
 * Implements FileWrapper on a libGDX FileHandle, passing existence checks, streams, deletion and
 * parent lookup straight to it.
 */
package fabrica.utils;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GdxFile extends FileWrapper {
	private final FileHandle file;

	public GdxFile(FileHandle parent, String filename) {
		super(filename);
		this.file = parent.child(filename);
	}
	
	public GdxFile(FileHandle fileHandle) {
		super(fileHandle.name());
		this.file = fileHandle;
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return file.read();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// false makes the stream overwrite the file instead of appending.
		return file.write(false);
	}

	@Override
	public boolean mkdirs() throws IOException {
		return false;
	}

	@Override
	public void replace(FileWrapper destFile) {
		// Copies rather than moves, so this file remains afterwards; destFile must be a GdxFile,
		// or the cast throws ClassCastException.
		if (destFile.exists())
			destFile.delete();
		file.copyTo(((GdxFile)destFile).file);
	}

	@Override
	public void delete() {
		file.delete();
	}

	@Override
	public FileWrapper getParent() throws IOException {
		return new GdxFile(file.parent());
	}
	
}
