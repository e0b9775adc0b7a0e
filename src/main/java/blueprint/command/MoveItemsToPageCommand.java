package blueprint.command;

import blueprint.model.Page;

import java.util.List;

public class MoveItemsToPageCommand extends Command {

	List items;
	int pageIndex;
	boolean toPrevious;

	public MoveItemsToPageCommand( List items, int pageIndex, boolean toPrevious) {
		this.items = items;
		this.pageIndex = pageIndex;
		this.toPrevious = toPrevious;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		// The target is the adjacent page, pageIndex - 1 or pageIndex + 1.
		moveItems( context, pageIndex, pageIndex + ( toPrevious ? -1 : 1 ) );
		return true;
	}

	private void moveItems( BlueprintCallbacks context, int fromIndex, int toIndex ) {
		Page from = context.getPage( fromIndex );
		Page to = context.getPage( toIndex );

		from.scene.findByIds( items ).stream().forEach( i -> {
			// Each item joins the target scene before leaving the source.
			to.scene.addChild( i );

			from.scene.removeChild( i );
		} );

		context.getSelectedIds().clear();
		context.refreshPages();

	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		int originalPage = pageIndex;
		// Undo moves the same ids from the adjacent page back to pageIndex.
		moveItems( context, pageIndex + ( toPrevious ? -1 : 1 ), originalPage );
	}

	@Override
	public String getDescription() {
		return new StringBuilder().append( "Move items to " ).append( toPrevious ? "prev" : "next" ).append( " page" ).toString();
	}

}
