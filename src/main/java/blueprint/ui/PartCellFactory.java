/*
 * The cell factory for a step box's part list; call adapts the raw Callback signature and returns
 * a new PartCell each time.
 */
package blueprint.ui;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

class PartCellFactory implements Callback
{
	final StepBox2 stepBox;

	PartCellFactory(StepBox2 stepBox)
	{
		this.stepBox = stepBox;
	}

	public ListCell createCell(ListView view)
	{
		return new PartCell();
	}

	@Override
	public Object call(Object o)
	{
		return createCell((ListView)o);
	}
}
