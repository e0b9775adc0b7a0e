/*
 * A list cell that shows a part as its id, its name and a rendered thumbnail, and starts a move
 * drag from a non-empty cell. The drag only carries the rendered image. The drop target finds the
 * parts to move through the source cell instead, using getStepBox and the selection of the cell's
 * list view.
 */
package blueprint.ui;

import blueprint.doc.Part;

import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

public class PartCell extends ListCell
{
	public PartCell()
	{
		setOnDragDetected(e ->
		{
			if (isEmpty())
				return;

			try
			{
				Dragboard db = startDragAndDrop(TransferMode.MOVE);

				ClipboardContent content = new ClipboardContent();
				Part item = (Part) getItem();
				javafx.scene.image.Image image = item.getRenderable().renderImage(1F);
				content.putImage(image);
				db.setContent(content);
			} catch (Exception e1)
			{
				throw new RuntimeException(e1);
			}
		});
	}

	protected void refreshCell(Part item, boolean empty)
	{
		try
		{
			// super.updateItem must run first so that isEmpty and getItem reflect the new item.
			super.updateItem(item, empty);

			if (empty)
			{
				setText(null);
				setGraphic(null);
			} else
			{
				setText(item.getRenderable().getIdentifier().getId() + " " + item.getRenderable().getIdentifier().getName());
				javafx.scene.image.Image image = item.getRenderable().renderImage(1F);
				ImageView view = new ImageView(image);
				view.setPreserveRatio(true);

				// big images are fitted into 64x64, small ones keep their own size (0 = automatic)
				if (image.getWidth() > 64 || image.getHeight() > 64)
				{
					// For example, a 100x40 render exceeds 64 and is shown at 64x25.6, because the
					// ratio is preserved.
					view.setFitHeight(64);
					view.setFitWidth(64);
				} else
				{
					view.setFitHeight(0);
					view.setFitWidth(0);
				}
				setGraphic(view);
			}
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Walks up the scene graph to the enclosing step box. The cell must sit inside a StepBox2,
	 * otherwise getParent eventually returns null and the walk throws.
	 */
	StepBox2 getStepBox()
	{
		Parent parent = this;
		while (!(parent instanceof StepBox2))
			parent = parent.getParent();
		return (StepBox2) parent;
	}

	@Override
	protected void updateItem(Object item, boolean empty)
	{
		refreshCell((Part) item, empty);
	}

}
