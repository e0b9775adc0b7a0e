/*
 * Something that can be drawn: it has an identifier, colour sections, an image at a given zoom and
 * a fallback renderable.
 */
package blueprint.doc;

import java.util.Arrays;
import java.util.stream.Collectors;

import javafx.scene.image.Image;

public interface Renderable
{
  public Identifiable getIdentifier();

  public RenderSection[] getSections();

  public Image renderImage( float zoom );

  public Renderable getFallback();

  public default String describe()
  {
    // Builds text such as "Beam (12) Red, Blue": the name, the id in brackets, then the section
    // names joined by ", ".
    return getIdentifier().getName() + " (" + getIdentifier().getId() + ") " + Arrays.stream( getSections() ).map( s -> s.getName() ).collect( Collectors.joining( ", " ) );
  }
}
