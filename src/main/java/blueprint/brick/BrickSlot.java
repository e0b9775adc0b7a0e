/*
 * Declares an empty class with no fields or methods.
 */
package blueprint.brick;

public class BrickSlot {
}
