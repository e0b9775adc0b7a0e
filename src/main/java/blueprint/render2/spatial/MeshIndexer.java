package blueprint.render2.spatial;

import blueprint.math.Vector3;
import blueprint.render2.Mesh;
import blueprint.render2.items.RenderItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the edges of a mesh to draw as outlines: borders (an edge of one triangle only) and creases
 * (where the faces meeting at the edge turn by more than CREASE_ANGLE). Vertices at the same
 * position count as one, since meshes repeat them per face.
 */
public class MeshIndexer {

    /** Edges between faces that turn by less than this (in degrees) are not drawn. */
    public static final float CREASE_ANGLE = 20;

    public static List<RenderItem> index(Mesh mesh) {
        Map<Segment, List<Vector3>> faces = new LinkedHashMap<>();
        for (int t = 0; t + 2 < mesh.indices.length; t += 3) {
            Vector3 a = vertex(mesh, mesh.indices[t]), b = vertex(mesh, mesh.indices[t + 1]),
                    c = vertex(mesh, mesh.indices[t + 2]);
            Vector3 normal = normal(a, b, c);
            if (normal == null)
                continue;
            for (Segment edge : new Segment[] { new Segment(a, b), new Segment(b, c), new Segment(c, a) })
                faces.computeIfAbsent(edge, e -> new ArrayList<>()).add(normal);
        }
        double creaseCos = Math.cos(Math.toRadians(CREASE_ANGLE));
        List<RenderItem> edges = new ArrayList<>();
        for (Map.Entry<Segment, List<Vector3>> entry : faces.entrySet()) {
            List<Vector3> normals = entry.getValue();
            boolean crease = normals.size() != 2 || dot(normals.get(0), normals.get(1)) < creaseCos;
            if (crease)
                edges.add(new RenderItem(entry.getKey().start, entry.getKey().end));
        }
        return edges;
    }

    private static Vector3 vertex(Mesh mesh, int index) {
        return new Vector3(mesh.positions[index * 3], mesh.positions[index * 3 + 1], mesh.positions[index * 3 + 2]);
    }

    /** The unit normal of the triangle, or null when it has no area. */
    private static Vector3 normal(Vector3 a, Vector3 b, Vector3 c) {
        Vector3 u = Vector3.subtract(b, a, null), v = Vector3.subtract(c, a, null);
        Vector3 n = new Vector3(u.y * v.z - u.z * v.y, u.z * v.x - u.x * v.z, u.x * v.y - u.y * v.x);
        float length = n.distanceTo(Vector3.ZERO);
        if (length == 0)
            return null;
        return new Vector3(n.x / length, n.y / length, n.z / length);
    }

    private static float dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}
