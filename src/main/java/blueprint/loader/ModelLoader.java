/*
 * Declares the two ways to build a Model: from a file path, which can throw LxfParseException, or
 * from JSON.
 */
package blueprint.loader;

import blueprint.doc.Model;
import blueprint.loader.lxf.reader.error.LxfParseException;

import java.nio.file.Path;

import org.json.JSONObject;

public interface ModelLoader
{
  public Model load( Path path ) throws LxfParseException;

  public Model load( JSONObject json );
}
