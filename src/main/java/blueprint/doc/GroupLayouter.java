/*
 * Turns a flat part list and a tree of groups into steps. Each group's parts become steps of a few
 * parts in the given model, and each non-empty child group gets a new step holding a new submodel
 * that is filled the same way. Parts in no group are placed in the top-level model.
 */
package blueprint.doc;

import blueprint.BlueprintUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class GroupLayouter
{
  private int groupSize;

  public void layout( Model model, List parts, GroupNode groups )
  {
    // Batch size per step: above 1000 parts a step holds 10 parts, otherwise 5.
    if( parts.size() > 1000 )
      groupSize = 10;
    else
      groupSize = 5;

    int[] partIds = groups.getAllPartIds();
    Arrays.sort( partIds );

    List missingPartIds = new ArrayList();
    Map partMap = new HashMap();

    for( Iterator i = parts.iterator(); i.hasNext(); )
    {
      Part part = (Part) i.next();
      partMap.put( part.getId(), part );

      if( Arrays.binarySearch( partIds, part.getId() ) < 0 )
        missingPartIds.add( part.getId() );
    }

    // The root must have no parts of its own, because its partIds are replaced below by the ids of
    // the ungrouped parts.
    if( groups.partIds.length != 0 )
      throw new RuntimeException( "Something's fishy.." );

    groups.partIds = BlueprintUtils.toIntArray( missingPartIds );
    layoutGroup( model, groups, partMap );
  }

  private void layoutGroup( Model model, GroupNode group, Map partMap )
  {
    layoutParts( model, IntStream.of( group.partIds ).mapToObj( id -> partMap.remove( id ) ).collect( Collectors.toList() ) );

    for( Iterator i = group.children.iterator(); i.hasNext();)
    {
      GroupNode childGroup = (GroupNode) i.next();
      if( !childGroup.isEmpty() )
        layoutGroup( model.addStepAfter( null ).addSubmodel(), childGroup, partMap );
    }
  }

  private void layoutParts( Model model, List parts )
  {
    // Parts are ordered by the Y of their transform, lowest first, and then cut into batches; for
    // example, 12 parts with groupSize 5 give steps of 5, 5 and 2.
    Collections.sort( parts, ( p1, p2 ) -> Double.compare( ((Part) p1).getTransform().getY(), ((Part) p2).getTransform().getY() ) );

    List partBatch = new LinkedList();
    for( Iterator i = parts.iterator(); i.hasNext();)
    {
      Part part = (Part) i.next();

      partBatch.add( part );
      if( partBatch.size() >= groupSize )
      {
        model.addStepAfter( null ).getParts().addAll( partBatch );
        partBatch.clear();
      }
    }

    if( partBatch.size() > 0 )
      model.addStepAfter( null ).getParts().addAll( partBatch );
  }
}
