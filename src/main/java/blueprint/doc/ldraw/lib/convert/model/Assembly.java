package blueprint.doc.ldraw.lib.convert.model;

import blueprint.doc.Model;
import blueprint.doc.Renderable;
import blueprint.doc.Step;
import blueprint.doc.TreeNode;
import blueprint.doc.ldraw.lib.parser.FileType;
import blueprint.doc.ldraw.lib.parser.LDrawFile;
import blueprint.io.IdGenerator;
import blueprint.math.Transform2;
import blueprint.render.LDrawRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A model or submodel read from an LDraw file: its steps, and the file or section that LDView
 * renders as its image.
 */
public class Assembly implements Model {

    /** The file or 0 FILE section read; null for a submodel made in the program */
    public final LDrawFile file;
    private final int id;
    private final int defaultColor;
    private final int depth;
    final LDrawRenderer renderer;
    private final List steps = new ArrayList();
    private final Transform2 transform = new Transform2();
    private boolean callout;
    /** Set when the submodel is added to a step's submodel list */
    AssemblyStep parentStep;

    /**
     * @param defaultColor colour code of the line that placed this submodel
     * @param depth 0 for a main model, one more for each submodel level
     */
    public Assembly(int id, LDrawFile file, int defaultColor, int depth, LDrawRenderer renderer) {
        this.id = id;
        this.file = file;
        this.defaultColor = defaultColor;
        this.depth = depth;
        this.renderer = renderer;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    @Override
    public List getSteps() {
        return steps;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public Step addStepAfter(Step after) {
        return addStepAfter(after, IdGenerator.next());
    }

    /** A new step after the given one, or at the end when it is null */
    @Override
    public Step addStepAfter(Step after, int stepId) {
        AssemblyStep step = new AssemblyStep(this, stepId);
        steps.add(after == null ? steps.size() : steps.indexOf(after) + 1, step);
        return step;
    }

    @Override
    public void removeStep(Step step) {
        steps.remove(step);
    }

    @Override
    public void insertStep(int index, Step step) {
        steps.add(index, step);
    }

    /** A part kind by its file name (e.g. 3001.dat) and colour codes */
    @Override
    public Renderable createRenderable(String name, int... colors) {
        return new LDrawPart(new LDrawFile(name, FileType.PART, null), LDrawPart.colors(colors), renderer);
    }

    @Override
    public boolean isCallout() {
        return callout;
    }

    @Override
    public void setCallout(boolean callout) {
        this.callout = callout;
    }

    @Override
    public Transform2 getTransform() {
        return transform;
    }

    @Override
    public void setTransform(Transform2 transform) {
        this.transform.set(transform);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public TreeNode getParent() {
        return parentStep;
    }
}
