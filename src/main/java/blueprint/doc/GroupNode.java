/*
 * A node in the tree of part groups, holding its own part ids and its child nodes, with recursive
 * helpers that count nodes, gather ids and test for emptiness.
 */
package blueprint.doc;

import blueprint.BlueprintUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class GroupNode
{
  public int[] partIds = new int[ 0 ];
  public List children = new ArrayList();

  @Override
  public String toString()
  {
    String cstr = (String) children.stream().map( c -> c.toString() ).collect( Collectors.joining( ",\n " ) );
    return Arrays.toString( partIds ) + "{" + cstr + "}";
  }

  public int countGroups()
  {
    // Counts this node as well, so a root with two leaf children gives 3.
    return 1 + children.stream().mapToInt( c -> ( (GroupNode) c ).countGroups() ).sum();
  }

  public int[] getAllPartIds()
  {
    // Gathers the ids of the whole subtree, because each child runs its own getAllPartIds.
    int[][] childIds = (int[][]) children.stream().map( c -> ( (GroupNode) c ).getAllPartIds() ).toArray( size -> new int[ size ][] );
    return BlueprintUtils.concatIntArrays( partIds, childIds );
  }

  public boolean isEmpty()
  {
    // A node is empty when it has no ids and no non-empty descendant, so a chain of groups without
    // any ids is empty.
    if( partIds.length == 0 )
      if( children.stream().filter( c -> !( (GroupNode) c ).isEmpty() ).count() == 0 )
        return true;
    return false;
  }
}
