package blueprint.math;

/**
 * A point or direction in 3D space.
 */
public class Vector3 {

    public static final Vector3 UNIT_X = new Vector3(1, 0, 0);
    public static final Vector3 UNIT_Y = new Vector3(0, 1, 0);
    public static final Vector3 ZERO = new Vector3(0, 0, 0);

    public float x, y, z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Vector3 source) {
        this(source.x, source.y, source.z);
    }

    /** a - b, written into dest, or into a new vector when dest is null. */
    public static Vector3 subtract(Vector3 a, Vector3 b, Vector3 dest) {
        if (dest == null)
            dest = new Vector3(0, 0, 0);
        dest.x = a.x - b.x;
        dest.y = a.y - b.y;
        dest.z = a.z - b.z;
        return dest;
    }

    /** The point at t on the way from a (t = 0) to b (t = 1). */
    public static Vector3 lerp(Vector3 a, Vector3 b, float t) {
        return new Vector3(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
    }

    public float distanceSquaredTo(Vector3 other) {
        float dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float distanceTo(Vector3 other) {
        return (float) Math.sqrt(distanceSquaredTo(other));
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
