/*
 * Empty class with no fields or methods.
 */
package blueprint.panel;

public class Placeholder {
}
