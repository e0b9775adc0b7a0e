/*
 * Checks how GroupLayouter fills a model's steps from a list of parts and a tree of GroupNode
 * groups, reading the result back as the Y heights of each step's parts. Ungrouped parts are
 * sorted by height into steps of up to five. Each group that holds parts becomes a submodel,
 * carried by an extra empty step of the model above it.
 */
package blueprint.doc;

import static org.junit.jupiter.api.Assertions.*;

import blueprint.math.Transform2;
import blueprint.scene.model.PartInstance;
import blueprint.scene.model.Submodel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class GroupLayouterTest {

    /** Parts 0..count-1, part i at height (i * 7) % count. */
    private static List parts(int count) {
        List parts = new ArrayList();
        for (int i = 0; i < count; i++) {
            Transform2 transform = new Transform2();
            // Because 7 shares no factor with the counts used here, every height from 0 to count-1
            // occurs exactly once; with 12 parts, part 1 is at height 7 and part 5 at height 11.
            transform.ty = (i * 7) % count;
            parts.add(new PartInstance(i, null, transform));
        }
        return parts;
    }

    private static List<List<Integer>> heights(Model model) {
        // Each step becomes the list of its parts' Y translations, cast to int, kept in step
        // order.
        return (List<List<Integer>>) model.getSteps().stream().map(step -> ((Step) step).getParts().stream()
                .map(part -> (int) ((Part) part).getTransform().getY()).collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    @Test
    void ungroupedPartsFillStepsInBatchesByHeight() {
        Model model = new Submodel(null, 100);
        new GroupLayouter().layout(model, parts(12), new GroupNode());
        // Twelve heights 0..11, sorted and cut into steps of five, give 0-4, 5-9 and 10-11.
        assertEquals(List.of(List.of(0, 1, 2, 3, 4), List.of(5, 6, 7, 8, 9), List.of(10, 11)), heights(model));
    }

    @Test
    void groupsBecomeNestedSubmodelsAndEmptyGroupsNone() {
        GroupNode root = new GroupNode(), outer = new GroupNode(), inner = new GroupNode(), empty = new GroupNode();
        outer.partIds = new int[] { 1, 2 };
        inner.partIds = new int[] { 3 };
        outer.children.add(inner);
        root.children.add(empty);
        root.children.add(outer);
        Model model = new Submodel(null, 100);

        new GroupLayouter().layout(model, parts(5), root);

        // With five parts, parts 0 and 4 sit at heights 0 and 3 and stay in the top step. The
        // second step is empty and only carries the outer group's submodel. The empty group adds
        // nothing.
        assertEquals(List.of(List.of(0, 3), List.of()), heights(model));
        Step holder = (Step) model.getSteps().get(1);
        assertEquals(1, holder.getSubmodels().size());
        Model outerModel = (Model) holder.getSubmodels().get(0);
        // The outer group's parts 1 and 2 are at heights 2 and 4; part 3, at height 1, goes one
        // level deeper with the inner group.
        assertEquals(List.of(List.of(2, 4), List.of()), heights(outerModel));
        Model innerModel = (Model) ((Step) outerModel.getSteps().get(1)).getSubmodels().get(0);
        assertEquals(List.of(List.of(1)), heights(innerModel));
        // The inner group's model lies two submodel levels below the top model.
        assertEquals(2, innerModel.getDepth());
    }
}
