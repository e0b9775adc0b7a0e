package blueprint.scene.model;

import blueprint.doc.RenderSection;
import blueprint.brick.Finish;

/**
 * Implementation of a {@link RenderSection} for parts.
 */
public class ColorEntry implements RenderSection {

    /** Color index */
    public final int colorCode;
    public final int red;
    public final int green;
    public final int blue;
    /** Alpha */
    public final int alpha;
    /** Finish to be used for rendering */
    public final Finish finish;

    /**
     * Creates a new section from the given attributes
     * @param colorCode color index
     * @param red red value
     * @param green green value
     * @param blue blue value
     * @param alpha alpha
     * @param finish finish to be used for rendering
     */
    public ColorEntry(int colorCode, int red, int green, int blue, int alpha, Finish finish) {
        this.colorCode = colorCode;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.finish = finish;
    }

    @Override
    public int getRed() {
        return red;
    }

    @Override
    public int getGreen() {
        return green;
    }

    @Override
    public int getBlue() {
        return blue;
    }

    @Override
    public String getName() {
        // The name is derived from the code alone; for example, code 4 gives "Color: 4".
        return "Color: "+colorCode;
    }

    /**
     * Hash and equality use only colorCode, so entries that differ in alpha, finish or the
     * other values still compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + colorCode;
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
        ColorEntry other = (ColorEntry) obj;
        if (colorCode != other.colorCode)
            return false;
        return true;
    }

    @Override
    public int getCode() {
        return colorCode;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }
}
