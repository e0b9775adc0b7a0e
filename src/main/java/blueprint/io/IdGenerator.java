package blueprint.io;

/**
 * The one id space of model nodes, pages and page items. next() never returns an id that was
 * reserved or handed out before.
 */
public class IdGenerator
{
  private static int nextId = 1;

  public static synchronized int next()
  {
    return nextId++;
  }

  public static synchronized void reserve( int id )
  {
    if( id >= nextId )
      nextId = id + 1;
  }

  /**
   * Takes an id read from a file: it is reserved, so that later ids differ from it.
   */
  public static int fromId( long id )
  {
    reserve( (int) id );
    return (int) id;
  }
}
