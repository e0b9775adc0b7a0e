/*
 * Box listing the steps of a callout submodel. Each step becomes a container holding its 1-based
 * number and an unhighlighted assembly image, and depth is kept in the scene JSON.
 */
package blueprint.scene.bi;

import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.scene.ElasticBox;
import blueprint.scene.TextBox;

import blueprint.io.IdGenerator;

import org.json.JSONObject;

public class Callout extends ElasticBox {

    public int depth;

    public Callout(int id) {
        super(id);
        this.padding = 5;
    }

    /**
     * Appends one container per step, so calling it twice doubles the list; for three steps the
     * labels read 1, 2 and 3.
     */
    public void buildFrom(Model model) {
        depth = model.getDepth();
        for (int i = 0; i < model.getSteps().size(); i++) {
            ElasticBox container = new ElasticBox(IdGenerator.next());
            TextBox stepNo = new TextBox(IdGenerator.next());
            stepNo.setText("" + (i + 1), 20);
            stepNo.setPosition(10, 10);
            container.addChild(stepNo);

            AssemblyBox image = new AssemblyBox(IdGenerator.next());
            image.highlighted = false;
            image.loadStep((Step)model.getSteps().get(i));
            container.addChild(image);

            addChild(container);
        }
    }

    @Override
    public JSONObject save() {
        JSONObject json = super.save();
        json.put("depth", depth);
        return json;
    }

    @Override
    public void load(JSONObject json, Model model) {
        // Depth defaults to 0 when absent, and the padding of 5 set in the constructor is replaced
        // by the saved value in super.load.
        depth = json.optInt("depth", 0);
        super.load(json, model);
    }
}
