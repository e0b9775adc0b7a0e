/*
 * Swaps in new page settings and keeps the previous ones so undo can restore them; execute must
 * run before undo, since oldSetup is set only there.
 */
package blueprint.command;

import blueprint.PageSettings;

public class ChangePageSetupCommand extends Command {

	private PageSettings newSetup;
	private PageSettings oldSetup;

	public ChangePageSetupCommand(PageSettings newSetup) {
		this.newSetup = newSetup;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		oldSetup = context.getPageSettings();
		context.setPageSettings( newSetup );

		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		context.setPageSettings( oldSetup );
	}

	@Override
	public String getDescription() {
		return "Change Page Setup";
	}
}
