package blueprint.command;

import blueprint.model.Page;
import blueprint.scene.Item;

import java.util.List;
import java.util.stream.Collectors;

public class MoveItemsToPageCommand extends Command {

	List itemIds;
	int pageIndex;
	boolean toPrevious;

	public MoveItemsToPageCommand( List itemIds, int pageIndex, boolean toPrevious) {
		this.itemIds = itemIds;
		this.pageIndex = pageIndex;
		this.toPrevious = toPrevious;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		// The target is the adjacent page, pageIndex - 1 or pageIndex + 1.
		return moveItems( context, pageIndex, pageIndex + ( toPrevious ? -1 : 1 ) );
	}

	private boolean moveItems( BlueprintCallbacks context, int fromIndex, int toIndex ) {
		Page from = context.getPage( fromIndex );
		Page to = context.getPage( toIndex );

		// Only items that sit directly on the page move; one nested inside another stays in its box.
		List<Item> moved = from.scene.findByIds( itemIds ).stream().filter( from.scene.getChildren()::contains ).collect( Collectors.toList() );
		moved.forEach( i -> {
			// Each item leaves the source scene before it joins the target, which becomes its parent.
			from.scene.removeChild( i );

			to.scene.addChild( i );
		} );

		context.getSelectedItems().clear();
		context.refreshPages();
		return !moved.isEmpty();
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		// Undo moves the same ids from the adjacent page back to pageIndex.
		moveItems( context, pageIndex + ( toPrevious ? -1 : 1 ), pageIndex );
	}

	@Override
	public String getDescription() {
		return new StringBuilder().append( "Move items to " ).append( toPrevious ? "prev" : "next" ).append( " page" ).toString();
	}

}
