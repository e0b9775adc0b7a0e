/*
 * Records item positions around a drag so the move can be replayed and undone. The constructor
 * stores each selected item's x and y by id before the drag; recordNewPositions must be called
 * after the drag and before execute, or newPositions is still null. execute and undo both move the
 * page's items to one map's positions and refresh the pages.
 */
package blueprint.command;

import blueprint.scene.Item;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javafx.util.Pair;

public class DragItemsCommand extends Command {

	int pageIndex;

	Map originalPositions;
	Map newPositions;

	public DragItemsCommand( int pageIndex, Set selectedItems ) {
		this.pageIndex = pageIndex;

		originalPositions = new HashMap();
		selectedItems.forEach( (Consumer<Item>)i -> {
			Pair position = new Pair( i.x.get(), i.y.get() );
			originalPositions.put( i.getId(), position );
		} );
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {

		// Move the items to the positions recorded by recordNewPositions
		applyPositions( context, originalPositions, newPositions );
		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		applyPositions( context, newPositions, originalPositions );
	}

	/**
	 * Items are looked up by the keys of desiredPositions, and each gets its stored pair, with the
	 * key as x and the value as y.
	 */
	private void applyPositions( BlueprintCallbacks context, Map currentPositions, Map desiredPositions ) {
		context.getPage( pageIndex ).scene.findByIds( desiredPositions.keySet() ).forEach( i ->{
			Pair position = (Pair)desiredPositions.get( i.id );
			i.setPosition( (Integer)position.getKey(), (Integer)position.getValue() );
		} );

		context.refreshPages();
	}

	@Override
	public String getDescription() {
		return new StringBuilder().append( "Drag " ).append( originalPositions.size() ).append( " items." ).toString();
	}

	public void recordNewPositions( Set selectedItems ) {
		newPositions = new HashMap();
		selectedItems.forEach( (Consumer<Item>)i -> {
			Pair position = new Pair( i.x.get(), i.y.get() );
			newPositions.put( i.getId(), position );
		} );
	}
}
