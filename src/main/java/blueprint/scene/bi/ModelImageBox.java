/*
 * Image of a whole model, found by buildId on load and rendered at scale times the page part
 * scale.
 */
package blueprint.scene.bi;

import blueprint.doc.Model;
import blueprint.model.Page;

import org.json.JSONObject;

public class ModelImageBox extends ZoomedImage {

    public int buildId;

    public ModelImageBox(int id) {
        super(id);
    }

    public void setModel(Model model) {
        buildId = model.getId();
        // Records the model's id before rendering, so save writes the id of the model shown.
        image = model.renderImage(null, scale * Page.defaultSetup.getPartScale());
    }

    @Override
    public JSONObject save() {
        JSONObject json = super.save();
        json.put("buildId", buildId);
        return json;
    }

    @Override
    public void load(JSONObject json, Model model) {
        super.load(json, model);
        buildId = json.getInt("buildId");
        loadFrom(model);
    }

    @Override
    public void loadFrom(Model model) {
        // The found node is cast to Model.
        setModel((Model)model.findNode(buildId));
    }
}
