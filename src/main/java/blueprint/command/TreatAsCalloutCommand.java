package blueprint.command;

import blueprint.doc.Model;

public class TreatAsCalloutCommand extends Command {

	private int modelIndex;

	public TreatAsCalloutCommand( int modelIndex ) {
		this.modelIndex = modelIndex;
	}


	@Override
	public boolean execute( BlueprintCallbacks context ) {
		Model model = context.getModel( modelIndex );
		// A toggle: running it twice restores the flag, so undo just executes again.
		model.setCallout( !model.isCallout() );
		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		execute( context );
	}

	@Override
	public String getDescription() {
		return "Treat as Callout";
	}
}
