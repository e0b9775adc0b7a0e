package blueprint.scene.bi;

import blueprint.doc.Model;
import blueprint.doc.Renderable;
import blueprint.model.Page;

import common.IntArrays;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Renders a renderable at scale times the page image size.
 */
public class BrickImage extends ZoomedImage {

    Renderable renderable;

    public BrickImage(int id) {
        super(id);
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
        // Renders immediately, so set scale before calling.
        image = renderable.render(scale * Page.defaultSetup.getImageSize());
    }

    @Override
    public JSONObject save() {
        JSONObject json = super.save();
        // Saved as a design id plus the part keys, which load uses to look the renderable up in
        // the model.
        json.put("designId", renderable.getSection().getId());
        json.put("colors", IntArrays.toJson(Arrays.stream(renderable.getParts()).mapToInt(part -> part.getKey()).toArray()));
        return json;
    }

    @Override
    public void load(JSONObject json, Model model) {
        super.load(json, model);
        // Looks the renderable up again from the model rather than restoring the object itself.
        renderable = model.findRenderable(json.getString("designId"), IntArrays.fromJson(json.getJSONArray("colors")));
        loadFrom(model);
    }

    @Override
    public void loadFrom(Model model) {
        setRenderable(renderable);
    }
}
