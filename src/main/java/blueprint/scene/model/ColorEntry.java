package blueprint.scene.model;

import blueprint.doc.RenderSection;
import blueprint.brick.Finish;

/**
 * Implementation of a {@link RenderSection} for parts.
 */
public class ColorEntry implements RenderSection {

    /** Color index */
    public final int colorCode;
    public final int valueB;
    public final int valueC;
    public final int valueD;
    /** Alpha */
    public final int valueE;
    /** Finish to be used for rendering */
    public final Finish colorPart;

    /**
     * Creates a new section from the given attributes
     * @param colorCode color index
     * @param valueB second value
     * @param valueC third value
     * @param valueD fourth value
     * @param valueE alpha
     * @param colorPart finish to be used for rendering
     */
    public ColorEntry(int colorCode, int valueB, int valueC, int valueD, int valueE, Finish colorPart) {
        this.colorCode = colorCode;
        this.valueB = valueB;
        this.valueC = valueC;
        this.valueD = valueD;
        this.valueE = valueE;
        this.colorPart = colorPart;
    }

    @Override
    public int getRed() {
        return valueB;
    }

    @Override
    public int getGreen() {
        return valueC;
    }

    @Override
    public int getBlue() {
        return valueD;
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
        // The alpha is held in valueE.
        return valueE;
    }
}
