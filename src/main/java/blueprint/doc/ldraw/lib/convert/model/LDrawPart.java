package blueprint.doc.ldraw.lib.convert.model;

import blueprint.doc.Identifiable;
import blueprint.doc.Renderable;
import blueprint.doc.ldraw.lib.parser.LDrawFile;
import blueprint.render.LDrawRenderer;
import blueprint.scene.model.ColorEntry;

import java.util.Arrays;
import java.util.Objects;

import javafx.scene.image.Image;

/**
 * A kind of LDraw part: the part file and its colour. Equal kinds share one image.
 */
public class LDrawPart implements Renderable {

    private final LDrawFile brick;
    private final ColorEntry[] sections;
    private final LDrawRenderer renderer;

    public LDrawPart(LDrawFile brick, ColorEntry[] sections, LDrawRenderer renderer) {
        this.brick = brick;
        this.sections = sections;
        this.renderer = renderer;
    }

    /**
     * Sections for LDraw colour codes. Their RGB values are 0: LDView has its own colour table.
     */
    public static ColorEntry[] colors(int... codes) {
        return Arrays.stream(codes).mapToObj(code -> new ColorEntry(code, 0, 0, 0, 255, null)).toArray(ColorEntry[]::new);
    }

    public LDrawFile getBrick() {
        return brick;
    }

    @Override
    public ColorEntry[] getSections() {
        return sections;
    }

    @Override
    public Identifiable getIdentifier() {
        return brick;
    }

    /** LDView renders at a fixed size; the zoom is not used. */
    @Override
    public Image renderImage(float zoom) {
        return renderer.getPartImage(this);
    }

    /** An LDraw part is never flexed: it is its own plain form. */
    @Override
    public Renderable getFallback() {
        return this;
    }

    @Override
    public int hashCode() {
        return Objects.hash(brick.getFileName(), Arrays.hashCode(sections));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LDrawPart))
            return false;
        LDrawPart other = (LDrawPart) obj;
        return brick.getFileName().equals(other.brick.getFileName()) && Arrays.equals(sections, other.sections);
    }
}
