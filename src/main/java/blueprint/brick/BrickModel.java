/*
 * Pairs a brick with its per-section color entries and renders it to an image through the supplied
 * SceneRenderer. Equality and hashing use the brick, and so its id, plus the sections compared
 * element by element; the renderer plays no part.
 */
package blueprint.brick;

import blueprint.doc.Identifiable;
import blueprint.doc.RenderSection;
import blueprint.doc.Renderable;
import blueprint.render2.SceneRenderer;
import blueprint.scene.model.ColorEntry;

import java.util.Arrays;

import javafx.scene.image.Image;

public class BrickModel implements Renderable {

	/**
	 * These transient fields are skipped by Java serialization.
	 */
	transient Brick brick;
	transient ColorEntry[] sections;
	
	public BrickModel(Brick brick, ColorEntry[] sections, SceneRenderer renderer) {
		this.brick = brick;
		this.sections = sections;
		this.renderer = renderer;
	}
	public Brick getBrick() {
		return brick;
	}
	public ColorEntry[] getSections() {
		return sections;
	}
	
	private transient SceneRenderer renderer;
	
	@Override
	public Image renderImage(float size) {
		return renderer.render(this, size);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((brick == null) ? 0 : brick.hashCode());
		result = prime * result + Arrays.hashCode(sections);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BrickModel other = (BrickModel) obj;
		if (brick == null) {
			if (other.brick != null)
				return false;
		} else if (!brick.equals(other.brick))
			return false;
		if (!Arrays.equals(sections, other.sections))
			return false;
		return true;
	}

	public ColorEntry[] getParts() {
		return sections;
	}

	public void setSections(ColorEntry[] sections) {
		this.sections = sections;
	}

	@Override
	public Renderable getFallback() {
		// Keeps the sections and renderer but swaps in the brick a flexed brick was made from; for
		// an unflexed brick this is the same brick.
		return new BrickModel(brick.getOriginal(), sections, renderer);
	}

	public RenderSection[] getRenderSections() {
		// Returns the same array as getSections and getParts; the return compiles only because
		// ColorEntry is a RenderSection.
		return this.getSections();
	}

	@Override
	public Identifiable getIdentifier() {
		return getBrick();
	}
}
