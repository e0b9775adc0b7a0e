/*
 * Holds one pending cut: the source step box and its parts. Emptiness is judged by the source box
 * alone.
 */
package blueprint.ui;

import java.util.List;

public class PartClipboard
{

	StepBox2 sourceBox = null;
	List parts = null;

	public void clear()
	{
		sourceBox = null;
		parts = null;
	}

	public boolean isEmpty()
	{
		if (sourceBox == null)
			return true;
		else
			return false;
	}

	public void set(StepBox2 stepBox2, List selectedItems)
	{
		sourceBox = stepBox2;
		parts = selectedItems;
	}
}
