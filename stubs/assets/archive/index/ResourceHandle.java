// Stand-in: a small working replacement for the design program's parts-database entry handle
// (assets.archive.index.ResourceHandle), which can't be had. Names one entry of the zip archive
// that ResourceLoader opened.
package assets.archive.index;

import java.util.zip.ZipEntry;

public class ResourceHandle {

	final ZipEntry entry;

	ResourceHandle(ZipEntry entry) {
		this.entry = entry;
	}
}
