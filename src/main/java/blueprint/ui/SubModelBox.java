/*
 * A bordered box for a submodel, holding one StepBox2 per step of the model, in step order. Each
 * StepBox2 builds boxes for its own submodels, so construction recurses down the hierarchy.
 */
package blueprint.ui;

import blueprint.command.BlueprintCallbacks;
import blueprint.doc.Model;
import blueprint.doc.Step;

import java.util.List;

public class SubModelBox extends ModelBox
{
	Model model;

	public SubModelBox(Model model, BlueprintCallbacks callbacks)
	{
		this.model = model;

		setStyle("-fx-border-width:1; -fx-border-color:#666666; -fx-padding:2px; -fx-border-radius: 5");
		for (Step step : (List<Step>) model.getSteps())
			getChildren().add(new StepBox2(step, callbacks));

	}
}
