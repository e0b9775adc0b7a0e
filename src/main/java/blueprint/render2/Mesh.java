package blueprint.render2;

import blueprint.math.BoundingBox;
import blueprint.math.Vector3;

import java.util.Arrays;

/**
 * Triangle mesh data: three floats per vertex for positions and normals, two for texture
 * coordinates when there are any (null otherwise), three indices per triangle.
 */
public class Mesh {

    public final float[] positions;
    public final float[] normals;
    public final float[] texCoords;
    public final int[] indices;
    public final int vertexCount;

    public Mesh(float[] positions, float[] normals, int[] indices) {
        this(positions, normals, null, indices);
    }

    public Mesh(float[] positions, float[] normals, float[] texCoords, int[] indices) {
        this.positions = positions;
        this.normals = normals;
        this.texCoords = texCoords;
        this.indices = indices;
        this.vertexCount = positions.length / 3;
    }

    /** A new mesh holding this one's triangles, then other's; texture coordinates only if both have them. */
    public Mesh merge(Mesh other) {
        int[] mergedIndices = Arrays.copyOf(indices, indices.length + other.indices.length);
        for (int i = 0; i < other.indices.length; i++)
            mergedIndices[indices.length + i] = other.indices[i] + vertexCount;
        return new Mesh(concat(positions, other.positions), concat(normals, other.normals),
                texCoords == null || other.texCoords == null ? null : concat(texCoords, other.texCoords), mergedIndices);
    }

    private static float[] concat(float[] a, float[] b) {
        float[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public BoundingBox getBounds() {
        BoundingBox bounds = new BoundingBox();
        for (int i = 0; i < vertexCount; i++)
            bounds.add(new Vector3(positions[i * 3], positions[i * 3 + 1], positions[i * 3 + 2]));
        return bounds;
    }
}
