package blueprint.io;

import blueprint.doc.Model;
import blueprint.io.parse.lxf.error.LxfParseException;

import java.nio.file.Path;

import org.a.i;

/**
 * Builds a document model either from a file path or from a JSON object.
 */
public interface Settings
{
  public Model load( Path path ) throws LxfParseException;

  public Model load( i json );
}
