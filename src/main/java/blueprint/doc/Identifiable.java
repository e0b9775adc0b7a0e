/*
 * Name, string id and parent that a Renderable identifies itself by.
 */
package blueprint.doc;

public interface Identifiable
{
  public String getName();

  public String getId();

  public Identifiable getParent();
}
