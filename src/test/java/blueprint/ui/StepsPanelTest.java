/*
 * Drives the steps panel of the shared window as a user would, then checks both the document model
 * and the panel's step boxes. Each test imports house.lxf afresh; its top model has two steps. The
 * first holds parts 0, 4, 1 and 5 in that order, and the second holds no parts but one submodel.
 * Menu items are found by opening the real context menu and are fired on the JavaFX thread, after
 * which the test sleeps so animations end. Undo and redo go through the CommandHistory singleton,
 * so a test that records nothing can check canUndo.
 */
package blueprint.ui;

import static org.junit.jupiter.api.Assertions.*;

import blueprint.Blueprint;
import blueprint.Fx;
import blueprint.TestWindow;
import blueprint.doc.Model;
import blueprint.doc.Part;
import blueprint.doc.Step;
import blueprint.math.Transform2;
import blueprint.model.CommandHistory;
import blueprint.model.Page;
import blueprint.scene.bi.Callout;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The steps panel of the program's window on house.lxf: the step menu opened by a right click on
 * a step image, the part lists' menu, keys and drops; commands run through CommandHistory.
 */
class StepsPanelTest {

    /**
     * The shared window; TestWindow returns the same one on every import.
     */
    Blueprint blueprint;
    Model model;
    /**
     * The top model's two steps as they were right after the import; tests compare them by
     * identity.
     */
    Step first, second;

    @BeforeEach
    void importHouse() throws Exception {
        blueprint = TestWindow.importLxf(TestWindow.HOUSE);
        model = root().model;
        first = (Step) model.getSteps().get(0);
        second = (Step) model.getSteps().get(1);
    }

    @Test
    void addStepAfterPutsAnEmptyStepNextAndUndoRemovesIt() throws Exception {
        fire(box(0), "Add step after");
        // The new step is inserted right after the step whose menu was used.
        Step added = (Step) model.getSteps().get(1);
        assertSteps(first, added, second);
        assertTrue(added.getChildren().isEmpty());

        undo();
        assertSteps(first, second);
    }

    @Test
    void createSubmodelAddsOneInsideTheStepAndUndoRemovesIt() throws Exception {
        fire(box(0), "Create submodel");
        Model sub = (Model) first.getSubmodels().get(0);
        assertEquals(1, sub.getSteps().size());
        // The submodel's box becomes the first child of the step box and lists the submodel's
        // steps.
        assertEquals(sub.getSteps(), steps((SubModelBox) box(0).getChildren().get(0)));

        undo();
        assertTrue(first.getSubmodels().isEmpty());
        // After undo, the step box holds only its own root node again.
        assertEquals(List.of(box(0).root), box(0).getChildren());
    }

    @Test
    void treatModelAsCalloutTogglesTheSubmodelAndReflowShowsItAsCallout() throws Exception {
        // The item is disabled in the menu of a step of the top model.
        assertTrue(item(box(0), "Treat model as callout").isDisable());
        // The first step box inside the submodel held by the second step.
        StepBox2 subBox = (StepBox2) ((SubModelBox) box(1).getChildren().get(0)).getChildren().get(0);
        Model sub = subBox.step.getModel();
        fire(subBox, "Treat model as callout");
        assertTrue(sub.isCallout());
        assertTrue(((CheckMenuItem) item(subBox, "Treat model as callout")).isSelected());

        // Reflow is private to the window, so it is called by reflection with no argument.
        TestWindow.invoke(blueprint, "doReflowButton", null);
        List<Page> pages = (List<Page>) field(field(blueprint, "renderer"), "pages");
        assertEquals(1, pages.size(), "no page of its own");
        // A one-element array lets the lambda add to the count.
        long[] callouts = {0};
        pages.get(0).scene.forEachDescendant(item -> callouts[0] += item instanceof Callout ? 1 : 0);
        assertEquals(1, callouts[0]);

        // Two undos are needed before the callout flag is cleared.
        undo();
        undo();
        assertFalse(sub.isCallout());
    }

    @Test
    void deleteStepRemovesAnEmptyStepAndUndoPutsItBack() throws Exception {
        fire(box(0), "Add step after");
        // Read from the panel, so the check after undo can test that this same object comes back.
        Step added = box(1).step;
        fire(box(1), "Delete step");
        assertSteps(first, second);

        undo();
        assertSteps(first, added, second);
    }

    @Test
    void copyImagePutsTheStepImageOnTheClipboard() throws Exception {
        fire(box(0), "Copy image to clipboard");
        // Pixels are compared, since the clipboard hands back a different Image object.
        assertArrayEquals(image(0), TestWindow.pixels(Fx.call(() -> Clipboard.getSystemClipboard().getImage())));
    }

    @Test
    void moveSwapsTheStepWithItsNeighbourAndUndoSwapsBack() throws Exception {
        int[] image = image(0);
        fire(box(0), "Move →");
        assertSteps(second, first);
        // The first step's image, now at position 1, differs from its old one because it is drawn
        // after the other step.
        assertFalse(Arrays.equals(image, image(1)), "rendered after the other step");

        undo();
        assertSteps(first, second);
    }

    @Test
    void modelAndStepRotationTurnTheViewAndUndoTurnsBack() throws Exception {
        int[] image = image(1);
        // Reset is disabled while the model transform is the default.
        assertTrue(item(box(0), "Model Rotation", "Reset").isDisable());
        fire(box(0), "Model Rotation", "Rotate ↻");
        // Turning the model redraws the second step too, not only the step whose menu was used.
        assertFalse(Arrays.equals(image, image(1)), "every step of the model rendered again");
        MenuItem reset = item(box(0), "Model Rotation", "Reset");
        assertFalse(reset.isDisable());
        fire(reset);
        // Reset brings back every pixel of the unrotated image.
        assertArrayEquals(image, image(1));
        undo();
        // The first undo takes back the reset, leaving the turn; the second takes back the turn,
        // so the step rotation below starts from the default.
        assertFalse(model.getTransform().isDefault());
        undo();

        fire(box(1), "Step Rotation", "Rotate ⤴");
        // Step rotation changes only that step's transform; undo restores both the transform and
        // the exact pixels.
        assertFalse(Arrays.equals(image, image(1)));
        undo();
        assertTrue(second.getTransform().isDefault());
        assertArrayEquals(image, image(1));
    }

    @Test
    void redrawDrawsThePageAgain() throws Exception {
        Canvas canvas = (Canvas) field(blueprint, "pageCanvas");
        // The canvas is cleared first, so opaque pixels found afterwards can only come from
        // Redraw.
        Fx.call(() -> { canvas.getGraphicsContext2D().clearRect(0, 0, canvas.getWidth(), canvas.getHeight()); return null; });
        fire(box(0), "Debug", "Redraw");
        SnapshotParameters transparent = new SnapshotParameters();
        // With a transparent fill, cleared pixels keep alpha 0 and only drawn ones reach alpha
        // 255.
        transparent.setFill(Color.TRANSPARENT);
        int[] drawn = TestWindow.pixels(Fx.call(() -> canvas.snapshot(transparent, null)));
        // >>> 24 reads the alpha byte without its sign; more than 1000 opaque pixels count as a
        // drawn page.
        assertTrue(Arrays.stream(drawn).filter(argb -> argb >>> 24 == 255).count() > 1000);
    }

    @Test
    void selectingPartsRendersTheStepImageWithThemHighlighted() throws Exception {
        assertEquals(0, highlighted(0));
        // Selecting the first part of the first list renders that step's image again, with the
        // part in the highlight colour.
        Fx.call(() -> { box(0).partList.getSelectionModel().select(0); return null; });
        assertTrue(highlighted(0) > 100);
    }

    @Test
    void draggingSelectedPartsOntoAnotherStepMovesThemThere() throws Exception {
        StepBox2 from = box(0), to = box(1);
        int[] image = image(0);
        Fx.call(() -> {
            ((TabPane) from.getScene().lookup("#notepad")).getSelectionModel().select(1);
            from.getScene().getRoot().applyCss();
            from.getScene().getRoot().layout();
            from.partList.getSelectionModel().selectIndices(0, 1);
            Object cell = from.partList.lookup(".list-cell");
            // A DRAG_DROPPED on the target box, with a cell of the source list as gesture source;
            // indices 0 and 1 are parts 0 and 4.
            to.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, null, 0, 0, 0, 0, TransferMode.MOVE, cell, to, null));
            return null;
        });
        assertEquals(List.of(1, 5), ids(first));
        assertEquals(List.of(0, 4), ids(second));
        assertFalse(Arrays.equals(image, image(0)));
        assertTrue(highlighted(1) > 100, "moved parts selected in their new list");

        undo();
        // Undo puts parts 0 and 4 back in the first step after its other parts, not in their old
        // places.
        assertEquals(List.of(1, 5, 0, 4), ids(first));
        assertTrue(second.getParts().isEmpty());
    }

    @Test
    void cutAndPasteMoveTheSelectedParts() throws Exception {
        StepBox2 one = box(0), two = box(1);
        Fx.call(() -> {
            one.partList.getSelectionModel().select(0);
            // Ctrl+C on the first list, with part 0 selected.
            key(one, KeyCode.C);
            one.partList.getSelectionModel().clearAndSelect(1);
            // Ctrl+V on the second list; afterwards part 0 is only in the second step.
            key(two, KeyCode.V);
            return null;
        });
        assertEquals(List.of(0), ids(second));
        Fx.call(() -> {
            partMenu(two, "Cut").fire();
            partMenu(one, "Paste").fire();
            return null;
        });
        // Cut from the second list and pasted into the first, part 0 is appended after 4, 1 and 5.
        assertEquals(List.of(4, 1, 5, 0), ids(first));

        undo();
        undo();
        // After both undos, the first step keeps the same order with part 0 last, and the second
        // step is empty again.
        assertEquals(List.of(4, 1, 5, 0), ids(first));
        assertTrue(second.getParts().isEmpty());
    }

    @Test
    void useAsBaseOrientationSetsTheModelToTheInverseOfThePart() throws Exception {
        // Index 3 of the first step is part 5.
        Part part = (Part) first.getParts().get(3);
        Image image = box(1).stepImage.getImage();
        Fx.call(() -> {
            box(0).partList.getSelectionModel().select(3);
            partMenu(box(0), "Use as base orientation for model").fire();
            return null;
        });
        // The model transform becomes exactly the inverse of the part's transform.
        assertArrayEquals(Transform2.invert(part.getTransform(), null).toArray(), model.getTransform().toArray());
        // A new Image object on the second box means that step was rendered again.
        assertNotSame(image, box(1).stepImage.getImage(), "every step of the model rendered again");

        undo();
        assertTrue(model.getTransform().isDefault());
    }

    @Test
    void moveIsRefusedAtEitherEnd() throws Exception {
        // The first step can't move left and the last can't move right; nothing is swapped and no
        // command is recorded.
        fire(box(0), "Move ←");
        fire(box(1), "Move →");
        assertSteps(first, second);
        assertFalse(CommandHistory.instance.canUndo());
    }

    @Test
    void deleteIsRefusedWhileTheStepHoldsPartsOrASubmodel() throws Exception {
        for (StepBox2 box : List.of(box(0), box(1))) {
            MenuItem item = item(box, "Delete step");
            // The refusal shows a modal dialog that keeps the fire call from returning until it is
            // closed. So firing runs on another thread while this thread closes the dialog.
            CompletableFuture.runAsync(() -> {
                try {
                    fire(item);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // Both steps get the same message: the first holds parts, the second only a submodel.
            assertEquals("Can't delete a step if it contains parts", TestWindow.closeDialog());
        }
        // Lets the background fire calls finish before the checks.
        settle();
        assertSteps(first, second);
        assertFalse(CommandHistory.instance.canUndo());
    }

    @Test
    void undoAndRedoOfCreateSubmodelKeepTheIds() throws Exception {
        fire(box(0), "Create submodel");
        Model sub = (Model) first.getSubmodels().get(0);
        // These ids, read before the undo, must come back unchanged after redo, for the model and
        // its one step.
        int subId = sub.getId(), stepId = ((Step) sub.getSteps().get(0)).getId();
        undo();
        redo();
        Model again = (Model) first.getSubmodels().get(0);
        assertEquals(subId, again.getId());
        assertEquals(stepId, ((Step) again.getSteps().get(0)).getId());
    }

    SubModelBox root() throws Exception {
        // The first child of the window's stepsHBox is the top model's SubModelBox; its children
        // are one StepBox2 per step.
        return (SubModelBox) ((HBox) field(blueprint, "stepsHBox")).getChildren().get(0);
    }

    StepBox2 box(int index) throws Exception {
        return (StepBox2) root().getChildren().get(index);
    }

    /** The steps in the model and the step boxes in the panel, in this order. */
    void assertSteps(Step... steps) throws Exception {
        assertEquals(List.of(steps), model.getSteps());
        assertEquals(List.of(steps), steps(root()));
    }

    static List<Step> steps(SubModelBox box) {
        return box.getChildren().stream().map(b -> ((StepBox2) b).step).toList();
    }

    static List<Integer> ids(Step step) {
        return ((List<?>) step.getParts()).stream().map(part -> ((Part) part).getId()).toList();
    }

    /** Opens the step menu with a right click on the step image, as the user does, and finds the item. */
    static MenuItem item(StepBox2 box, String... path) throws Exception {
        return Fx.call(() -> {
            // A secondary-button click, with secondaryButtonDown set, fired on the image's parent,
            // where the step menu opens.
            box.stepImage.getParent().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                    MouseButton.SECONDARY, 1, false, false, false, false, false, false, true, false, false, false, null));
            // The shown menu is looked up among all open windows, and the first ContextMenu is
            // taken.
            ContextMenu menu = (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu).findFirst().get();
            List<MenuItem> items = menu.getItems();
            MenuItem item = null;
            for (String text : path) {
                item = items.stream().filter(i -> text.equals(i.getText())).findFirst().get();
                // A Menu in the path switches the search to its submenu items; the last match is
                // returned whether it is a Menu or not.
                if (item instanceof Menu)
                    items = ((Menu) item).getItems();
            }
            // Hidden so that the next lookup finds only its own menu.
            menu.hide();
            return item;
        });
    }

    static void fire(StepBox2 box, String... path) throws Exception {
        fire(item(box, path));
    }

    static void fire(MenuItem item) throws Exception {
        Fx.call(() -> { item.fire(); return null; });
        settle();
    }

    static MenuItem partMenu(StepBox2 box, String text) {
        // The list's own context menu is searched without being shown.
        return box.partList.getContextMenu().getItems().stream().filter(i -> text.equals(i.getText())).findFirst().get();
    }

    static void key(StepBox2 box, KeyCode code) {
        // KEY_PRESSED with controlDown true, so KeyCode.C and V act as Ctrl+C and Ctrl+V.
        box.partList.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, true, false, false));
    }

    static void undo() throws Exception {
        // CommandHistory.instance is a single history for the whole window.
        Fx.call(() -> { CommandHistory.instance.undo(); return null; });
        settle();
    }

    static void redo() throws Exception {
        Fx.call(() -> { CommandHistory.instance.redo(); return null; });
        settle();
    }

    /** Lets the panel's animations end. */
    static void settle() throws Exception {
        // Half a second for animations, then one empty call through the JavaFX thread before
        // returning.
        Thread.sleep(500);
        Fx.call(() -> null);
    }

    int[] image(int box) throws Exception {
        return TestWindow.pixels(box(box).stepImage.getImage());
    }

    /** Pixels of the box's step image in the highlight colour (255, 51, 204), lit or shaded. */
    long highlighted(int box) throws Exception {
        return Arrays.stream(image(box)).filter(argb -> {
            // Shade is the red channel scaled to 0..1; green and blue must be within 12 of 51 and
            // 204 times it. A lit (255,51,204) has shade 1. A shaded (153,31,122) has shade 0.6
            // and expects 30.6 and 122.4.
            double shade = (argb >> 16 & 255) / 255.0;
            // Red above half leaves out dark pixels, where every colour is close to zero in all
            // channels.
            return shade > 0.5 && Math.abs((argb >> 8 & 255) - 51 * shade) < 12 && Math.abs((argb & 255) - 204 * shade) < 12;
        }).count();
    }

    static Object field(Object object, String name) throws Exception {
        // Walks from the object's class up through its superclasses, so inherited private fields
        // are found too.
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass())
            for (Field field : type.getDeclaredFields())
                if (field.getName().equals(name)) {
                    // setAccessible lets private fields be read.
                    field.setAccessible(true);
                    return field.get(object);
                }
    }
}
