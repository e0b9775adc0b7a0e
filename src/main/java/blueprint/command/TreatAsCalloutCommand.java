/*
 * Flips a model's callout flag. Undo just runs execute again, since flipping twice restores the
 * original value.
 */
package blueprint.command;

import blueprint.doc.Model;

public class TreatAsCalloutCommand extends Command {

	private int modelId;

	public TreatAsCalloutCommand( int modelId ) {
		this.modelId = modelId;
	}


	@Override
	public boolean execute( BlueprintCallbacks context ) {
		Model model = context.getModel( modelId );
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
