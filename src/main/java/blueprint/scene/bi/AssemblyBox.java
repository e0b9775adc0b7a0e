/*
 * Image of a build step, found by id in the model and rendered at this item's zoom times the
 * page's assembly scale.
 */
package blueprint.scene.bi;

import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.model.Page;

import org.json.JSONObject;

public class AssemblyBox extends ZoomedImage {

    public int buildId;

    /**
     * Chooses which renderImage form loadStep uses, so it must be set before loadStep runs.
     */
    public boolean highlighted;

    public AssemblyBox(int id) {
        super(id);
    }

    protected void loadStep(Step step) {
        buildId = step.getId();
        // The highlighted case uses the one-argument render; otherwise null is passed as the first
        // argument.
        image = highlighted ? step.renderImage(scale * Page.defaultSetup.getAssemblyScale()) : step.renderImage(null, scale * Page.defaultSetup.getAssemblyScale());
    }

    @Override
    public JSONObject save() {
        JSONObject json = super.save();
        json.put("highlighted", highlighted);
        json.put("buildId", buildId);
        return json;
    }

    @Override
    public void load(JSONObject json, Model model) {
        super.load(json, model);
        highlighted = json.getBoolean("highlighted");
        buildId = json.getInt("buildId");
        // buildId and highlighted must be read before this call, because loadFrom looks up the
        // step by buildId and the render depends on highlighted.
        loadFrom(model);
    }

    @Override
    public void loadFrom(Model model) {
        loadStep((Step)model.findNode(buildId));
    }
}
