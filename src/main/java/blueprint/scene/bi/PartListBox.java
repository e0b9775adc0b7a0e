/*
 * Builds the parts list of a step. It adds one box per counted part, with its image and an Nx
 * label beneath, then one 1x box for each submodel that is not a callout.
 */
package blueprint.scene.bi;

import blueprint.doc.Model;
import blueprint.doc.Part;
import blueprint.doc.Renderable;
import blueprint.scene.ElasticBox;
import blueprint.scene.TextBox;

import blueprint.io.IdGenerator;

import java.util.List;
import java.util.Map;

public class PartListBox extends ElasticBox {

    public PartListBox(int id) {
        super(id);
        padding = 5;
    }

    /**
     * Counts the parts of submodels into the map, adds a box per counted part,
     * then a box per model that is not a submodel
     */
    public void buildParts(Map<Renderable, Integer> map, List<Model> models) {
        // The caller's map is updated in place, so callout parts add to the counts already passed
        // in.
        for (Model model : models)
            if (model.isCallout())
                countParts(map, model.getAllParts());
        for (Renderable part : map.keySet()) {
            Renderable resolvedPart = part.getFallback();
            // This method gives the boxes no position, so each stays at 0,0 within the list.
            ElasticBox parent = new ElasticBox(IdGenerator.next());
            BrickImage image = new BrickImage(IdGenerator.next());
            image.setRenderable(resolvedPart);
            parent.addChild(image);
            TextBox quantity = new TextBox(IdGenerator.next());
            // The label is the count the map holds for the fallback renderable, followed by x, and
            // setting y to the image height places it just below the image.
            quantity.setText(map.get(resolvedPart) + "x", 10);
            quantity.y.set(image.getHeight());
            parent.addChild(quantity);

            addChild(parent);
        }
        // Non-callout submodels are shown whole, each with a fixed count of 1.
        for (Model model : models)
            if (!model.isCallout()) {
                ElasticBox parent = new ElasticBox(IdGenerator.next());
                ModelImageBox image = new ModelImageBox(IdGenerator.next());
                image.setModel(model);
                parent.addChild(image);
                TextBox quantity = new TextBox(IdGenerator.next());
                quantity.setText("1x", 10);
                quantity.y.set(image.getHeight());
                parent.addChild(quantity);
                addChild(parent);
            }
    }

    /**
     * Counts by renderable, starting from whatever the map already held: parts A, A, B add 2 to
     * A's entry and 1 to B's.
     */
    private void countParts(Map<Renderable, Integer> map, List<Part> parts) {
        for (Part part : parts) {
            Integer i = map.get(part.getRenderable());
            if (i == null) {
                map.put(part.getRenderable(), 1);
            } else
                map.put(part.getRenderable(), i + 1);
        }
    }
}
