/*
 * Checks Transform2 against an LXF placement string and against its static product and inverse
 * helpers, including a product written into one of its own operands.
 */
package blueprint.math;

import static org.junit.jupiter.api.Assertions.*;

import blueprint.io.ldd.LxfLoader;

import java.nio.FloatBuffer;

import org.junit.jupiter.api.Test;

class TransformTest {

    private static void assertPoint(float x, float y, float z, Vector3 actual) {
        assertEquals(x, actual.x, 1e-5f);
        assertEquals(y, actual.y, 1e-5f);
        assertEquals(z, actual.z, 1e-5f);
    }

    @Test
    void lxfTransformationPlacesAPointAsTheDesignDoes() {
        // a quarter turn about y, written column by column, then the position
        Transform2 transform = LxfLoader.parseTransform("0,0,-1,0,1,0,1,0,0,1,2,3");

        // Column (0,0,-1) plus the position (1,2,3) moves (1,0,0) to (1,2,2); the third column
        // (1,0,0) moves (0,0,1) to (2,2,3).
        assertPoint(1, 2, 2, transform.transformPoint(new Vector3(1, 0, 0)));
        assertPoint(2, 2, 3, transform.transformPoint(new Vector3(0, 0, 1)));
        assertEquals(2, transform.getY());
        // Loading toArray's output back into a new transform gives the same array.
        Transform2 copy = new Transform2().load(FloatBuffer.wrap(transform.toArray()));
        assertArrayEquals(transform.toArray(), copy.toArray());
    }

    @Test
    void productsAndInversesWrittenIntoAnArgument() {
        Transform2 turn = new Transform2().rotate((float) Math.toRadians(90), Vector3.UNIT_Y);
        Transform2 current = new Transform2().translate(new Vector3(1, 2, 3));

        // current is both the right operand and the destination.
        Transform2.mul(turn, current, current);

        // The translation acts first, then the turn: (1,2,3) turned a quarter about y becomes
        // (3,2,-1).
        assertPoint(3, 2, -1, current.transformPoint(new Vector3(0, 0, 0)));
        // The inverse times the transform is the identity, so (4,5,6) comes out unchanged.
        Transform2 undone = Transform2.mul(Transform2.invert(current, null), current, null);
        assertPoint(4, 5, 6, undone.transformPoint(new Vector3(4, 5, 6)));
        assertTrue(new Transform2().isDefault());
        assertFalse(current.isDefault());
    }
}
