/*
 * Inserts a new step after a given step in its model, adds a matching box to the view and animates
 * it open. The first run lets the model choose the id; that id is kept so redo recreates the step
 * under it, and undo removes it through DeleteStepCommand.
 */
package blueprint.command;

import blueprint.BlueprintUtils;
import blueprint.doc.Step;
import blueprint.ui.StepBox2;
import blueprint.ui.SubModelBox;

public class CreateStepCommand extends Command {

	int stepId;

	Integer newStepId = null;

	public CreateStepCommand( int stepId ) {
		this.stepId = stepId;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		Step step = context.getStep( stepId );
		StepBox2 stepBox = context.getStepBox( step );
		SubModelBox subModelBox = (SubModelBox)stepBox.getParent();

		// One past the source box puts the new box right after it; the source box's parent must be
		// a SubModelBox or the cast fails.
		int index = subModelBox.getChildren().indexOf( stepBox ) + 1;

		Step newStep;
		if ( newStepId == null ) {
			newStep = step.getModel().addStepAfter( step );
		} else {
			newStep = step.getModel().addStepAfter( step, newStepId );
		}

		newStepId = newStep.getId();
		StepBox2 newStepBox = new StepBox2( newStep, context );

		System.out.println( index );
		subModelBox.getChildren().add( index, newStepBox );

		BlueprintUtils.animateExpand( newStepBox, e -> {} );

		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		DeleteStepCommand.removeStep( context, context.getStep( newStepId ) );
	}

	@Override
	public String getDescription() {
		return "Create Step";
	}
}
