package blueprint.doc.ldraw.lib.convert.model;

import blueprint.doc.Part;
import blueprint.doc.Renderable;
import blueprint.doc.Step;
import blueprint.doc.TreeNode;
import blueprint.math.Transform2;
import blueprint.scene.model.ColorEntry;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * A part placed in a step by a type 1 line of an LDraw file.
 */
public class PlacedPart implements Part {

    private final int id;
    private LDrawPart part;
    private final Transform2 transform;
    /** Set when the part is added to a step's part list */
    AssemblyStep step;

    public PlacedPart(int id, LDrawPart part, Transform2 transform) {
        this.id = id;
        this.part = part;
        this.transform = transform;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Renderable getRenderable() {
        return part;
    }

    @Override
    public Transform2 getTransform() {
        return transform;
    }

    @Override
    public void copyFrom(Part p) {
        // The id stays as it is.
        transform.set(p.getTransform());
        part = (LDrawPart) p.getRenderable();
    }

    @Override
    public Step getStep() {
        return step;
    }

    @Override
    public TreeNode getParent() {
        return step;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("transform", transform.toArray());
        obj.put("designId", part.getIdentifier().getId());
        obj.put("colors", Arrays.stream(part.getSections()).mapToInt(ColorEntry::getCode).toArray());
        return obj;
    }
}
