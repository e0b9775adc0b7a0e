package blueprint.ui;

import blueprint.BlueprintUtils;
import blueprint.doc.Model;
import blueprint.doc.Step;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.HBox;

/** An intermediate class that assists looking up parts of the part/step/submodel hierarchy. */
public class ModelBox extends HBox
{
	/**
	 * Depth-first search of parent and its descendants for the StepBox2 whose step has the same
	 * id as step. Boxes match by id, not identity. Returns null if none matches.
	 */
	public static StepBox2 findStepBoxContainerOf(Step step, Parent parent)
	{
		if (parent instanceof StepBox2 && ((StepBox2) parent).step.getId() == step.getId())
			return (StepBox2) parent;

		for (Node p : parent.getChildrenUnmodifiable())
		{
			if (p instanceof Parent)
			{
				StepBox2 res = findStepBoxContainerOf(step, (Parent) p);
				if (res != null)
					return res;
			}
		}

		return null;
	}

	/**
	 * Same search, but for the SubModelBox whose model id matches.
	 */
	public static SubModelBox findSubModelBoxContainerOf(Model model, Parent parent)
	{
		if (parent instanceof SubModelBox && ((SubModelBox) parent).model.getId() == model.getId())
			return (SubModelBox) parent;

		for (Node p : parent.getChildrenUnmodifiable())
		{
			if (p instanceof Parent)
			{
				SubModelBox res = findSubModelBoxContainerOf(model, (Parent) p);
				if (res != null)
					return res;
			}
		}

		return null;
	}

	/**
	 * Re-renders parent if it is a step box, then recurses only into ModelBox children, so list
	 * views and plain panes are skipped.
	 */
	private static void invalidateAllAssemblyImage(Parent parent)
	{
		if (parent instanceof StepBox2)
			((StepBox2)parent).recalculateImage();

		for (Node p : parent.getChildrenUnmodifiable())
			if (p instanceof ModelBox)
				invalidateAllAssemblyImage((Parent) p);
	}

	/** Seeks the nearest common ancestor of box and other and invalidates the step images of its children,
	 * starting at the first child that contains either node and stopping at the child that contains the other one. */
	public static void invalidateBetween(Node box, Node other)
	{
		// The cast requires the common ancestor to be a ModelBox, otherwise it throws
		// ClassCastException.
		ModelBox commonAncestor = (ModelBox) BlueprintUtils.commonAncestor(box, other);
		commonAncestor.doInvalidateBetween(box, other);
	}

	/**
	 * The range starts at the first child containing either node and ends at the child containing
	 * the other. If both are in the same child, only that child is invalidated. If the other node
	 * is never found, every later child is invalidated.
	 */
	private void doInvalidateBetween(Node node1, Node node2)
	{
		for (int i = 0; i < getChildren().size(); i++)
		{
			// does this item contain one of the two nodes?
			boolean connects1 = BlueprintUtils.isAncestor((Parent) getChildren().get(i), node1);
			boolean connects2 = BlueprintUtils.isAncestor((Parent) getChildren().get(i), node2);

			if (!connects1 && !connects2)
				continue;

			// invalidate all images from this child on until the child that contains the other node
			for (int j = i; j < getChildren().size(); j++)
			{
				Parent target = (Parent) getChildren().get(j);
				invalidateAllAssemblyImage(target);

				if (BlueprintUtils.isAncestor(target, connects1? node2 : node1))
					return;
			}
		}
	}

	/** Finds the submodel box containing the given step box and invalidates the images of all its steps. */
	public static void invalidateThisModel(StepBox2 stepBox)
	{
		// find the first submodel parent
		Parent parent = stepBox;
		// Requires a SubModelBox ancestor; without one getParent() eventually returns null and the
		// loop throws NullPointerException.
		while (!(parent instanceof SubModelBox))
			parent = parent.getParent();

		invalidateAllAssemblyImage(parent);
	}

	/** Invalidates the images of all steps inside the given submodel box. */
	public static void invalidateThisModel(SubModelBox subModelBox)
	{
		invalidateAllAssemblyImage(subModelBox);
	}
}
