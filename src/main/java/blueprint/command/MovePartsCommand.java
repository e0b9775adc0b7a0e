package blueprint.command;

import blueprint.doc.Part;
import blueprint.doc.Step;
import blueprint.ui.ModelBox;
import blueprint.ui.StepBox2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MovePartsCommand extends Command {

	int fromStepId;
	int toStepId;
	Collection partIds;

	public MovePartsCommand( int fromStepId, int toStepId, Collection partIds ) {
		this.fromStepId = fromStepId;
		this.toStepId = toStepId;
		this.partIds = partIds;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		moveParts( context, fromStepId, toStepId );
		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		// Undo runs the same move with the step ids swapped.
		moveParts( context, toStepId, fromStepId );
	}

	private void moveParts( BlueprintCallbacks context, int fromStepId, int toStepId ) {
		// Parts are resolved through the context on each call, so redo and undo act on the current
		// objects.
		Collection selectedParts = context.findNodes( partIds );
		Step fromStep = context.getStep( fromStepId );
		Step toStep = context.getStep( toStepId );
		StepBox2 fromStepBox = context.getStepBox( fromStep );
		StepBox2 toStepBox = context.getStepBox( toStep );

		// make sure the moved items will be selected when they're dropped in the new list
		int numberSelected = selectedParts.size();

		List<Part> selectedList = new ArrayList( selectedParts );

		// Pull the parts off the old list and add them to the new list
		for ( Part p : selectedList ) {
			fromStep.getParts().remove( p );
			// Moved parts are appended to the end of the target list in iteration order.
			toStep.getParts().add( p );
		}

		toStepBox.partList.getSelectionModel().clearSelection();
		// Selects the last numberSelected rows, end exclusive, assuming partList already lists the
		// moved parts. With 3 rows plus 2 moved, rows 3 and 4 are selected.
		toStepBox.partList.getSelectionModel().selectRange( toStepBox.partList.getItems().size() - numberSelected, toStepBox.partList.getItems().size() );

		// Invalidate the views between the two step boxes
		ModelBox.invalidateBetween( fromStepBox, toStepBox );
	}

	@Override
	public String getDescription() {
		return new StringBuilder().append( "Move " ).append( partIds.size() ).append( " parts" ).toString();
	}
}
