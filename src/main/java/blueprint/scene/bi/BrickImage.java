/*
 * Image of a single part, saved as a design id plus per-section colour codes and re-rendered from
 * the model on load.
 */
package blueprint.scene.bi;

import blueprint.doc.Model;
import blueprint.doc.Renderable;
import blueprint.model.Page;

import util.JsonUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class BrickImage extends ZoomedImage {

    Renderable renderable;

    public BrickImage(int id) {
        super(id);
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
        // Renders at scale times the page part scale, so scale must be set first; load meets this
        // because the zoom is read in super.load.
        image = renderable.renderImage(scale * Page.defaultSetup.getPartScale());
    }

    @Override
    public JSONObject save() {
        JSONObject json = super.save();
        json.put("designId", renderable.getIdentifier().getId());
        json.put("colors", JsonUtils.toJson(Arrays.stream(renderable.getSections()).mapToInt(section -> section.getCode()).toArray()));
        return json;
    }

    @Override
    public void load(JSONObject json, Model model) {
        super.load(json, model);
        // Rebuilds the renderable from the saved design id and the colour code array.
        renderable = model.createRenderable(json.getString("designId"), JsonUtils.toIntArray(json.getJSONArray("colors")));
        loadFrom(model);
    }

    @Override
    public void loadFrom(Model model) {
        // Ignores the model argument and re-renders the current renderable.
        setRenderable(renderable);
    }
}
