/*
 * Container item whose size grows to enclose its children, plus a padding value that is kept in
 * the scene JSON.
 */
package blueprint.scene;

import blueprint.doc.Model;

import org.json.JSONObject;

public class ElasticBox extends Item {

    public int padding = 0;

    public ElasticBox(int id) {
        super(id);
    }

    /**
     * Width is the furthest right edge of any child plus padding. Children at x 10 width 30 and at
     * x 0 width 50 give 50 + padding, and no children give padding alone.
     */
    @Override
    public int getWidth() {
        return padding + getChildren().stream().mapToInt(child -> child.getX() + child.getWidth()).max().orElse(0);
    }

    @Override
    public int getHeight() {
        return padding + getChildren().stream().mapToInt(child -> child.getY() + child.getHeight()).max().orElse(0);
    }

    @Override
    public JSONObject save() {
        JSONObject json = super.save();
        json.put("extra", padding);
        return json;
    }

    @Override
    public void load(JSONObject json, Model model) {
        super.load(json, model);
        padding = json.getInt("extra");
    }
}
