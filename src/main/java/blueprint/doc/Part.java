/*
 * A placed part, made of a renderable and a transform within a step. Its identifier, colour
 * sections, image and description all come from the renderable, and it has no children in the
 * tree.
 */
package blueprint.doc;

import blueprint.math.Transform2;

import java.util.Collections;
import java.util.List;

import javafx.scene.image.Image;

import org.json.JSONObject;

public interface Part extends TreeNode
{
  @Override
  public int getId();

  public Renderable getRenderable();

  public Transform2 getTransform();

  public void copyFrom( Part part );

  public Step getStep();

  public default Identifiable getIdentifier()
  {
    return getRenderable().getIdentifier();
  }

  public default RenderSection[] getSections()
  {
    return getRenderable().getSections();
  }

  @Override
  public default Image renderImage( List list, float zoom )
  {
    return getRenderable().renderImage( zoom );
  }

  @Override
  public default List getChildren()
  {
    return Collections.emptyList();
  }

  @Override
  public default String getDescription()
  {
    return "Part " + getId() + " " + getRenderable().describe();
  }

  public JSONObject toJson();
}
