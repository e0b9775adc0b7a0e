/*
 * Common base of the document tree, shared by models, steps and parts. Each node has an int id, an
 * image, children and a parent, and the defaults search, collect and print the subtree depth
 * first.
 */
package blueprint.doc;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javafx.scene.image.Image;

public interface TreeNode
{
  public int getId();

  public Image renderImage( List highlightedParts, float zoom );

  public List getChildren();

  public TreeNode getParent();

  public String getDescription();

  /**
   * Searches in pre-order, this node first and then each child's subtree in order; the first match
   * wins, and null means no node in the subtree has the id.
   */
  public default TreeNode findNode( int id )
  {
    if( getId() == id )
      return this;

    for( Iterator i = getChildren().iterator(); i.hasNext(); )
    {
      TreeNode node = ( (TreeNode) i.next() ).findNode( id );
      if( node != null )
        return node;
    }
    return null;
  }

  public default Collection collectNodes( Collection nodeIds )
  {
    // Copying the ids into a set leaves the caller's collection untouched and makes duplicate ids
    // count once.
    HashSet remainingIds = new HashSet( nodeIds );
    LinkedList result = new LinkedList();

    collectNodes( result, remainingIds );
    return result;
  }

  public default void collectNodes( Collection collected, Set remainingIds )
  {
    if( remainingIds.remove( getId() ) )
      collected.add( this );

    for( Iterator i = getChildren().iterator(); i.hasNext(); )
    {
      // Stops before the next child once every id is found; for example, asking for {3, 7} skips
      // the rest of the tree after both are collected.
      if( remainingIds.size() == 0 )
        return;

      TreeNode node = (TreeNode) i.next();
      node.collectNodes( collected, remainingIds );
    }
  }

  public default void printTree( String indent )
  {
    System.out.println( indent + getDescription() );
    for( Iterator i = getChildren().iterator(); i.hasNext(); )
      ((TreeNode) i.next()).printTree( indent + "\t" );
  }
}
