package blueprint.scene.model;

import blueprint.io.IdGenerator;
import util.JsonUtils;

import blueprint.doc.Identifiable;
import blueprint.doc.TreeNode;
import blueprint.doc.Part;
import blueprint.doc.Renderable;
import blueprint.doc.RenderSection;
import blueprint.io.ldd.LxfLoader;
import blueprint.brick.Brick;
import blueprint.brick.BrickModel;
import blueprint.math.Transform2;

import java.nio.FloatBuffer;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of a part instance in a step
 */
public class PartInstance implements Part {

    /** Part rendering information (brick definition and colors) */
    public BrickModel part;

    private Step step;

    /** Custom transform for this instance */
    public Transform2 transform;

    private int id;

    /**
     * Creates a new part instance.
     *
     * @param id part instance identifier
     * @param part part renderable information
     * @param transform transform for the instance
     */
    public PartInstance(int id, BrickModel part, Transform2 transform) {
        this.part = part;
        this.transform = transform;
        this.id = id;
    }

    /**
     * Loads a part instance from a json object
     * @param root json object
     * @param model instruction model
     */
    public PartInstance(JSONObject root, LxfLoader model) {
        // Read definition
        int id = root.getInt("id");
        // Registers the stored id with IdGenerator, the same generator whose next() supplies ids
        // for steps and submodels created later in this model.
        IdGenerator.reserve(id);
        String designId = root.getString("designId");
        float[] matrix = JsonUtils.toFloatArray(root.getJSONArray("transform"));
        Transform2 transform = new Transform2().load(FloatBuffer.wrap(matrix));
        // Each stored value is a colour code of model.getMaterials(); the order of the array is kept, so
        // the first entry stays the first section.
        ColorEntry[] cols = Arrays.stream(JsonUtils.toIntArray(root.getJSONArray("colors")))
                .mapToObj(k -> (ColorEntry) model.getMaterials().get(k))
                .toArray(ColorEntry[]::new);
        // designId is stored as a string but must parse as an int; anything else throws
        // NumberFormatException.
        Brick brick = model.getBrickCache().getBrick(Integer.parseInt(designId));
        // Bones are optional. When present, one matrix per bone is read and the flexed brick from
        // flex() replaces the plain one.
        if(root.has("bones")) {
            JSONArray array = root.getJSONArray("bones");
            Transform2[] transforms = new Transform2[array.length()];
            for(int i=0;i<transforms.length;i++) {
                float[] mat = JsonUtils.toFloatArray(array.getJSONArray(i));
                transforms[i] = new Transform2().load(FloatBuffer.wrap(mat));
            }
            brick = brick.flex(transforms);
        }
        // Set attributes
        this.id = id;
        this.transform = transform;
        this.part = new BrickModel(brick, cols, model.getRenderer());
    }

    public BrickModel getPart() {
        return part;
    }

    public Brick getPartDefinition() {
        return part.getBrick();
    }

    public ColorEntry[] getColors() {
        return part.getSections();
    }

    @Override
    public Transform2 getTransform() {
        return transform;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Hash and equality use only the id, so two instances with the same id match in list lookups
     * and removal even if their transforms or colors differ.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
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
        PartInstance other = (PartInstance) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public Step getStep() {
        return step;
    }

    /**
     * Sets this part instance's parent step
     *
     * This is an internal API and should not be called manually (use {@link Step#getParts()} instead).
     *
     * @param step parent step
     */
    void setStep(Step step) {
        this.step = step;
    }

    @Override
    public void copyFrom(Part p) {
        // Only PartInstance is accepted; any other Part throws ClassCastException. The id stays as
        // it is.
        PartInstance i = (PartInstance)p;
        // Copies the values into the existing transform, so holders of this.transform see the
        // change.
        this.transform.set(i.transform);
        part.setSections(i.part.getParts());
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        obj.put("id", getId());
        obj.put("transform", getTransform().toArray());
        obj.put("designId", getPartDefinition().getId());
        // Bones are written only for flexed definitions, matching the optional read in the loading
        // constructor.
        if(getPartDefinition().flexed) obj.put("bones", toBoneArray(getPartDefinition().transforms));
        obj.put("colors", Arrays.stream(getPart().getSections()).mapToInt(ColorEntry::getCode).toArray());
        return obj;
    }

    /**
     * Serialize transform array into json array
     *
     * @param transforms transform array
     * @return json array with one entry per transform
     */
    private JSONArray toBoneArray(Transform2[] transforms) {
        JSONArray arr = new JSONArray();
        for(Transform2 tx : transforms) {
            arr.put(tx.toArray());
        }
        return arr;
    }

    @Override
    public Renderable getRenderable() {
        return getPart();
    }

    @Override
    public RenderSection[] getSections() {
        return getColors();
    }

    @Override
    public TreeNode getParent() {
        return getStep();
    }

    public blueprint.doc.Step getStepInfo() {
        return getStep();
    }

    @Override
    public Identifiable getIdentifier() {
        return getPartDefinition();
    }
}
