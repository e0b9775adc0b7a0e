package blueprint.loader.lxf.reader.error;

/**
 * A model file that could not be read.
 */
public class LxfParseException extends Exception
{
  public LxfParseException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
