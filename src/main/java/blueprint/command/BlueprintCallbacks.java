/*
 * Gives commands access to the open design: the current Model, its step and submodel boxes, pages,
 * page settings and a JSON snapshot of the whole state. The default lookups search the current
 * model's tree by node id and cast what they find, so they return null when no node has the id and
 * throw ClassCastException when the node is of another kind.
 */
package blueprint.command;

import blueprint.PageSettings;
import blueprint.doc.Model;
import blueprint.doc.Part;
import blueprint.doc.Step;
import blueprint.model.Page;
import blueprint.ui.StepBox2;
import blueprint.ui.SubModelBox;

import java.util.Collection;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public interface BlueprintCallbacks
{
  public Model getModel();

  public StepBox2 getStepBox( Step step );

  public SubModelBox getSubModelBox( Model model );

  public JSONObject getState();

  public void setState( JSONObject state );

  public Page getPage( int index );

  public void refreshSteps();

  public void refreshPages();

  public default Collection findNodes( Collection nodeIds )
  {
    return getModel().collectNodes( nodeIds );
  }

  public default Part getPart( int id )
  {
    return (Part) getModel().findNode( id );
  }

  public default Step getStep( int id )
  {
    return (Step) getModel().findNode( id );
  }

  public default Model getModel( int id )
  {
    return (Model) getModel().findNode( id );
  }

  public Set getSelectedItems();

  public PageSettings getPageSettings();

  public void setPageSettings( PageSettings settings );

  public void reloadDesign();

  public void applyPages( JSONArray pages );

  public JSONArray buildPagesDocument();
}
