/*
 * Imports the sample house file and checks the result: steps and submodels built from its parts,
 * their colours and flexing, generated ids that never clash with part ids, and the pages and steps
 * panel with their rendered images. It also checks that two renderers can draw in turn without
 * disturbing each other. countPixels, which DesignFileTest also uses, finds a colour in an image
 * within a shading tolerance.
 */
package blueprint;

import static org.junit.jupiter.api.Assertions.*;

import blueprint.doc.Model;
import blueprint.doc.Part;
import blueprint.doc.Step;
import blueprint.doc.TreeNode;
import blueprint.io.ldd.LxfLoader;
import blueprint.model.Page;
import blueprint.render2.SceneRenderer;
import blueprint.scene.Item;
import blueprint.scene.TextBox;
import blueprint.scene.bi.AssemblyBox;
import blueprint.scene.bi.PartListBox;
import blueprint.scene.model.PartInstance;
import blueprint.ui.StepBox2;
import blueprint.ui.SubModelBox;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;

import org.junit.jupiter.api.Test;

class ImportLxfTest {

    @Test
    void importFillsStepsPanelAndPagesWithRenderedImages() throws Exception {
        Blueprint blueprint = TestWindow.importLxf(TestWindow.HOUSE);
        Model model = blueprint.model;

        // ungrouped parts fill the first step, ordered by height; the group is a submodel in a new step
        assertEquals(2, model.getSteps().size());
        Step first = (Step) model.getSteps().get(0), second = (Step) model.getSteps().get(1);
        // Ids 2 and 3 are missing here because they belong to the group.
        assertEquals(List.of(0, 4, 1, 5), ids(first.getParts()));
        assertTrue(second.getParts().isEmpty());
        Model group = (Model) second.getSubmodels().get(0);
        assertEquals(List.of(2, 3), ids(((Step) group.getSteps().get(0)).getParts()));

        // colours by code, "0" repeating the first; the part with two bones is flexed
        PartInstance brick = (PartInstance) model.getPart(0);
        assertEquals(21, brick.getColors()[0].getCode());
        assertEquals(21, brick.getColors()[1].getCode());
        assertTrue(((PartInstance) model.getPart(4)).getPartDefinition().flexed);

        // generated ids never take a part's id
        List<Integer> generated = new ArrayList<>();
        // Ids are collected from every model node except parts, and from every scene item on every
        // page.
        collectIds(model, generated);
        for (Page page : blueprint.renderer.pages)
            page.scene.forEachDescendant(item -> generated.add(((Item) item).getId()));
        // No generated id may equal one of the part ids 0 to 5.
        assertTrue(generated.stream().noneMatch(List.of(0, 1, 2, 3, 4, 5)::contains), generated.toString());
        // The list and its distinct() view have the same size only when no id appears twice.
        assertEquals(generated.size(), generated.stream().distinct().count());

        // the submodel's page comes before the step that holds it, tinted by its depth
        List<Page> pages = blueprint.renderer.pages;
        assertEquals(3, pages.size());
        assertEquals(Page.paletteColor(0), pages.get(0).scene.background);
        assertEquals(Page.paletteColor(1), pages.get(1).scene.background);
        // Page 1's assembly belongs to the group's first step, as its buildId shows.
        AssemblyBox subAssembly = (AssemblyBox) pages.get(1).scene.findChildren(AssemblyBox.class, false).get(0);
        assertEquals(((Step) group.getSteps().get(0)).getId(), subAssembly.buildId);
        assertTrue(countPixels(subAssembly.image, 255, 51, 204) > 100, "the step's new parts highlighted");

        // each kind of part once, with its count
        PartListBox partList = (PartListBox) pages.get(0).scene.findChildren(PartListBox.class, false).get(0);
        List<String> counts = new ArrayList<>();
        partList.forEachDescendant(item -> {
            if (item instanceof TextBox)
                counts.add(((TextBox) item).text);
        });
        // The counts are sorted before comparing, so the order of the part list does not matter.
        assertEquals(List.of("1x", "1x", "2x"), counts.stream().sorted().collect(Collectors.toList()));

        // the steps panel: one box per step, the images rendered with the parts' colours
        SubModelBox root = (SubModelBox) blueprint.stepsHBox.getChildren().get(0);
        StepBox2 firstBox = (StepBox2) root.getChildren().get(0);
        // Each of the two colours must cover more than 100 pixels of the first step's image.
        assertTrue(countPixels(firstBox.stepImage.getImage(), 180, 0, 0) > 100, "red bricks");
        assertTrue(countPixels(firstBox.stepImage.getImage(), 30, 90, 168) > 100, "blue brick");
        assertFalse(blueprint.notepad.isDisabled());
    }

    @Test
    void aSecondRendererDrawsWithItsOwnMatricesAndLeavesTheFirstWorking() throws Exception {
        Blueprint blueprint = TestWindow.importLxf(TestWindow.HOUSE);
        SceneRenderer first = ((LxfLoader) blueprint.modelLoader).getRenderer();
        List parts = blueprint.model.getAllParts();
        // The first renderer's image at zoom 2 is kept, to compare against after a second renderer
        // has been made, used and destroyed.
        int[] drawn = Fx.call(() -> TestWindow.pixels(first.renderAssembly(parts, List.of(), null, true, 2)));
        Fx.call(() -> {
            // A second loader gives a second renderer, which loads the same house file.
            LxfLoader other = new LxfLoader(TestWindow.DATABASE);
            SceneRenderer second = other.getRenderer();
            List otherParts = other.load(TestWindow.HOUSE.toPath()).getAllParts();
            // the first renderer's context is current when the second one starts to draw, at another zoom
            first.renderAssembly(parts, List.of(), null, true, 2);
            Image image = second.renderAssembly(otherParts, List.of(), null, true, 3);
            // Two drawings by the second renderer must match pixel for pixel, even though the
            // first renderer drew just before.
            assertArrayEquals(TestWindow.pixels(second.renderAssembly(otherParts, List.of(), null, true, 3)), TestWindow.pixels(image));
            second.destroy();
            return null;
        });
        // After second.destroy(), the first renderer must still draw exactly what it drew at the
        // start.
        assertArrayEquals(drawn, Fx.call(() -> TestWindow.pixels(first.renderAssembly(parts, List.of(), null, true, 2))));
    }

    private static List<Integer> ids(List parts) {
        // Maps each part to its id and keeps the step's order.
        return (List<Integer>) parts.stream().map(p -> ((Part) p).getId()).collect(Collectors.toList());
    }

    /**
     * Walks the tree depth-first and adds the id of each node that is not a part.
     */
    private static void collectIds(TreeNode node, List<Integer> ids) {
        if (!(node instanceof Part))
            ids.add(node.getId());
        for (Object child : node.getChildren())
            collectIds((TreeNode) child, ids);
    }

    /** Pixels of the colour, lit or shaded, within the renderer's light range. */
    static int countPixels(Image image, int red, int green, int blue) {
        PixelReader reader = image.getPixelReader();
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = reader.getArgb(x, y);
                // The channels are taken from ARGB bits 16 to 23, 8 to 15 and 0 to 7.
                int r = argb >> 16 & 255, g = argb >> 8 & 255, b = argb & 255;
                // shade is the pixel's brightest channel divided by the target's brightest
                // channel. Example: a target of 180, 0, 0 and a pixel of 126, 0, 0 give a shade of
                // 0.7, and 180 times 0.7 is 126.
                double shade = Math.max(r, Math.max(g, b)) / (double) Math.max(red, Math.max(green, blue));
                // Only opaque pixels count. shade must lie above 0.5 and at most 1.01, and each
                // channel must be within 12 of the target channel scaled by shade.
                if ((argb >>> 24) == 255 && shade > 0.5 && shade <= 1.01 && Math.abs(r - red * shade) < 12
                        && Math.abs(g - green * shade) < 12 && Math.abs(b - blue * shade) < 12)
                    count++;
            }
        return count;
    }
}
