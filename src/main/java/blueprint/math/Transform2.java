package blueprint.math;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.FloatBuffer;

/**
 * A 4x4 matrix, row-major, acting on column vectors: the translation is the last column (tx, ty,
 * tz), and mul(a, b, dest) gives a * b, which applies b first. A new transform is the identity.
 */
public class Transform2 {

    public float m00, m01, m02, tx;
    public float m10, m11, m12, ty;
    public float m20, m21, m22, tz;
    public float m30, m31, m32, m33;

    public Transform2() {
        setIdentity();
    }

    public Transform2(Transform2 source) {
        set(source);
    }

    public Transform2 setIdentity() {
        return fromArray(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 });
    }

    public Transform2 set(Transform2 source) {
        return fromArray(source.toArray());
    }

    /** Reads 16 floats, row by row, from the buffer's position. */
    public Transform2 load(FloatBuffer buffer) {
        float[] values = new float[16];
        buffer.get(values);
        return fromArray(values);
    }

    /** The 16 values row by row; load reads them back. */
    public float[] toArray() {
        return new float[] { m00, m01, m02, tx, m10, m11, m12, ty, m20, m21, m22, tz, m30, m31, m32, m33 };
    }

    private Transform2 fromArray(float[] v) {
        m00 = v[0]; m01 = v[1]; m02 = v[2]; tx = v[3];
        m10 = v[4]; m11 = v[5]; m12 = v[6]; ty = v[7];
        m20 = v[8]; m21 = v[9]; m22 = v[10]; tz = v[11];
        m30 = v[12]; m31 = v[13]; m32 = v[14]; m33 = v[15];
        return this;
    }

    /** left * right into dest (a new transform when dest is null); dest may be either argument. */
    public static Transform2 mul(Transform2 left, Transform2 right, Transform2 dest) {
        float[] a = left.toArray(), b = right.toArray(), r = new float[16];
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 4; col++)
                for (int k = 0; k < 4; k++)
                    r[row * 4 + col] += a[row * 4 + k] * b[k * 4 + col];
        return (dest == null ? new Transform2() : dest).fromArray(r);
    }

    /** Turns this by angle (radians, counter-clockwise) about axis, applied before this transform. */
    public Transform2 rotate(float angle, Vector3 axis) {
        float length = (float) Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        float x = axis.x / length, y = axis.y / length, z = axis.z / length;
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1 - c;
        Transform2 rotation = new Transform2().fromArray(new float[] {
                t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
                t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
                0, 0, 0, 1 });
        return mul(this, rotation, this);
    }

    /** Moves by offset, applied before this transform. */
    public Transform2 translate(Vector3 offset) {
        Transform2 translation = new Transform2();
        translation.tx = offset.x;
        translation.ty = offset.y;
        translation.tz = offset.z;
        return mul(this, translation, this);
    }

    /** src moved by offset in x and y, into dest (a new transform when dest is null). */
    public static Transform2 translate2D(Vector2 offset, Transform2 src, Transform2 dest) {
        return (dest == null ? new Transform2() : dest).set(src).translate(new Vector3(offset.x, offset.y, 0));
    }

    public Transform2 transpose() {
        float[] v = toArray(), r = new float[16];
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 4; col++)
                r[col * 4 + row] = v[row * 4 + col];
        return fromArray(r);
    }

    /** The inverse of src into dest (a new transform when dest is null), by Gauss-Jordan elimination. */
    public static Transform2 invert(Transform2 src, Transform2 dest) {
        float[] a = src.toArray(), r = new Transform2().toArray();
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++)
                if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col]))
                    pivot = row;
            swapRows(a, col, pivot);
            swapRows(r, col, pivot);
            float p = a[col * 4 + col];
            for (int k = 0; k < 4; k++) {
                a[col * 4 + k] /= p;
                r[col * 4 + k] /= p;
            }
            for (int row = 0; row < 4; row++) {
                float f = a[row * 4 + col];
                if (row == col || f == 0)
                    continue;
                for (int k = 0; k < 4; k++) {
                    a[row * 4 + k] -= f * a[col * 4 + k];
                    r[row * 4 + k] -= f * r[col * 4 + k];
                }
            }
        }
        return (dest == null ? new Transform2() : dest).fromArray(r);
    }

    private static void swapRows(float[] m, int i, int j) {
        for (int k = 0; k < 4; k++) {
            float t = m[i * 4 + k];
            m[i * 4 + k] = m[j * 4 + k];
            m[j * 4 + k] = t;
        }
    }

    /** The point p transformed (translation included) into dest (a new vector when null); dest may be p. */
    public static Vector3 transformPoint(Transform2 m, Vector3 p, Vector3 dest) {
        float x = m.m00 * p.x + m.m01 * p.y + m.m02 * p.z + m.tx;
        float y = m.m10 * p.x + m.m11 * p.y + m.m12 * p.z + m.ty;
        float z = m.m20 * p.x + m.m21 * p.y + m.m22 * p.z + m.tz;
        if (dest == null)
            return new Vector3(x, y, z);
        dest.x = x;
        dest.y = y;
        dest.z = z;
        return dest;
    }

    /** Transforms the point in place. */
    public Vector3 transformPoint(Vector3 p) {
        return transformPoint(this, p, p);
    }

    /** m * v into dest (a new vector when null). */
    public static Color4 transform(Transform2 m, Color4 v, Color4 dest) {
        float x = m.m00 * v.red + m.m01 * v.green + m.m02 * v.blue + m.tx * v.alpha;
        float y = m.m10 * v.red + m.m11 * v.green + m.m12 * v.blue + m.ty * v.alpha;
        float z = m.m20 * v.red + m.m21 * v.green + m.m22 * v.blue + m.tz * v.alpha;
        float w = m.m30 * v.red + m.m31 * v.green + m.m32 * v.blue + m.m33 * v.alpha;
        if (dest == null)
            return new Color4(x, y, z, w);
        dest.red = x;
        dest.green = y;
        dest.blue = z;
        dest.alpha = w;
        return dest;
    }

    public float getY() {
        return ty;
    }

    /** The 16 values row by row. */
    public void write(DataOutput out) throws IOException {
        for (float value : toArray())
            out.writeFloat(value);
    }

    /** True for the identity. */
    public boolean isDefault() {
        return java.util.Arrays.equals(toArray(), new Transform2().toArray());
    }
}
