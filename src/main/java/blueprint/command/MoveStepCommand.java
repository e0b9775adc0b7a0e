/*
 * Moves a step one place left or right in its model and mirrors the swap in the view. execute
 * returns false when the model refuses the move, so nothing gets recorded. Undo moves the opposite
 * way and throws if that is refused.
 */
package blueprint.command;

import blueprint.BlueprintUtils;
import blueprint.doc.Step;
import blueprint.ui.ModelBox;
import blueprint.ui.StepBox2;

import java.util.List;

import javafx.scene.layout.Pane;

public class MoveStepCommand extends Command {

	int stepId;
	boolean moveLeft;

	public MoveStepCommand( int stepId, boolean moveLeft ) {
		this.stepId = stepId;
		this.moveLeft = moveLeft;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		Step step = context.getStep( stepId );
		boolean success = step.move( moveLeft );
		if ( success ) {
			reorderView( context.getStepBox( step ), moveLeft );
			return true;
		}
		return false;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		Step step = context.getStep( stepId );
		boolean success = step.move( !moveLeft );
		if ( success ) {
			reorderView( context.getStepBox( step ), !moveLeft );
		} else {
			throw new RuntimeException( "This should never happen" );
		}
	}

	@Override
	public String getDescription() {
		return new StringBuilder().append( "Move step " ).append( moveLeft ? "Left" : "Right" ).toString();
	}

	/**
	 * Animates the step box and its neighbour apart, then swaps them in the parent's children and
	 * invalidates the views between them.
	 */
	private static void reorderView( StepBox2 stepBox, boolean moveLeft ) {
		int offset = moveLeft ? -1 : 1;
		Pane subModelBox = (Pane)stepBox.getParent();
		int stepBoxIndex = subModelBox.getChildren().indexOf( stepBox );
		List subModelChildren = subModelBox.getChildren();
		// The neighbour is one slot away; a step box at index 3 moving left takes the box at index
		// 2.
		Pane otherBox = (Pane)subModelChildren.get( stepBoxIndex + offset );

		BlueprintUtils.animateSlideApart( moveLeft ? otherBox : stepBox, moveLeft ? stepBox : otherBox, e -> {
			// Removing the neighbour and reinserting it at the step box's old index swaps the two;
			// moving left from 3, the box at 2 leaves, the step box shifts to 2, and the neighbour
			// goes in at 3.
			subModelChildren.remove( stepBoxIndex + offset );
			subModelChildren.add( stepBoxIndex, otherBox );
			try {
				ModelBox.invalidateBetween( stepBox, otherBox );
			} catch ( Exception ex ) {
				throw new RuntimeException( ex );
			}
		} );

	}
}
