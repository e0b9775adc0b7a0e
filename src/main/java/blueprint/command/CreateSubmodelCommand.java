/*
 * Adds a submodel with one first step under a parent step, then inserts a view box for it into the
 * parent step's box just before that box's root node and animates it open. Ids from the first run
 * are kept so redo rebuilds the model and step under the same ids. Undo removes the step, then
 * detaches the submodel, and refreshes all step views.
 */
package blueprint.command;

import blueprint.BlueprintUtils;
import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.ui.StepBox2;
import blueprint.ui.SubModelBox;

public class CreateSubmodelCommand extends Command {

	private int parentStepId;

	// For the first execution, these will be null, and we'll have to create a new model/step.
	private Integer modelId = null;
	private Integer stepId = null;

	public CreateSubmodelCommand( int parentStepId ) {
		this.parentStepId = parentStepId;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		Step step = context.getStep( parentStepId );
		Model model = modelId == null ? step.addSubmodel() : step.addSubmodelAt( modelId );
		modelId = model.getId();

		Step firstStep = stepId == null ? model.addStepAfter( null ) : model.addStepAfter( null, stepId );
		stepId = firstStep.getId();

		// Create new subModel box
		SubModelBox subModelBox = new SubModelBox( model, context );
		StepBox2 stepBox = context.getStepBox( step );
		stepBox.getChildren().add( stepBox.getChildren().indexOf( stepBox.root ), subModelBox );

		BlueprintUtils.animateExpand( subModelBox, e -> {} );

		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		Step step = context.getStep( parentStepId );
		Model model = context.getModel( modelId );
		model.removeStep( context.getStep( stepId ) );
		step.removeSubmodel( model );
		context.refreshSteps();
	}

	@Override
	public String getDescription() {
		return "Create New Submodel";
	}
}
