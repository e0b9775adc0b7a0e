package blueprint.render2;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;

/**
 * Basic indexed mesh, no fancy storage.
 */
public class IndexedMesh {

    /** Attribute location definitions as expected by vert.vs. */
    public static final int LOCATION_POSITION = 0,
            LOCATION_NORMAL = 1,
            LOCATION_POINT1 = 2,
            LOCATION_POINT2 = 3,
            LOCATION_CONTROL1 = 4,
            LOCATION_CONTROL2 = 5;

    /** Vertex array and attribute containers. */
    int vertexArray, positionBuffer, normalBuffer, indexBuffer;

    /** How many indexes in the {@link #indexBuffer}. */
    int indexCount;

    /** Uploads the mesh to the GPU. */
    public void upload(Mesh mesh) {
        // Create a vertex array that accepts our triangle
        vertexArray = glGenVertexArrays();
        // Bind it as current
        glBindVertexArray(vertexArray);
        // Create a buffer with positions data
        FloatBuffer positionData = BufferUtils.createFloatBuffer(mesh.positions.length);
        // flip makes glBufferData upload exactly mesh.positions.length floats.
        positionData.put(mesh.positions).flip();
        // Create a buffer and send the positions data
        positionBuffer = glGenBuffers();
        glBindBuffer(GL_ARRAY_BUFFER, positionBuffer);
        // Positions and normals are 3 floats per vertex, so both arrays must have the same length.
        glBufferData(GL_ARRAY_BUFFER, positionData, GL_STATIC_DRAW);
        // Tell OpenGL the buffer contains 3 float points
        glVertexAttribPointer(LOCATION_POSITION, 3, GL_FLOAT, false, 0, 0);
        // Enable the input and vertex array to use VBOs
        glEnableVertexAttribArray(LOCATION_POSITION);
        // Create a buffer with normals data
        FloatBuffer normalData = BufferUtils.createFloatBuffer(mesh.normals.length);
        normalData.put(mesh.normals).flip();
        // Create a buffer and send the normals data
        normalBuffer = glGenBuffers();
        glBindBuffer(GL_ARRAY_BUFFER, normalBuffer);
        glBufferData(GL_ARRAY_BUFFER, normalData, GL_STATIC_DRAW);
        // Tell OpenGL the buffer contains 3 float points
        glVertexAttribPointer(LOCATION_NORMAL, 3, GL_FLOAT, false, 0, 0);
        // Enable the input and vertex array to use VBOs
        glEnableVertexAttribArray(LOCATION_NORMAL);
        // Fill out an element attribute
        indexCount = mesh.indices.length;
        // indexCount drives draw(). Every index must be below positions.length / 3.
        IntBuffer indexData = BufferUtils.createIntBuffer(mesh.indices.length);
        indexData.put(mesh.indices).flip();
        indexBuffer = glGenBuffers();
        // The element buffer binding is stored in the bound vertex array, so it must be bound
        // while vertexArray is current.
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, indexData, GL_STATIC_DRAW);
        // The vertex array is unbound before anything else is unbound, so its element binding
        // stays intact.
        glBindVertexArray(0);
    }

    /** Draw the entire mesh. */
    public void draw() {
        glBindVertexArray(vertexArray);
        // Offset 0 into the element buffer recorded in vertexArray. upload must already have run.
        glDrawElements(GL_TRIANGLES, indexCount, GL_UNSIGNED_INT, 0);
        glBindVertexArray(0);
    }

    /** Deletes all GPU resources used by the vertex array. */
    public void dispose() {
        // Everything is unbound before deletion, so no deleted name stays bound.
        glBindVertexArray(0);
        glDeleteVertexArrays(vertexArray);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glDeleteBuffers(positionBuffer);
        glDeleteBuffers(normalBuffer);
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
        glDeleteBuffers(indexBuffer);
    }

}
