/*
 * Declares a class with no fields or methods.
 */
package blueprint.model;

public class PageUtils {

}
