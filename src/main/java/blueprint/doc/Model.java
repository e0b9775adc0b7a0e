/*
 * A model in the document tree: an ordered list of steps plus a transform and a callout flag. Its
 * tree children are its steps, and its defaults gather parts, render through the last step, and
 * write JSON by recursing into each step.
 */
package blueprint.doc;

import blueprint.math.Transform2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Model extends TreeNode
{
  public List getSteps();

  public int getDepth();

  public Step addStepAfter( Step relativeToStep );

  public Step addStepAfter( Step relativeToStep, int stepId );

  public void removeStep( Step step );

  public Renderable createRenderable( String name, int ... colors );

  public boolean isCallout();

  public void setCallout( boolean callout );

  public Transform2 getTransform();

  public void setTransform( Transform2 transform );

  public void insertStep( int index, Step step );

  @Override
  public default String getDescription()
  {
    return "Model " + getId();
  }

  /**
   * Collects the parts of every step in step order, including the parts inside each step's
   * submodels.
   */
  public default List getAllParts()
  {
    List result = new ArrayList();
    for( Iterator i = getSteps().iterator(); i.hasNext(); )
      result.addAll( ( (Step) i.next() ).getAllParts() );

    return result;
  }

  public default Iterator stepIterator()
  {
    return getSteps().iterator();
  }

  @Override
  public default Image renderImage( List list, float zoom )
  {
    if( getSteps().size() > 0 )
      return ( (Step) getSteps().get( getSteps().size() - 1 ) ).renderImage( list, zoom );

    // A model with no steps gets a blank 10 by 10 image; otherwise the last step's image is used.
    return new WritableImage( 10, 10 );
  }

  @Override
  public default List getChildren()
  {
    return getSteps();
  }

  public default Part getPart( int id )
  {
    return (Part) findNode( id );
  }

  /**
   * Writes the id, the transform as an array, the callout flag and the steps in order; because
   * each step writes its own submodels, nested models stay nested in the JSON.
   */
  public default JSONObject toJson()
  {
    JSONObject json = new JSONObject();
    json.put( "id", getId() );
    json.put( "customTransform", getTransform().toArray() );
    json.put( "isCallout", isCallout() );
    JSONArray steps = new JSONArray();
    for( Iterator i = getSteps().iterator(); i.hasNext(); )
      steps.put(  ((Step)i.next()).toJson()  );
    json.put( "steps", steps );
    return json;
  }
}
