/*
 * Carries what LxfLoader reads from a file: the parts in file order and the root of the group
 * tree.
 */
package blueprint.io.ldd;

import blueprint.doc.GroupNode;

import java.util.List;

public class LxfContents
{
  public List parts;

  public GroupNode groups;

  public LxfContents( List parts, GroupNode groups )
  {
    this.parts = parts;
    this.groups = groups;
  }
}
