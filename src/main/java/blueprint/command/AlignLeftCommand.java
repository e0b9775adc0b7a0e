/*
 * Aligns items on one page to the smallest x among them and restores each item's old x on undo.
 * execute must run first, since undo reads the x values it saves by item id.
 */
package blueprint.command;

import blueprint.scene.Item;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlignLeftCommand extends Command {

	List itemIds;
	int pageIndex;
	Map savedX;

	public AlignLeftCommand( List itemIds, int pageIndex ) {
		this.itemIds = itemIds;
		this.pageIndex = pageIndex;
	}

	@Override
	public boolean execute( BlueprintCallbacks context ) {
		Collection<Item> foundItems = context.getPage( pageIndex ).scene.findByIds( itemIds );
		savedX = new HashMap();

		foundItems.forEach( i -> {
			savedX.put( i.getId(), i.x.get() );
		} );

		// Sorting by ascending x and taking the first gives the leftmost item; x values 40, 12 and
		// 30 all become 12.
		Item leftItem = foundItems.stream().sorted( ( i0, i1 ) -> Integer.compare( i0.x.get(), i1.x.get() ) ).findFirst().get();

		foundItems.forEach( i -> {
			i.x.set( leftItem.x.get() );
		} );

		context.refreshPages();
		return true;
	}

	@Override
	public void undo( BlueprintCallbacks context ) {
		context.getPage( pageIndex ).scene.findByIds( itemIds ).forEach( i -> {
			i.x.set( (Integer)savedX.get( i.getId() ) );
		} );

		context.refreshPages();
	}

	@Override
	public String getDescription() {
		return "Align Left";
	}
}
