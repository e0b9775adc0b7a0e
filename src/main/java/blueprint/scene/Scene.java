/*
 * Root item of a page. Its size comes from Page.defaultSetup rather than its contents, it stays in
 * place, and it saves its background colour alongside the inherited item data.
 */
package blueprint.scene;

import blueprint.BlueprintUtils;
import blueprint.doc.Model;
import blueprint.model.Page;

import javafx.scene.paint.Color;

import org.json.JSONObject;

public class Scene extends Item {

    public Color background;

    public Scene(int id, Color color) {
        super(id);
        this.background = color;
    }

    @Override
    public int getWidth() {
        return Page.defaultSetup.width;
    }

    @Override
    public int getHeight() {
        return Page.defaultSetup.height;
    }

    /**
     * The scene itself is never moved
     */
    @Override
    public void moveBy(int x, int y) {
    }

    @Override
    public JSONObject save() {
        JSONObject json = super.save();
        // The colour is written as a hex string and read back with Color.web in load.
        json.put("color", BlueprintUtils.toHexColor(background));
        return json;
    }

    @Override
    public void load(JSONObject json, Model model) {
        // Children and position load first, then the colour.
        super.load(json, model);
        background = Color.web(json.getString("color"));
    }
}
