/*
 * Removes a step from its model and its box from the parent view after a hide animation. execute
 * records the model and the step's index first, so undo can reinsert the same step object there
 * and rebuild the step views. removeStep is also called by CreateStepCommand's undo.
 */
package blueprint.command;

import blueprint.BlueprintUtils;
import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.ui.StepBox2;
import blueprint.ui.SubModelBox;

public class DeleteStepCommand extends Command {

	Step step;

	Model model;
	int stepIndex;

	public DeleteStepCommand( Step step ) {
		this.step = step;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		model = step.getModel();
		stepIndex = model.getSteps().indexOf( step );

		removeStep( context, step );
		return true;
	}

	public static void removeStep( BlueprintCallbacks context, Step step ) {
		step.removeFromModel();

		StepBox2 stepBox = context.getStepBox( step );
		SubModelBox subModelBox = (SubModelBox)stepBox.getParent();

		BlueprintUtils.animateHide( stepBox, e -> {
			subModelBox.getChildren().remove( stepBox ); }
		);
	}

	@Override
	public String getDescription() {
		return "Delete Step";
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		model.insertStep( stepIndex, step );
		context.refreshSteps();
	}
}
