package blueprint.math;

/**
 * Four components: a colour (red, green, blue, alpha), or a point in homogeneous coordinates.
 */
public class Color4 {

    public float red, green, blue, alpha;

    public Color4(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /** The point with the given w. */
    public Color4(Vector3 point, float w) {
        this(point.x, point.y, point.z, w);
    }

    /** Multiplies every component, alpha included. */
    public Color4 scale(float factor) {
        red *= factor;
        green *= factor;
        blue *= factor;
        alpha *= factor;
        return this;
    }

    /** Copies the first three components into dest. */
    public Vector3 copyTo(Vector3 dest) {
        dest.x = red;
        dest.y = green;
        dest.z = blue;
        return dest;
    }
}
