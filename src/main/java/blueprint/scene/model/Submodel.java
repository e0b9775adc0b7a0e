package blueprint.scene.model;

import blueprint.io.IdGenerator;
import util.JsonUtils;

import blueprint.doc.Model;
import blueprint.doc.TreeNode;
import blueprint.doc.Renderable;
import blueprint.io.ldd.LxfLoader;
import blueprint.brick.Brick;
import blueprint.brick.BrickModel;
import blueprint.math.Transform2;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of {@link Model} for sub-assemblies
 */
public class Submodel implements Model {

    /**
     * Step list
     */
    private ObservableList steps = FXCollections.observableArrayList();
    /**
     * Submodel identifier
     */
    private int id;
    /**
     * Instruction model containing model information
     */
    private transient LxfLoader model;
    /**
     * Step containing this submodel
     */
    private transient Step parentStep = null;
    /**
     * Custom transform for this submodel
     */
    private Transform2 transform = new Transform2();

    /**
     * Initialize a new empty submodel
     * <p>
     * Use {@link #Submodel(JSONObject, LxfLoader)} to load the model from a json object
     * </p>
     * @param model instruction model containing designs
     * @param id submodel identifier
     */
    public Submodel(LxfLoader model, int id) {
        // The listener is registered before any step is added, so every step added later gets this
        // submodel as its parent.
        steps.addListener(this::onStepsChanged);
        this.id = id;
        this.model = model;
    }

    /**
     * Creates a new submodel from the json object
     * @param root root object describing the submodel
     * @param model instruction model containing designs
     */
    public Submodel(JSONObject root, LxfLoader model) {
        // Registered before the json steps are added below, so each loaded step receives its
        // parent through onStepsChanged.
        steps.addListener(this::onStepsChanged);
        // Load common attributes
        this.id = root.getInt("id");
        // Registers the stored id with IdGenerator, which also supplies new ids through next().
        IdGenerator.reserve(id);
        this.model = model;
        if(root.has("customTransform")) {
            float[] matrix = JsonUtils.toFloatArray(root.getJSONArray("customTransform"));
            // setTransform copies the values into the existing transform rather than replacing the
            // object.
            setTransform(new Transform2().load(FloatBuffer.wrap(matrix)));
        }
        if(root.has("isCallout")) setCallout(root.getBoolean("isCallout"));
        // Load steps
        JSONArray steps = root.getJSONArray("steps");
        for(int i=0;i<steps.length();i++) {
            JSONObject stepJson = steps.getJSONObject(i);
            Step step = new Step(stepJson, model);
            this.steps.add(step);
        }
    }

    /**
     * Sets the parent submodel for the new added steps
     * @param change notification from the list
     */
    private void onStepsChanged(ListChangeListener.Change change) {
        // Only the first change batch is read. Added steps get this submodel as parent; removed
        // steps keep their reference.
        change.next();
        for(Step e : (List<Step>)change.getAddedSubList()) {
            e.setSubmodel(this);
        }
    }

    @Override
    public List getSteps() {
        return steps;
    }

    @Override
    public int getDepth() {
        // A top-level submodel has depth 0. A submodel inside a step of that submodel has depth 1,
        // and each further level adds one.
        return (parentStep==null)?0:(parentStep.getSubmodel().getDepth()+1);
    }

    @Override
    public blueprint.doc.Step addStepAfter(blueprint.doc.Step after) {
        return addStepAfter(after, IdGenerator.next());
    }

    @Override
    public blueprint.doc.Step addStepAfter(blueprint.doc.Step after, int id) {
        Step step = new Step(model, id);
        // Set directly as well as through the list listener, so the parent is already known before
        // the add.
        step.submodel = this;
        if(after==null) {
            steps.add(step);
        }
        else {
            // If after is not in the list, indexOf returns -1 and the new step is inserted at
            // index 0.
            int index = steps.indexOf(after);
            steps.add(index+1, step);
        }
        return step;
    }

    @Override
    public void insertStep(int index, blueprint.doc.Step step) {
        // Only Step instances are accepted; other implementations throw ClassCastException.
        steps.add(index, (Step)step);
    }

    @Override
    public void removeStep(blueprint.doc.Step step) {
        steps.remove(step);
    }

    @Override
    public Renderable createRenderable(String designId, int... cols) {
        // Load colors
        ColorEntry[] colors = Arrays.stream(cols)
                .mapToObj(j -> (ColorEntry) model.getMaterials().get(j))
                .toArray(ColorEntry[]::new);
        // Load model
        Brick b = model.getBrickCache().getBrick(Integer.parseInt(designId));
        return new BrickModel(b, colors, model.getRenderer());
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Sets the parent step for this submodel
     * <p>
     *     This is an inner API and should not be called manually: {@link Step#addSubmodel} and {@link Step#addSubmodelAt(int)}
     *     handle the step assignment
     * </p>
     * @param parent parent step
     */
    void setParentStep(Step parent) {
        this.parentStep = parent;
    }

    @Override
    public TreeNode getParent() {
        return parentStep;
    }

    @Override
    public void setTransform(Transform2 transform) {
        // Copies the values into the existing transform, so earlier references returned by
        // getTransform stay valid.
        this.transform.set(transform);
    }

    @Override
    public Transform2 getTransform() {
        return transform;
    }

    /**
     * Flag indicating if this submodel is a callout
     */
    private boolean callout=false;

    @Override
    public boolean isCallout() {
        return callout;
    }

    @Override
    public void setCallout(boolean callout) {
        this.callout=callout;
    }
}
