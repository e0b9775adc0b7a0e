/*
 * Lays out numbered steps on one page of a scene. tryAddStep wraps a step in a StepBox, reruns the
 * full layout, and keeps the box only if the content stays under the page height or the page holds
 * no step yet. The first step kept becomes the page's step and picks the background colour from
 * its model's depth. Layout arranges callouts first, then parts in columns, then places numbers,
 * parts, models and callouts across the page, and finally stacks the boxes downward.
 */
package blueprint.model;

import blueprint.BlueprintUtils;
import blueprint.PageSettings;
import blueprint.doc.Step;
import blueprint.scene.ElasticBox;
import blueprint.scene.Item;
import blueprint.scene.Scene;
import blueprint.scene.bi.Callout;
import blueprint.scene.bi.StepBox;
import blueprint.io.IdGenerator;
import blueprint.io.Settings;

import java.util.List;

import javafx.scene.paint.Color;

/**
 * A page in a blueprint document.
 */
public class Page {

    /**
     * Width and height come from settings, falling back to 768 and 1024. Layout reads the width
     * and tryAddStep reads the height.
     */
    public static PageSettings defaultSetup = new PageSettings(Settings.getInt("page.width", 768), Settings.getInt("page.height", 1024), 100, 100);
	private static final Color[] palette = { Color.WHITE, Color.web( "#ffffcc" ), Color.web( "ffcccc" ), Color.LIGHTCORAL, Color.LIGHTBLUE, Color.RED, Color.LIGHTCYAN };

	public Scene scene;
	public Step step = null;

	public Page( int id ) {
		this.scene = new Scene( id, Color.WHITE );
	}

	/**
	 * Gives the bottom edge of the lowest child; an empty scene gives 0.
	 */
	public int contentHeight(Scene scene) {
		int height = 0;
		for (Item item : scene) {
			int bottom = item.getY() + item.getHeight();
			if (bottom > height) height = bottom;
		}
		return height;
	}

	public void layoutStepBox(StepBox stepBox, int availableSpace) {
		int x = 5;
		int y = 5;
		int maxColWidth = 0;
		// First just lay out the parts
		int colHeight = stepBox.getModelItem().getHeight();
		for (Item i : stepBox.getPartsItem()) {
			// Parts fill columns no taller than the model item. With a model height of 100 and
			// parts 40 tall, parts sit at y 5 and 50; a third would end at 135, so it starts a new
			// column 2 to the right of the widest part so far.
			if (y + i.getHeight() > colHeight) {
				x += maxColWidth + 2;
				y = 5;
				maxColWidth = i.getWidth();
			} else {
				if (maxColWidth < i.getWidth()) {
					maxColWidth = i.getWidth();
				}
			}

			i.setPosition(x, y);
			y += i.getHeight() + 5;
		}
	}

	private void layoutBoxes() {
		List<StepBox> stepBoxes = getStepBoxes();
		for (StepBox stepBox : stepBoxes) {
			for (Callout callout : stepBox.getCallouts()) {
				layoutCallout(callout);
			}
		}

		// Parts start 25 past the widest step number: 20 for the number's left edge plus a gap of
		// 5.
		int mainModelX = BlueprintUtils.findMax(stepBoxes, stepBox -> stepBox.getNumberItem().getWidth()) + 20 + 5;
		int modelWidth = defaultSetup.width - BlueprintUtils.findMax(stepBoxes, stepBox -> stepBox.getModelItem().getWidth() + stepBox.getCalloutsWidth()) - mainModelX;

		// Then lay out the steps
		for (StepBox stepBox : stepBoxes) {
			layoutStepBox(stepBox, modelWidth);
		}

		// The model boxes are centred in the space right of the widest part list; callouts follow each model box.
		int maxWidth = BlueprintUtils.findMax(stepBoxes, stepBox -> stepBox.getPartsItem().getWidth());

		// Align the boxes
		for (StepBox stepBox : stepBoxes) {
			stepBox.getNumberItem().x.set(20);
			stepBox.getPartsItem().x.set(mainModelX);
			// Centres the model in the width that is left over. With width 768, mainModelX 65,
			// parts 200 and model 300: (768 − 65 − 200 − 300) / 2 = 101, so the left edge is 366.
			int modelBoxLeft = mainModelX + maxWidth + ((defaultSetup.width - mainModelX - maxWidth - stepBox.getModelItem().getWidth()) / 2);
			stepBox.getModelItem().x.set(modelBoxLeft);
			int calloutLeft = stepBox.getModelItem().getX() + stepBox.getModelItem().getWidth() + 5;
			for (Callout callout : stepBox.getCallouts()) {
				callout.x.set(calloutLeft);
				calloutLeft += callout.getWidth() + 5;
			}
		}

		// And finally stack them vertically
		int y = 5;
		// Each box sits directly under the previous one with no gap, starting at y 5.
		for (StepBox stepBox : stepBoxes) {
			stepBox.y.set(y);
			y += stepBox.getHeight();
		}
	}

	private void layoutCallout(Callout callout) {
		int y = 0;

		// Uses the widest step-number item across the callout's entries, so every image starts at
		// 5 plus that width.
		int maxWidth = BlueprintUtils.findMax(callout.getChildren(), item -> item.getChildren().get( 0 ).getWidth() );

		for (Item i : callout) {
			// Each callout child must be an ElasticBox holding the step number at index 0 and its
			// image at 1.
			ElasticBox container = (ElasticBox)i;
			Item stepNo = container.getChildren().get( 0 );
			Item image = container.getChildren().get( 1 );
			stepNo.setPosition(5, 0);
			image.x.set(5 + maxWidth);
			container.y.set(y);
			y += container.getHeight() + 5;
		}
	}

	public boolean tryAddStep(Step step, int number) {
		// If the step doesn't fit and this page isn't empty, leave it
		StepBox stepBox = new StepBox( IdGenerator.next() );
		stepBox.setStep(step, number);
		scene.addChild(stepBox);
		layoutBoxes();
		// A step is rejected only when another step is already on the page, so a first step is
		// kept even if it is too tall.
		if (contentHeight(scene) >= defaultSetup.height && this.step != null) {
			scene.removeChild(stepBox);
			return false;
		}

		if (this.step == null) {
			this.step = step;
			// Nesting depth picks the colour; depths past the palette's end use its last entry.
			scene.background = paletteColor(step.getModel().getDepth());
		}
		return true;
	}

	public List getStepBoxes() {
		return scene.findChildren(StepBox.class, false);
	}

	public StepBox removeFirstStepBox() {
		// Expects at least one StepBox on the page.
		StepBox box = (StepBox)getStepBoxes().get(0);
		scene.removeChild(box);
		return box;
	}

	public static Color paletteColor(int colorIdx) {
		// Indices at or past the length clamp to the last of the seven colours; for example, 9
		// gives the seventh.
		if (colorIdx >= palette.length) colorIdx = palette.length - 1;
		return palette[colorIdx];
	}

	/**
	 * Empty means no step has been accepted yet, not that the scene has no children.
	 */
	public boolean isEmpty() {
		if (step == null) {
			return true;
		} else {
			return false;
		}
	}
}
