package blueprint.render2.items;

import blueprint.math.Vector3;

/**
 * An edge to draw as a line, from start to end.
 */
public class RenderItem {

    public final Vector3 start, end;

    public RenderItem(Vector3 start, Vector3 end) {
        this.start = start;
        this.end = end;
    }
}
