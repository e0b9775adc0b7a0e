package blueprint.math;

/**
 * A point in 2D, such as a position in screen space.
 */
public class Vector2 {

    public float x, y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2 scale(float factor) {
        x *= factor;
        y *= factor;
        return this;
    }
}
