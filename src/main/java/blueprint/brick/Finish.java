/*
 * Lists three surface finishes: shiny plastic, shiny steel and glitter.
 */
package blueprint.brick;

public enum Finish {
	shinyPlastic,
	shinySteel,
	glitter
}
