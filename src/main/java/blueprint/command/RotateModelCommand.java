/*
 * Turns a model by a preset orientation, or resets its transform to a new default, and invalidates
 * its views. A copy of the transform is taken before the change so undo can put it back.
 */
package blueprint.command;

import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.math.Transform2;
import blueprint.model.Orientation;
import blueprint.ui.ModelBox;

import java.util.Locale;

public class RotateModelCommand extends Command {

	int modelId;

	private Orientation orientation;
	private Transform2 previousTransform;

	public RotateModelCommand( int modelId, Orientation orientation ) {
		this.modelId = modelId;
		this.orientation = orientation;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		Model model = context.getModel( modelId );

		// Record the previous transform
		previousTransform = new Transform2( model.getTransform() );

		// Apply the new transform
		if ( orientation == Orientation.RESET ) {
			// RESET has no transform of its own, so a fresh default Transform2 replaces the
			// model's instead of being multiplied in.
			model.setTransform( new Transform2() );
		} else {
			Transform2 newOrientation = orientation.getTransform();
			Transform2 currentOrientation = model.getTransform();
			Transform2.mul( newOrientation, currentOrientation, currentOrientation );
		}

		ModelBox.invalidateThisModel( context.getSubModelBox( model ) );
		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		Model model = context.getModel( modelId );

		model.setTransform( previousTransform );

		// Undo invalidates through the box of the model's first step rather than the submodel box
		// that execute uses, so the model needs at least one step.
		ModelBox.invalidateThisModel( context.getStepBox( (Step)model.getSteps().get( 0 ) ) );
	}

	@Override
	public String getDescription() {
		// The preset name in lower case completes the text, for example Rotate Model left.
		return new StringBuilder().append( "Rotate Model " ).append( orientation.toString().toLowerCase( Locale.ENGLISH ) ).toString();
	}
}
