package blueprint.io;

import blueprint.BlueprintUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The program's settings, kept as key=value text in the file that BlueprintUtils.getConfigFile()
 * names. The file is read on first use; a missing file means every key has its default.
 */
public class Settings
{
  private static Properties values;

  private static Properties values()
  {
    if( values == null )
    {
      values = new Properties();
      if( BlueprintUtils.getConfigFile().exists() )
        try( Reader in = Files.newBufferedReader( BlueprintUtils.getConfigFile().toPath() ) )
        {
          values.load( in );
        }
        catch( IOException e )
        {
          throw new UncheckedIOException( e );
        }
    }
    return values;
  }

  public static String get( String key, String defaultValue )
  {
    return values().getProperty( key, defaultValue );
  }

  public static int getInt( String key, int defaultValue )
  {
    String value = get( key, null );
    return value == null ? defaultValue : Integer.parseInt( value.trim() );
  }

  public static void set( String key, String value )
  {
    values().setProperty( key, value );
  }

  public static void save()
  {
    try( Writer out = Files.newBufferedWriter( BlueprintUtils.getConfigFile().toPath() ) )
    {
      values().store( out, null );
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }
}
