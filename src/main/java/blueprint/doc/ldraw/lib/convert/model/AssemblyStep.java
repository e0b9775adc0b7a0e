package blueprint.doc.ldraw.lib.convert.model;

import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.doc.TreeNode;
import blueprint.io.IdGenerator;
import blueprint.math.Transform2;

import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

/**
 * A step of an {@link Assembly}: its parts and the submodels placed in it.
 */
public class AssemblyStep implements Step {

    private final Assembly model;
    private final int id;
    private final ObservableList parts = FXCollections.observableArrayList();
    private final ObservableList submodels = FXCollections.observableArrayList();
    private final Transform2 transform = new Transform2();

    AssemblyStep(Assembly model, int id) {
        this.model = model;
        this.id = id;
        // Parts and submodels added to the lists get this step as their parent.
        parts.addListener((ListChangeListener) c -> {
            while (c.next())
                c.getAddedSubList().forEach(p -> ((PlacedPart) p).step = this);
        });
        submodels.addListener((ListChangeListener) c -> {
            while (c.next())
                c.getAddedSubList().forEach(m -> ((Assembly) m).parentStep = this);
        });
    }

    @Override
    public List getParts() {
        return parts;
    }

    @Override
    public List getSubmodels() {
        return submodels;
    }

    /** LDView renders the model's file; the part list and the zoom are not passed to it. */
    @Override
    public Image renderImage(List list, float zoom) {
        return model.renderer.getAssemblyImage(model);
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public Model addSubmodel() {
        return addSubmodelAt(IdGenerator.next());
    }

    /** A new empty submodel, read from no file, at the front of the list */
    @Override
    public Model addSubmodelAt(int id) {
        Assembly submodel = new Assembly(id, null, model.getDefaultColor(), model.getDepth() + 1, model.renderer);
        submodels.add(0, submodel);
        return submodel;
    }

    @Override
    public boolean move(boolean up) {
        // Swaps with the neighbour; the first step can't move up, the last can't move down.
        List steps = model.getSteps();
        int index = steps.indexOf(this);
        int other = index + (up ? -1 : 1);
        if (other < 0 || other >= steps.size())
            return false;
        Collections.swap(steps, index, other);
        return true;
    }

    @Override
    public void removeSubmodel(Model submodel) {
        submodels.remove(submodel);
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
        return model;
    }
}
