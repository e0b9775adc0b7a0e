package blueprint.scene.bi;

import blueprint.doc.Model;
import blueprint.doc.Part;
import blueprint.doc.Renderable;
import blueprint.scene.ElasticBox;
import blueprint.scene.TextBox;

import common.Ids;

import java.util.List;
import java.util.Map;

/**
 * A list of part boxes followed by model boxes, with padding 5.
 */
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
        // Adds counts into the caller's map, so the map is changed by this call.
        for (Model model : models)
            if (model.isSubmodel())
                countParts(map, model.getParts());
        // One box per key, in the map's own iteration order.
        for (Renderable part : map.keySet()) {
            Renderable resolvedPart = part.getRenderable();
            ElasticBox parent = new ElasticBox(Ids.next());
            BrickImage image = new BrickImage(Ids.next());
            image.setRenderable(resolvedPart);
            parent.addChild(image);
            TextBox quantity = new TextBox(Ids.next());
            quantity.setText(map.get(resolvedPart) + "x", 10);
            // Places the quantity directly below the image.
            quantity.rpY.set(image.getHeight());
            parent.addChild(quantity);

            addChild(parent);
        }
        // Each non-submodel gets its own "1x" box, even if the same model appears twice in the
        // list.
        for (Model model : models)
            if (!model.isSubmodel()) {
                ElasticBox parent = new ElasticBox(Ids.next());
                ModelImageBox image = new ModelImageBox(Ids.next());
                image.setModel(model);
                parent.addChild(image);
                TextBox quantity = new TextBox(Ids.next());
                quantity.setText("1x", 10);
                quantity.rpY.set(image.getHeight());
                parent.addChild(quantity);
                addChild(parent);
            }
    }

    /**
     * Counts each occurrence by key: two parts with the same key give 2.
     */
    private void countParts(Map<Renderable, Integer> map, List<Part> parts) {
        for (Part part : parts) {
            Integer i = map.get(part.getKey());
            if (i == null) {
                map.put(part.getKey(), 1);
            } else
                map.put(part.getKey(), i + 1);
        }
    }
}
