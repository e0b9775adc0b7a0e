package blueprint.math;

/**
 * Projection matrices.
 */
public class Projections {

    /**
     * Writes an orthographic projection into dest in OpenGL's column-major order, that is, as the
     * transpose of this package's row-major convention; callers transpose() the result. The box
     * from (left, bottom, -near) to (right, top, -far) maps onto -1..1 on every axis.
     */
    public static Transform2 orthographic(Transform2 dest, float left, float right, float bottom,
            float top, float near, float far) {
        dest.setIdentity();
        dest.m00 = 2 / (right - left);
        dest.m11 = 2 / (top - bottom);
        dest.m22 = -2 / (far - near);
        dest.m30 = -(right + left) / (right - left);
        dest.m31 = -(top + bottom) / (top - bottom);
        dest.m32 = -(far + near) / (far - near);
        return dest;
    }
}
