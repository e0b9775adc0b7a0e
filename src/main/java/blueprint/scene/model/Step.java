package blueprint.scene.model;

import blueprint.io.IdGenerator;
import util.JsonUtils;

import blueprint.doc.Model;
import blueprint.doc.TreeNode;
import blueprint.doc.Part;
import blueprint.io.ldd.LxfLoader;
import blueprint.math.Transform2;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of {@link blueprint.doc.Step}
 */
public class Step implements blueprint.doc.Step {

    /** Part list */
    private ObservableList parts = FXCollections.observableArrayList();
    /** Submodel list */
    private ObservableList submodels = FXCollections.observableArrayList();
    /** Submodel containing this step */
    transient Submodel submodel;
    /** Instruction model with design, color and rendering information */
    private transient LxfLoader model;
    /** Step identifier */
    private int id;
    /** Custom transformation of this step */
    private Transform2 transform = new Transform2();

    /**
     * Creates a new step with the given identifier and model
     * @param model instruction model with model information
     * @param id identifier
     */
    Step(LxfLoader model, int id) {
        this.id = id;
        this.model = model;
        // Listeners attach the parent step to every part and submodel added to these lists.
        parts.addListener(this::onPartsChanged);
        submodels.addListener(this::onSubmodelsChanged);
    }

    /**
     * Creates a new step from a loaded json object
     * @param root json object
     * @param model instruction model for design information
     */
    public Step(JSONObject root, LxfLoader model) {
        // Listeners are registered before the json content is loaded, so every loaded part and
        // submodel gets this step as its parent.
        parts.addListener(this::onPartsChanged);
        submodels.addListener(this::onSubmodelsChanged);
        this.model = model;
        id = root.getInt("id");
        // Registers the stored id with IdGenerator, which also supplies new ids through next().
        IdGenerator.reserve(id);
        if(root.has("customTransform")) {
            float[] matrix = JsonUtils.toFloatArray(root.getJSONArray("customTransform"));
            setTransform(new Transform2().load(FloatBuffer.wrap(matrix)));
        }
        // Get parts
        JSONArray parts  = root.getJSONArray("parts");
        for(int i=0;i<parts.length();i++) {
            JSONObject partJson = parts.getJSONObject(i);
            PartInstance part = new PartInstance(partJson, model);
            // Adding through the observable list fires onPartsChanged, which sets this step on the
            // part.
            getParts().add(part);
        }
        // Get submodels
        JSONArray submodels = root.getJSONArray("submodels");
        for(int i=0;i<submodels.length();i++) {
            JSONObject submodelJson = submodels.getJSONObject(i);
            Submodel submodel = new Submodel(submodelJson, model);
            // Loaded submodels are appended in stored order, while addSubmodel and addSubmodelAt
            // insert at the front.
            this.submodels.add(submodel);
        }
    }

    /**
     * Sets the parent step for the new added parts
     * @param change notification from the list
     */
    private void onPartsChanged(ListChangeListener.Change change) {
        // Only the first change batch is read. Removed parts keep their step reference.
        change.next();
        for(Part e : (List<Part>)change.getAddedSubList()) {
            ((PartInstance)e).setStep(this);
        }
    }

    /**
     * Sets the parent step for the new added submodels
     * @param change notification from the list
     */
    private void onSubmodelsChanged(ListChangeListener.Change change) {
        change.next();
        for(Submodel e : (List<Submodel>)change.getAddedSubList()) {
            e.setParentStep(this);
        }
    }

    @Override
    public List getSubmodels() {
        return submodels;
    }

    public Submodel getSubmodel() {
        return submodel;
    }

    public ObservableList getParts() {
        return parts;
    }

    /**
     * The image is cumulative. It shows the render parts of this step, then those of each earlier
     * step until getPrevious returns null.
     */
    @Override
    public Image renderImage(List models, float size) {
        // Collect the parts of this step and all previous steps
        ArrayList parts = new ArrayList<>();
        Step pStep = this;
        while(pStep != null) {
            parts.addAll(pStep.getAllParts());
            pStep = (Step) pStep.getPrevious();
        }

        // A null model list is treated as empty.
        List mList = models==null?new ArrayList<>():models;
        Transform2 transform = getAbsoluteTransform();
        return model.getRenderer().renderAssembly(parts, mList, transform, true, size);
    }

    @Override
    public void removeSubmodel(Model model) {
        submodels.remove(model);
    }

    @Override
    public Model addSubmodel() {
        Submodel newModel = new Submodel(model, IdGenerator.next());
        // New submodels go to the front of the list, index 0.
        submodels.add(0, newModel);
        return newModel;
    }

    @Override
    public Model addSubmodelAt(int id) {
        Submodel newModel = new Submodel(model, id);
        submodels.add(0, newModel);
        return newModel;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Sets the parent model for this step
     * <p>
     *      This is an inner API method and should not be called manually:
     *      {@link Submodel#addStepAfter(blueprint.doc.Step)} and {@link Submodel#addStepAfter(blueprint.doc.Step, int)}
     *      handle the parent assignment
     * </p>
     * @param submodel parent model
     */
    void setSubmodel(Submodel submodel) {
        this.submodel = submodel;
    }

    @Override
    public boolean move(boolean up) {
        // The step must belong to a Submodel. It swaps places with its neighbour; for example,
        // moving up from index 2 swaps it with index 1.
        List steps = getSubmodel().getSteps();
        // Get steps
        int index = steps.indexOf(this);
        if(up) {
            // The first step cannot move up and the last cannot move down; in both cases nothing
            // changes and false is returned.
            if(index==0) return false;
        }
        else{
            if(index==steps.size()-1) return false;
        }
        Collections.swap(steps, index, index+(up?-1:1));
        return true;
    }

    @Override
    public Transform2 getTransform() {
        return transform;
    }

    @Override
    public void setTransform(Transform2 transform) {
        // Copies the values into the existing transform.
        this.transform.set(transform);
    }

    @Override
    public TreeNode getParent() {
        return getSubmodel();
    }

    @Override
    public Model getModel() {
        return getSubmodel();
    }
}
