/*
 * A step of a model, holding the parts it adds, the submodels built in it, and its own transform
 * relative to the model. Its tree children are its parts followed by its submodels. The defaults
 * find neighbours in the owning model's step list, count parts by renderable, gather parts through
 * nested submodels and write JSON.
 */
package blueprint.doc;

import blueprint.math.Transform2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.scene.image.Image;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Step extends TreeNode
{
  public List getParts();

  public List getSubmodels();

  @Override
  public Image renderImage( List list, float zoom );

  public Model getModel();

  public Model addSubmodel();

  public Model addSubmodelAt( int id );

  public boolean move( boolean up );

  public void removeSubmodel( Model model );

  public Transform2 getTransform();

  public void setTransform( Transform2 transform );

  /**
   * Highlights this step's parts and every part inside its submodels, at any depth.
   */
  public default Image renderImage( float zoom )
  {
    List highlightedParts = new ArrayList( getParts() );
    for( Iterator i = getSubmodels().iterator(); i.hasNext(); )
      highlightedParts.addAll( ( (Model) i.next() ).getAllParts() );

    return renderImage( highlightedParts, zoom );
  }

  public default Step getNext()
  {
    List childSteps = getModel().getSteps();
    // Finds the neighbours with indexOf, which uses equals, so this step must be in its model's
    // list; the last step has no next step and gets null.
    int stepIndex = childSteps.indexOf( this );

    if( stepIndex + 1 < childSteps.size() )
      return (Step) childSteps.get( stepIndex + 1 );

    return null;
  }

  public default Step getPrevious()
  {
    List childSteps = getModel().getSteps();
    int stepIndex = childSteps.indexOf( this );

    // The first step, at index 0, has no previous step and gets null.
    if( stepIndex > 0 )
      return (Step) childSteps.get( stepIndex - 1 );

    return null;
  }

  @Override
  public default List getChildren()
  {
    // Builds a new list on each call, with parts first and then submodels.
    List result = new ArrayList();
    result.addAll( getParts() );
    result.addAll( getSubmodels() );

    return result;
  }

  @Override
  public default String getDescription()
  {
    return "Step " + getId() + " (" + getParts().size() + " subpart, " + getSubmodels().size() + " submodels)";
  }

  public default void removeFromModel()
  {
    getModel().removeStep( this );
  }

  /**
   * Counts parts per renderable, relying on the renderable's equals and hashCode; for example,
   * three parts sharing one renderable plus one other part give counts of 3 and 1.
   */
  public default Map countPartTypes()
  {
    Map counts = new java.util.HashMap();
    for( Iterator i = getParts().iterator(); i.hasNext(); )
    {
      Part part = (Part) i.next();
      Integer count = (Integer) counts.get( part.getRenderable() );
      if( count == null )
        counts.put( part.getRenderable(), 1 );
      else
        counts.put( part.getRenderable(), count + 1 );
    }
    return counts;
  }

  /**
   * Unlike getParts, this also includes the parts of submodels, recursing through
   * Model.getAllParts.
   */
  public default List getAllParts()
  {
    List result = new ArrayList( getParts() );
    for( Iterator i = getSubmodels().iterator(); i.hasNext(); )
      result.addAll( ( (Model) i.next() ).getAllParts() );

    return result;
  }

  /**
   * Parts and submodels go into separate arrays that keep list order, and submodels recurse
   * through Model.toJson.
   */
  public default JSONObject toJson()
  {
    JSONObject json = new JSONObject();
    json.put( "id", getId() );
    json.put( "customTransform", getTransform().toArray() );

    JSONArray parts = new JSONArray();
    for( Iterator i = getParts().iterator(); i.hasNext(); )
      parts.put( ((Part)i.next()).toJson() );
    json.put( "parts", parts  );

    JSONArray submodels = new JSONArray();
    for( Iterator i = getSubmodels().iterator(); i.hasNext(); )
      submodels.put( ((Model)i.next()).toJson() );
    json.put( "submodels", submodels );

    return json;
  }
  
  /**
   * Combines the model's transform with this step's own; mul writes its result into the new
   * Transform2, so the model's object is not the one returned.
   */
  public default Transform2 getAbsoluteTransform()
  {
    Model model = getModel();
    Transform2 trans = new Transform2( model.getTransform() );
    Transform2.mul( trans, getTransform(), trans );

    return trans;
  }
}
