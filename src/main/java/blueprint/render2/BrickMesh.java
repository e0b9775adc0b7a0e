package blueprint.render2;

import static org.lwjgl.opengl.GL11.*;

import blueprint.brick.Brick;
import blueprint.math.BoundingBox;

/**
 * Mesh created from a brick solid.
 */
public class BrickMesh {

    /** Geometry content. */
    public IndexedMesh mesh;

    /** Bounding box of the mesh. */
    public BoundingBox bounds;

    private Brick brick;

    private EdgeMesh outline;

    /**
     * Mesh, bounds and outline are all taken from the brick. Nothing is created or uploaded here.
     */
    private BrickMesh(Brick brick) {
        this.mesh = brick.geometry;
        this.bounds = brick.bounds;
        this.brick = brick;
        this.outline = brick.outline;
    }

    /** Returns a cached mesh created from a brick,
     * creating it if necessary.
     * <p>
     * It should be cleared using {@link #clearCache()}.
     */
    public static BrickMesh get(Brick brick) {
        // The brick's payload slot holds the cached wrapper. Anything else stored there makes this
        // cast throw.
        BrickMesh result = (BrickMesh)brick.payload;
        if (result == null) {
            result = create(brick);
            brick.payload = result;
        }
        return result;
    }

    /** Create a mesh from a brick. */
    public static BrickMesh create(Brick brick) {
       System.out.println(brick.getName());
       return new BrickMesh(brick);
    }

    /** Removes the associated mesh from a brick
     * and releases the OpenGL resources of the mesh. */
    public void clearCache() {
        brick.payload = null;
        mesh.dispose();
    }

    /** Draw the mesh. */
    public void draw() {
        // Enable polygon offset
        glEnable(GL_POLYGON_OFFSET_FILL);
        // Pushes filled faces slightly back in depth, so outline lines drawn at the same depth
        // still pass the depth test.
        glPolygonOffset(1.2f, 1.2f);
        // Draw the mesh
        mesh.draw();
        // Disable polygon offset
        glDisable(GL_POLYGON_OFFSET_FILL);
    }

    /** Draw the outline. */
    public void drawOutline() {
        outline.draw();
    }

}
