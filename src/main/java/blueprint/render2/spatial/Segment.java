package blueprint.render2.spatial;

import blueprint.math.Vector3;

/**
 * A line between two points. Equal segments have the same two end points, in either order.
 */
public class Segment {

    public final Vector3 start, end;

    public Segment(Vector3 start, Vector3 end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Segment))
            return false;
        Segment other = (Segment) obj;
        return same(start, other.start) && same(end, other.end) || same(start, other.end) && same(end, other.start);
    }

    private static boolean same(Vector3 a, Vector3 b) {
        return a.x == b.x && a.y == b.y && a.z == b.z;
    }

    @Override
    public int hashCode() {
        return hash(start) + hash(end);
    }

    /** Adding 0 turns -0 into 0, which equals() counts as the same coordinate. */
    private static int hash(Vector3 v) {
        return Float.hashCode(v.x + 0f) * 961 + Float.hashCode(v.y + 0f) * 31 + Float.hashCode(v.z + 0f);
    }
}
