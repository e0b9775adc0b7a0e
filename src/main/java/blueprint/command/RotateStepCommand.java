/*
 * Turns a step by a preset orientation, or resets its transform to a new default, then redraws the
 * step box's image. Undo restores a copy of the transform taken before the change.
 */
package blueprint.command;

import blueprint.doc.Step;
import blueprint.math.Transform2;
import blueprint.model.Orientation;

import java.util.Locale;

public class RotateStepCommand extends Command {

	int stepId;

	private Orientation orientation;
	private Transform2 previousTransform;

	public RotateStepCommand( int stepId, Orientation orientation ) {
		this.stepId = stepId;
		this.orientation = orientation;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		Step step = context.getStep( stepId );

		// Record the previous transform
		previousTransform = new Transform2( step.getTransform() );

		// Apply the new transform
		if ( orientation == Orientation.RESET ) {
			// RESET has no transform of its own, so a fresh default Transform2 is set instead of a
			// multiply.
			step.setTransform( new Transform2() );
		} else {
			Transform2 newOrientation = orientation.getTransform();
			Transform2 currentOrientation = step.getTransform();
			Transform2.mul( newOrientation, currentOrientation, currentOrientation );
		}

		context.getStepBox( step ).recalculateImage(); 
		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		Step step = context.getStep( stepId );

		step.setTransform( previousTransform );

		context.getStepBox( step ).recalculateImage(); 
	}

	@Override
	public String getDescription() {
		// The preset name in lower case completes the text, for example Rotate Step up.
		return new StringBuilder().append( "Rotate Step " ).append( orientation.toString().toLowerCase( Locale.ENGLISH ) ).toString();
	}
}
