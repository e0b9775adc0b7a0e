package common;

import java.util.List;

/**
 * Something that holds an ordered list of children.
 */
public interface ChildContainer {

    List getChildren();
}
