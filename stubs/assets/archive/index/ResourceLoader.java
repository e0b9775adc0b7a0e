// Stand-in: a small working replacement for the design program's parts-database reader
// (assets.archive.index.ResourceLoader), which can't be had. Reads a zip archive holding the same
// paths ("/Materials.xml", "/Primitives/<id>.xml", "/Primitives/LOD0/<id>.g", ".g1", ...); the
// leading slash is the archive root.
package assets.archive.index;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceLoader {

	private final ZipFile zip;

	private ResourceLoader(ZipFile zip) {
		this.zip = zip;
	}

	/**
	 * A missing file, or one that cannot be read as a zip archive, throws FileNotFoundException.
	 */
	public static ResourceLoader open(File file) throws FileNotFoundException {
		if (!file.isFile())
			throw new FileNotFoundException(file.getPath());
		try {
			return new ResourceLoader(new ZipFile(file));
		} catch (IOException e) {
			FileNotFoundException fe = new FileNotFoundException(file.getPath() + ": " + e.getMessage());
			fe.initCause(e);
			throw fe;
		}
	}

	/**
	 * Returns null when the archive has no such entry.
	 */
	public ResourceHandle findResource(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		ZipEntry entry = zip.getEntry(name);
		return entry == null || entry.isDirectory() ? null : new ResourceHandle(entry);
	}

	public byte[] readBytes(ResourceHandle handle) {
		try (InputStream in = zip.getInputStream(handle.entry)) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
