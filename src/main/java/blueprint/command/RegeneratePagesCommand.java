/*
 * Rebuilds the pages from the design after saving the current pages as a JSON array; undo applies
 * that snapshot back and refreshes the pages.
 */
package blueprint.command;

public class RegeneratePagesCommand extends Command {

	private org.json.JSONArray savedPages;

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		savedPages = context.buildPagesDocument();
		context.reloadDesign();

		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		context.applyPages( savedPages );
		context.refreshPages();
	}

	@Override
	public String getDescription() {
		return "Regenerate Pages";
	}
}
