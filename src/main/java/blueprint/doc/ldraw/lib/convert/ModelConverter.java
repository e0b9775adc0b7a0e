package blueprint.doc.ldraw.lib.convert;

import blueprint.doc.Step;
import blueprint.doc.ldraw.lib.convert.model.Assembly;
import blueprint.doc.ldraw.lib.convert.model.LDrawPart;
import blueprint.doc.ldraw.lib.convert.model.PlacedPart;
import blueprint.doc.ldraw.lib.parser.FileType;
import blueprint.doc.ldraw.lib.parser.LDrawFile;
import blueprint.io.IdGenerator;
import blueprint.math.Transform2;
import blueprint.render.LDrawRenderer;

import java.util.List;

/**
 * Turns a loaded LDraw file into a Model: a step for each of its steps, a part for each type 1 line
 * naming a part, and a submodel for each line naming another section of the file.
 */
public class ModelConverter {

    /** LDraw's main colour code, which the main model is drawn in */
    private static final int MAIN_COLOR = 16;

    private final LDrawRenderer renderer;

    /**
     * @param renderer renders the images of the model's parts and assemblies
     */
    public ModelConverter(LDrawRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * @param file main model
     * @param level depth of the model, 0 for a main model; its submodels are one deeper
     */
    public Assembly convert(LDrawFile file, int level) {
        return convert(file, level, MAIN_COLOR, new Transform2());
    }

    private Assembly convert(LDrawFile file, int level, int color, Transform2 placement) {
        Assembly assembly = new Assembly(IdGenerator.next(), file, color, level, renderer);
        for (List<LDrawFile.Reference> lines : file.getSteps()) {
            Step step = assembly.addStepAfter(null);
            for (LDrawFile.Reference line : lines) {
                // Part transforms are in the main model's frame: a submodel's lines are moved by
                // the line that placed it.
                Transform2 transform = Transform2.mul(placement, line.transform, null);
                // Colour 16 is the colour of the line that placed this file.
                int lineColor = line.color == MAIN_COLOR ? color : line.color;
                if (line.file.getType() == FileType.SUBMODEL)
                    step.getSubmodels().add(convert(line.file, level + 1, lineColor, transform));
                else
                    step.getParts().add(new PlacedPart(IdGenerator.next(), new LDrawPart(line.file, LDrawPart.colors(lineColor), renderer), transform));
            }
        }
        return assembly;
    }
}
