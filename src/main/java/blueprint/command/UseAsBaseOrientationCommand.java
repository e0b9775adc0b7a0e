/*
 * Sets a part's parent model transform to the inverse of the part's transform and invalidates the
 * model's views. execute saves the model id and a copy of the model's old transform. Undo restores
 * that transform and invalidates through the box of the model's first step, so the model must
 * still have a step.
 */
package blueprint.command;

import blueprint.doc.Model;
import blueprint.doc.Part;
import blueprint.doc.Step;
import blueprint.math.Transform2;
import blueprint.ui.ModelBox;

public class UseAsBaseOrientationCommand extends Command {

	int partId;

	private Transform2 previousTransform;

	private int modelId;

	public UseAsBaseOrientationCommand( int partId ) {
		this.partId = partId;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		Part part = context.getPart( partId );
		Transform2 inverse = Transform2.invert( part.getTransform(), null );
		Step parentStep = part.getStep();
		Model parentModel = parentStep.getModel();

		// Save the parent model's transform, then replace it
		previousTransform = new Transform2( parentModel.getTransform() );
		modelId = parentModel.getId();
		parentModel.setTransform( inverse );

		ModelBox.invalidateThisModel( context.getStepBox( parentStep ) );

		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		Model model = context.getModel( modelId );

		model.setTransform( previousTransform );

		ModelBox.invalidateThisModel( context.getStepBox( (Step)model.getSteps().get( 0 ) ) );
	}

	@Override
	public String getDescription() {
		return "Use as base orientation for model";
	}
}
