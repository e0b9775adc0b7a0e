/*
 * The context menu for a step box's part list, offering cut, paste and using a part as the model's
 * base orientation. Cut and paste go through one static clipboard shared by every menu, so parts
 * cut in one step box can be pasted into another. Paste then moves them with StepBox2.moveParts
 * and empties the clipboard. Items are enabled or disabled each time the menu is about to show.
 */
package blueprint.ui;

import blueprint.BlueprintUtils;
import blueprint.model.CommandHistory;
import blueprint.command.UseAsBaseOrientationCommand;
import blueprint.doc.Part;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class PartContextMenu extends ContextMenu
{
	private static final PartClipboard clipboard = new PartClipboard();
	private StepBox2 stepBox;

	public PartContextMenu(StepBox2 stepBox)
	{
		this.stepBox = stepBox;
		MenuItem useAsBaseOrientationButton = new MenuItem("Use as base orientation for model");
		useAsBaseOrientationButton.setOnAction(e->useAsBaseOrientation(e));
		MenuItem cutButton = new MenuItem("Cut");
		cutButton.setOnAction(e -> cut(e));
		MenuItem pasteButton = new MenuItem("Paste");
		pasteButton.setOnAction(e -> paste(e));
		getItems().addAll(useAsBaseOrientationButton, new SeparatorMenuItem(), cutButton, pasteButton);

		setOnShowing(e ->
		{
			useAsBaseOrientationButton.setDisable(!hasSelectedParts());
			cutButton.setDisable(!hasSelectedParts());
			pasteButton.setDisable(!canPaste());
		});
	}

	private boolean canPaste()
	{
		return !clipboard.isEmpty();
	}

	private boolean hasSelectedParts()
	{
		return !stepBox.partList.getSelectionModel().getSelectedItems().isEmpty();
	}

	public void paste(ActionEvent event)
	{
		if (!canPaste())
			return;
		try
		{
			// Pasting into the source box itself moves nothing, but the clipboard is still
			// cleared.
			StepBox2.moveParts(clipboard.sourceBox, stepBox, clipboard.parts);
			clipboard.clear();
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public void cut(ActionEvent event)
	{
		if (!hasSelectedParts())
			return;

		// Cut only records the box and a copy of the selection; the parts move when pasted. The
		// blink is the visual feedback.
		clipboard.set(stepBox, new ArrayList(stepBox.partList.getSelectionModel().getSelectedItems()));
		BlueprintUtils.animateFadeBlink(stepBox.partList, null);
	}

	private void useAsBaseOrientation(ActionEvent event)
	{
		// Takes the first selected part. The menu item is disabled while nothing is selected.
		Part part = (Part) stepBox.partList.getSelectionModel().getSelectedItems().get(0);
		CommandHistory.instance.execute(new UseAsBaseOrientationCommand(part.getId()));
	}
}
