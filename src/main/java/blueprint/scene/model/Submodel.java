package blueprint.scene.model;

import util.IdGenerator;
import util.JsonUtils;

import blueprint.doc.Model;
import blueprint.doc.api.Parent;
import blueprint.doc.Renderable;
import blueprint.b.b.TransformParser;
import blueprint.brick.Brick;
import blueprint.brick.BrickModel;
import blueprint.math.Transform2;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.a.f;
import org.a.i;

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
    private transient TransformParser model;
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
     * Use {@link #Submodel(i, TransformParser)} to load the model from a json object
     * </p>
     * @param model instruction model containing designs
     * @param id submodel identifier
     */
    public Submodel(TransformParser model, int id) {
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
    public Submodel(i root, TransformParser model) {
        // Registered before the json steps are added below, so each loaded step receives its
        // parent through onStepsChanged.
        steps.addListener(this::onStepsChanged);
        // Load common attributes
        this.id = root.d("id");
        // Registers the stored id with IdGenerator, which also supplies new ids through next().
        IdGenerator.reserve(id);
        this.model = model;
        if(root.i("customTransform")) {
            float[] matrix = JsonUtils.toFloatArray(root.e("customTransform"));
            // setTransform copies the values into the existing transform rather than replacing the
            // object.
            setTransform((Transform2) (new Transform2()).load(FloatBuffer.wrap(matrix)));
        }
        if(root.i("isCallout")) setCallout((Boolean)root.b("isCallout"));
        // Load steps
        f steps = root.e("steps");
        for(int i=0;i<steps.a();i++) {
            i objJ = (i)steps.a(i);
            Step step = new Step(objJ, model);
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
    public blueprint.doc.api.Step addStep(blueprint.doc.api.Step after) {
        return addStepAfter(after, IdGenerator.next());
    }

    @Override
    public blueprint.doc.api.Step addStepAfter(blueprint.doc.api.Step after, int id) {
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
    public void insertStep(int index, blueprint.doc.api.Step step) {
        // Only Step instances are accepted; other implementations throw ClassCastException.
        steps.add(index, (Step)step);
    }

    @Override
    public void removeStep(blueprint.doc.api.Step step) {
        steps.remove(step);
    }

    @Override
    public Renderable createBrickModel(String designId, int... cols) {
        // Load colors
        ColorEntry[] colors = Arrays.stream(cols)
                .mapToObj(j -> (ColorEntry) model.getColors().get(j))
                .toArray(ColorEntry[]::new);
        // Load model
        Brick b = model.getBrickLibrary().getBrick(Integer.parseInt(designId));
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
    public Parent getParentStep() {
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
