package blueprint.render2;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;

import blueprint.math.Vector3;
import blueprint.render2.items.NormalRenderItem;
import blueprint.render2.items.RenderItem;

import java.nio.FloatBuffer;
import java.util.List;

import org.lwjgl.BufferUtils;

/**
 * Edges are nasty - they cannot be taken directly from the mesh and need to
 * be pre-computed. They can use the same vertex shader, so we generate 2 vertices
 * for each edge.
 * <p>
 * The edges are drawn as {@code GL_LINES}.
 */
public class EdgeMesh {

    /** Vertex array and attribute containers. */
    int vertexArray, positionBuffer, startBuffer, endBuffer,
            tangentBuffer, controlBuffer;

    /** How many vertices in the buffers. */
    int vertexCount;

    /** Uploads the edges and builds a mesh to be drawn. */
    public void load(List<RenderItem> items) {
        // Total vertices
        vertexCount = items.size() * 2;
        // Convert edges into buffered lines.
        float[] positions = new float[items.size() * 2 * 3],
                starts = new float[items.size() * 2 * 3],
                ends = new float[items.size() * 2 * 3],
                tangents = new float[items.size() * 2 * 3],
                controls = new float[items.size() * 2 * 3];
        // Each counter advances 3 per vertex. With 4 items that gives vertexCount 8 and 24 floats
        // per array.
        int p = 0, t = 0, c = 0, s = 0, e = 0;
        for (RenderItem item : items) {
            // Items that are not NormalRenderItem get zero tangent and control. Both vertices of a
            // line carry identical values for every attribute except position.
            Vector3 start = item.start, end = item.end,
                    tangent = item instanceof NormalRenderItem ?
                            ((NormalRenderItem)item).tangent : Vector3.ZERO,
                    control = item instanceof NormalRenderItem ?
                            ((NormalRenderItem)item).control : Vector3.ZERO;
            // First endpoint
            positions[p++] = start.x;
            positions[p++] = start.y;
            positions[p++] = start.z;
            starts[s++] = start.x;
            starts[s++] = start.y;
            starts[s++] = start.z;
            ends[e++] = end.x;
            ends[e++] = end.y;
            ends[e++] = end.z;
            tangents[t++] = tangent.x;
            tangents[t++] = tangent.y;
            tangents[t++] = tangent.z;
            controls[c++] = control.x;
            controls[c++] = control.y;
            controls[c++] = control.z;
            // Second endpoint
            positions[p++] = end.x;
            positions[p++] = end.y;
            positions[p++] = end.z;
            starts[s++] = start.x;
            starts[s++] = start.y;
            starts[s++] = start.z;
            ends[e++] = end.x;
            ends[e++] = end.y;
            ends[e++] = end.z;
            tangents[t++] = tangent.x;
            tangents[t++] = tangent.y;
            tangents[t++] = tangent.z;
            controls[c++] = control.x;
            controls[c++] = control.y;
            controls[c++] = control.z;
        }
        // Create a vertex array that accepts our lines
        vertexArray = glGenVertexArrays();
        // Bind it as current
        glBindVertexArray(vertexArray);
        // Organize positions in attributes of 3 floats
        positionBuffer = createAttribute(positions, IndexedMesh.LOCATION_POSITION);
        // Locations 2 to 5 are bound to inpnt1, inpnt2, inctrl1 and inctrl2 in initShaders. The
        // normal location (1) is never enabled in this vertex array.
        startBuffer = createAttribute(starts, IndexedMesh.LOCATION_POINT1);
        endBuffer = createAttribute(ends, IndexedMesh.LOCATION_POINT2);
        tangentBuffer = createAttribute(tangents, IndexedMesh.LOCATION_CONTROL1);
        controlBuffer = createAttribute(controls, IndexedMesh.LOCATION_CONTROL2);
        glBindVertexArray(0);
    }

    /**
     * Must be called with the target vertex array bound, because the pointer and enable state are
     * recorded in it. Leaves the new buffer bound to GL_ARRAY_BUFFER.
     */
    private static int createAttribute(float[] values, int index) {
        // Create a buffer with Vec3 data
        FloatBuffer data = BufferUtils.createFloatBuffer(values.length);
        // flip sets the limit to values.length, so glBufferData uploads exactly these floats.
        data.put(values).flip();
        // Create a buffer and send the data
        int buffer = glGenBuffers();
        glBindBuffer(GL_ARRAY_BUFFER, buffer);
        glBufferData(GL_ARRAY_BUFFER, data, GL_STATIC_DRAW);
        // Tell OpenGL the buffer contains 3 float points
        glVertexAttribPointer(index, 3, GL_FLOAT, false, 0, 0);
        // Enable the input and vertex array to use VBOs
        glEnableVertexAttribArray(index);
        return buffer;
    }

    /**
     * Draw the edge mesh. Lines will have a certain width depending on
     * the GL line width.
     */
    public void draw() {
        glBindVertexArray(vertexArray);
        // Draws vertexCount / 2 lines. An empty item list draws nothing.
        glDrawArrays(GL_LINES, 0, vertexCount);
        glBindVertexArray(0);
    }

    /** Deletes the vertex array and the attribute buffers of the edge mesh. */
    public void dispose() {
        // Unbinds the array before deleting it, so no deleted name is left bound.
        glBindVertexArray(0);
        glDeleteVertexArrays(vertexArray);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glDeleteBuffers(positionBuffer);
        glDeleteBuffers(startBuffer);
        glDeleteBuffers(endBuffer);
        glDeleteBuffers(tangentBuffer);
        glDeleteBuffers(controlBuffer);
    }

}
