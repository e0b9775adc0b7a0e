package blueprint.command;

public class RegeneratePagesCommand extends Command {

	private org.a.f savedPages;

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		// The snapshot is taken before regeneration so undo restores the pages as they were.
		savedPages = context.snapshotPages();
		context.regeneratePages();

		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		context.restorePages( savedPages );
		context.refreshPages();
	}

	@Override
	public String getDescription() {
		return "Regenerate Pages";
	}
}
