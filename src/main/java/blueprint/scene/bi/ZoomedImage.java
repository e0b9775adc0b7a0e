/*
 * Image item with a zoom factor kept in the scene JSON; subclasses rebuild their image from the
 * model through loadFrom.
 */
package blueprint.scene.bi;

import blueprint.doc.Model;
import blueprint.scene.ImageBox;

import org.json.JSONObject;

public abstract class ZoomedImage extends ImageBox {

    public float scale = 1;

    public ZoomedImage(int id) {
        super(id);
    }

    @Override
    public JSONObject save() {
        JSONObject json = super.save();
        json.put("zoom", scale);
        return json;
    }

    @Override
    public void load(JSONObject json, Model model) {
        super.load(json, model);
        // A missing zoom key gives 1. The value is read before subclasses call loadFrom, so their
        // renders use it.
        this.scale = (float)json.optDouble("zoom", 1.0);
    }

    /**
     * Rebuilds the image from the given model.
     */
    public abstract void loadFrom(Model model);
}
