/*
 * Each test starts from the window returned by TestWindow.get: the notepad's first tab is
 * selected, PageSettings(768, 1024, 100, 100) is applied, and the house file is imported. number
 * and assembly are the first TextBox and the first AssemblyBox on page 0. Helpers fire mouse
 * events on the canvas in page coordinates, read canvas pixels from snapshots, and open menus and
 * dialogs. Every touch of the scene goes through Fx.call, so it runs on the JavaFX thread. Command
 * results are checked through CommandHistory.instance.
 */
package blueprint;

import static org.junit.jupiter.api.Assertions.*;

import blueprint.command.AlignLeftCommand;
import blueprint.command.AlignTopCommand;
import blueprint.command.MoveItemsToPageCommand;
import blueprint.model.CommandHistory;
import blueprint.model.Page;
import blueprint.scene.Item;
import blueprint.scene.TextBox;
import blueprint.scene.bi.AssemblyBox;
import blueprint.scene.bi.PartListBox;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The page view on the real window: navigation, zoom, borders, canvas editing through mouse events
 * and the context menu, page setup, reflow, export, undo and redo, About.
 */
class PageViewTest {

    /**
     * ARGB values read from canvas snapshots. Light grey is the item border, white is the bare
     * page, magenta is the hover outline, and red is the selection outline.
     */
    static final int LIGHT_GREY = 0xffd3d3d3, WHITE = 0xffffffff, MAGENTA = 0xffff00ff, RED = 0xffff0000;

    Blueprint blueprint;
    TextBox number;
    AssemblyBox assembly;

    @BeforeEach
    void importHouse() throws Exception {
        blueprint = TestWindow.get();
        Fx.call(() -> {
            blueprint.notepad.getSelectionModel().select(0);
            // Another test may leave a different setup behind, so a known one is applied before
            // importing.
            blueprint.renderer.applySettings(new PageSettings(768, 1024, 100, 100));
            return null;
        });
        TestWindow.importLxf(TestWindow.HOUSE);
        Page first = blueprint.renderer.pages.get(0);
        // Both items are looked up on page 0 after each fresh import, so each test gets objects
        // from its own import.
        number = (TextBox) first.scene.findChildren(TextBox.class, false).get(0);
        assembly = (AssemblyBox) first.scene.findChildren(AssemblyBox.class, false).get(0);
    }

    @Test
    void pageButtonsAndFieldShowThePageAndItsNumber() throws Exception {
        JSONObject twoPages = Fx.call(() -> new JSONObject(blueprint.buildDocument().toString()));
        // Dropping the third page leaves a document of two pages.
        twoPages.getJSONArray("pages").remove(2);
        Fx.call(() -> { blueprint.applyDocument(twoPages); return null; });
        List<Page> pages = blueprint.renderer.pages;
        assertEquals("1/2", Fx.call(() -> blueprint.pageLabel.getText()));

        // Two presses on a two-page document stop at the last page and go no further.
        for (String button : List.of("onNextPage", "onNextPage"))
            TestWindow.invoke(blueprint, button, null);
        assertEquals("2/2", Fx.call(() -> blueprint.pageLabel.getText()));
        assertSame(pages.get(1), blueprint.renderer.document);
        // Two presses back likewise stop at the first page.
        for (String button : List.of("onPrevPage", "onPrevPage"))
            TestWindow.invoke(blueprint, button, null);
        assertEquals("1/2", Fx.call(() -> blueprint.pageLabel.getText()));
        // The field holds the index of the page. Typing 1 shows pages.get(1), the page the label
        // calls 2/2.
        Fx.call(() -> { blueprint.pageNumber.setText("1"); return null; });
        assertSame(pages.get(1), blueprint.renderer.document);
    }

    @Test
    void zoomStepsWithinFiveToTwoHundredAndBordersToggle() throws Exception {
        Fx.call(() -> { blueprint.zoomPercent.setText("195"); return null; });
        // Starting from 195, two steps up stop at 200 percent, which is scale 2.0.
        for (String button : List.of("onNextZoom", "onNextZoom"))
            TestWindow.invoke(blueprint, button, null);
        assertEquals(2.0, blueprint.pageCanvas.getScaleX());
        Fx.call(() -> { blueprint.zoomPercent.setText("10"); return null; });
        // Starting from 10, two steps down stop at 5 percent, which is scale 0.05.
        for (String button : List.of("onPrevZoom", "onPrevZoom"))
            TestWindow.invoke(blueprint, button, null);
        assertEquals(0.05, blueprint.pageCanvas.getScaleY(), 1e-9);
        // The zoom goes back to 100 before the pixel checks and the later tests.
        Fx.call(() -> { blueprint.zoomPercent.setText("100"); return null; });

        // the 1-pixel border sits just left of the item
        assertEquals(LIGHT_GREY, pixel(number.getX() - 1, number.getY() + 10));
        Fx.call(() -> { blueprint.btnToggleBorders.fire(); return null; });
        // With borders off, the same pixel shows the white page.
        assertEquals(WHITE, pixel(number.getX() - 1, number.getY() + 10));
        // The second fire turns borders back on for the tests that follow.
        Fx.call(() -> { blueprint.btnToggleBorders.fire(); return null; });
    }

    @Test
    void hoverOutlinesAndClicksSelect() throws Exception {
        // Moving the mouse 20 pixels inside the assembly outlines it, which shows at its left
        // edge.
        mouse(MouseEvent.MOUSE_MOVED, assembly.getX() + 20, assembly.getY() + 20, false);
        assertEquals(MAGENTA, pixel(assembly.getX(), assembly.getY() + 10));

        // A plain click selects only the clicked item.
        click(number, false);
        assertEquals(Set.of(number), blueprint.renderer.selectedItems);
        // Ctrl adds the clicked item to the selection.
        click(assembly, true);
        assertEquals(Set.of(number, assembly), blueprint.renderer.selectedItems);
        assertEquals(RED, pixel(assembly.getX(), assembly.getY() + 10));
        // A ctrl-click on an item that is already selected removes it from the selection.
        click(number, true);
        assertEquals(Set.of(assembly), blueprint.renderer.selectedItems);
    }

    @Test
    void clicksAndDragsWithNoPageShownDoNothing() throws Exception {
        // An empty page array leaves no page shown for the canvas to act on.
        Fx.call(() -> { blueprint.applyPages(new JSONArray()); return null; });
        mouse(MouseEvent.MOUSE_PRESSED, 30, 30, false);
        mouse(MouseEvent.MOUSE_DRAGGED, 60, 90, false);
        mouse(MouseEvent.MOUSE_RELEASED, 60, 90, false);
        mouse(MouseEvent.MOUSE_PRESSED, 30, 30, false);
        mouse(MouseEvent.MOUSE_RELEASED, 30, 30, false);
        // Neither the drag nor the click may record a command.
        assertFalse(CommandHistory.instance.canUndo());
    }

    @Test
    void dragMovesTheSelectionAsOneUndoableCommand() throws Exception {
        int x = number.getX(), y = number.getY();
        // The press point is 5 pixels inside the item. The move is measured from that point, so
        // the final drag to +55, +305 moves the item by 50, 300.
        mouse(MouseEvent.MOUSE_PRESSED, x + 5, y + 5, false);
        mouse(MouseEvent.MOUSE_DRAGGED, x + 10, y + 35, false);
        mouse(MouseEvent.MOUSE_DRAGGED, x + 55, y + 305, false);
        // The first drag step passes through, and only the last position counts.
        mouse(MouseEvent.MOUSE_RELEASED, x + 55, y + 305, false);
        assertEquals(List.of(x + 50, y + 300), List.of(number.getX(), number.getY()));

        // One undo restores the start and leaves nothing to undo, so both drag events formed a
        // single command.
        TestWindow.invoke(blueprint, "doUndo", null);
        assertEquals(List.of(x, y), List.of(number.getX(), number.getY()));
        assertFalse(CommandHistory.instance.canUndo());
    }

    @Test
    void contextMenuAlignsAndMovesTheSelection() throws Exception {
        number.setPosition(20, 300);
        click(number, false);
        // With one item selected, only the first menu item is enabled.
        assertEquals(List.of(false, true, true, true), menuItems().stream().map(MenuItem::isDisable).collect(Collectors.toList()));
        click(assembly, true);
        List<MenuItem> items = menuItems();
        // A second selected item enables items 2 and 3 as well, while item 1 stays disabled.
        assertEquals(List.of(false, true, false, false), items.stream().map(MenuItem::isDisable).collect(Collectors.toList()));

        // Firing items 3 and 2 leaves both items at x 20 and y 5.
        Fx.call(() -> { items.get(3).fire(); items.get(2).fire(); return null; });
        assertEquals(List.of(20, 5, 20, 5), List.of(number.getX(), number.getY(), assembly.getX(), assembly.getY()));

        // Item 0 moves the selection to the next page and clears the selection.
        Fx.call(() -> { items.get(0).fire(); return null; });
        assertTrue(blueprint.renderer.pages.get(1).scene.getChildren().containsAll(List.of(number, assembly)));
        assertFalse(blueprint.renderer.pages.get(0).scene.getChildren().contains(number));
        assertSame(blueprint.renderer.pages.get(1).scene, number.getParent());
        assertTrue(blueprint.renderer.selectedItems.isEmpty());
        // Undo puts both items back on page 0.
        TestWindow.invoke(blueprint, "doUndo", null);
        assertTrue(blueprint.renderer.pages.get(0).scene.getChildren().containsAll(List.of(number, assembly)));
    }

    @Test
    void pageSetupShowsAndAppliesTheSetupUndoably() throws Exception {
        PageSettings before = Page.defaultSetup;
        double imageWidth = assembly.image.getWidth();
        // doPageSetup waits on its dialog, so it runs on another thread while this one fills in
        // the fields.
        CompletableFuture<Object> setup = CompletableFuture.supplyAsync(() -> {
            try {
                return TestWindow.invoke(blueprint, "doPageSetup", null);
            } catch (Exception e) {
                return e;
            }
        });
        // The dialog opens in its own window, so it is polled for.
        DialogPane pane = dialog();
        List<TextField> fields = Fx.call(() -> ((GridPane) pane.getContent()).getChildren().stream()
                .filter(TextField.class::isInstance).map(TextField.class::cast).collect(Collectors.toList()));
        // The fields show width, height, assembly zoom and part zoom from the current setup.
        assertEquals(List.of("" + before.width, "" + before.height, "" + before.getAssemblyZoom(), "" + before.getPartZoom()),
                fields.stream().map(TextField::getText).collect(Collectors.toList()));
        Fx.call(() -> {
            // the height is emptied digit by digit, as with Backspace
            for (int i = 0; i < 4; i++)
                fields.get(i).setText(List.of("600", "10", "150", "100").get(i));
            // "10" becomes "1" and then becomes empty.
            fields.get(1).setText("1");
            fields.get(1).setText("");
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        // Waits until doPageSetup has returned after OK.
        setup.get();

        // The width becomes 600. The empty height keeps its value from before.
        assertEquals(List.of(600.0, (double) before.height), List.of(blueprint.pageCanvas.getWidth(), blueprint.pageCanvas.getHeight()));
        // An assembly zoom of 150 draws the image 1.5 times as wide, within 10 percent.
        assertEquals(imageWidth * 1.5, assembly.image.getWidth(), imageWidth * 0.1);
        assertEquals("Change Page Setup", CommandHistory.instance.peekUndo().getDescription());
        TestWindow.invoke(blueprint, "doUndo", null);
        // Undo brings back the very same setup object, along with the old width and image size.
        assertSame(before, Page.defaultSetup);
        assertEquals(List.of((double) before.width, imageWidth), List.of(blueprint.pageCanvas.getWidth(), assembly.image.getWidth()));
    }

    @Test
    void reflowMakesPagesAnewAndUndoBringsThemBack() throws Exception {
        // The item is moved away from its place first, so the reflow's new position can be seen.
        number.setPosition(100, 400);
        TestWindow.invoke(blueprint, "doReflowButton", null);
        Item laidOut = (Item) blueprint.renderer.pages.get(0).scene.findChildren(TextBox.class, false).get(0);
        // Reflow builds new pages, so page 0's first TextBox is a new object, placed at 20, 5.
        assertNotSame(number, laidOut);
        assertEquals(List.of(20, 5), List.of(laidOut.getX(), laidOut.getY()));

        TestWindow.invoke(blueprint, "doUndo", null);
        // The restored item is found by its id, because undo gives back the old pages.
        Item restored = blueprint.renderer.pages.get(0).scene.findByIds(List.of(number.getId())).iterator().next();
        assertEquals(List.of(100, 400), List.of(restored.getX(), restored.getY()));
        // pages read back move their items too
        Fx.call(() -> { CommandHistory.instance.execute(new MoveItemsToPageCommand(List.of(restored.getId()), 0, false)); return null; });
        assertTrue(blueprint.renderer.pages.get(1).scene.getChildren().contains(restored));
    }

    @Test
    void exportWritesEveryPageAtItsSizeWithoutBordersOrSelection(@TempDir Path dir) throws Exception {
        // Zoom 150 and a selection are set before export, to show that neither affects the files.
        Fx.call(() -> { blueprint.zoomPercent.setText("150"); return null; });
        click(number, false);
        TestWindow.invoke(blueprint, "exportImages", dir.toFile());
        Fx.call(() -> { blueprint.zoomPercent.setText("100"); return null; });

        for (int i = 0; i < 3; i++) {
            // Files are named instructions_0.png to instructions_2.png, one for each page.
            BufferedImage page = ImageIO.read(new File(dir.toFile(), "instructions_" + i + ".png"));
            // Each image has the setup's size, whatever the zoom.
            assertEquals(List.of(Page.defaultSetup.width, Page.defaultSetup.height), List.of(page.getWidth(), page.getHeight()));
            if (i == 0)
                assertEquals(WHITE, page.getRGB(number.getX() - 1, number.getY() + 10));
        }
        // export leaves the last page shown; a reflow shows the first one, and the canvas acts on it
        TestWindow.invoke(blueprint, "doReflowButton", null);
        click((Item) blueprint.renderer.pages.get(0).scene.getChildren().get(0), false);
        // The first menu item is enabled only when the click reached an item on the page shown.
        assertFalse(menuItems().get(0).isDisable(), "Move to next page");
    }

    @Test
    void editMenuNamesTheCommandToUndoAndRedo() throws Exception {
        // The command runs straight through the history, without any mouse input.
        Fx.call(() -> { CommandHistory.instance.execute(new AlignLeftCommand(List.of(number.getId(), assembly.getId()), 0)); return null; });
        // The result reads as undo text, undo disabled, redo text and redo disabled.
        assertEquals(List.of("Undo Align Left", false, "Redo", true), editMenu());
        TestWindow.invoke(blueprint, "doUndo", null);
        assertEquals(List.of("Undo", true, "Redo Align Left", false), editMenu());
        // After undo the two x positions differ again, and redo lines them up.
        assertNotEquals(number.getX(), assembly.getX());
        TestWindow.invoke(blueprint, "doRedo", null);
        assertEquals(number.getX(), assembly.getX());
    }

    @Test
    void aboutShowsTheAboutBox() throws Exception {
        // onAbout waits on its dialog, so it runs on another thread while this one reads and
        // closes it.
        CompletableFuture.runAsync(() -> {
            try {
                TestWindow.invoke(blueprint, "onAbout", null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("Blueprint by Sam Sample", TestWindow.closeDialog());
    }

    @Test
    void undoAfterUndoAndANewCommandDropsTheRedoTail() throws Exception {
        // number starts at y 300, so undoing the top alignment visibly moves it back.
        number.setPosition(20, 300);
        int assemblyX = assembly.getX();
        List<Integer> ids = List.of(number.getId(), assembly.getId());
        CommandHistory history = CommandHistory.instance;
        Fx.call(() -> {
            history.execute(new AlignLeftCommand(ids, 0));
            history.execute(new AlignTopCommand(ids, 0));
            // Two undos take back both aligns, leaving nothing to undo.
            history.undo();
            history.undo();
            return null;
        });
        assertEquals(List.of(300, assemblyX), List.of(number.getY(), assembly.getX()));
        assertFalse(history.canUndo());

        AlignTopCommand again = new AlignTopCommand(ids, 0);
        // Redo reapplies the left alignment. The new command then drops the redo entry for the top
        // alignment, so nothing can be redone and the new command is the next undo.
        Fx.call(() -> { history.redo(); history.execute(again); return null; });
        assertFalse(history.canRedo());
        assertSame(again, history.peekUndo());
    }

    @Test
    void alignWithOneItemAndMovesOffTheLastPageOrOutOfABoxLeaveItemsInPlace() throws Exception {
        int x = assembly.getX();
        // Aligning a single item leaves it where it is.
        Fx.call(() -> { CommandHistory.instance.execute(new AlignLeftCommand(List.of(assembly.getId()), 0)); return null; });
        assertEquals(x, assembly.getX());

        Page last = blueprint.renderer.pages.get(2);
        Item item = last.scene.getChildren().get(0);
        // Page 2 is the last page, so there is no next page and the item stays.
        Fx.call(() -> { CommandHistory.instance.execute(new MoveItemsToPageCommand(List.of(item.getId()), 2, false)); return null; });
        assertSame(last.scene, item.getParent());
        // an item inside another stays in its box
        Item partList = (Item) blueprint.renderer.pages.get(0).scene.findChildren(PartListBox.class, false).get(0);
        Item nested = partList.getChildren().get(0);
        // A nested item is not moved out of its box, even though its page has a next page.
        Fx.call(() -> { CommandHistory.instance.execute(new MoveItemsToPageCommand(List.of(nested.getId()), 0, false)); return null; });
        assertSame(partList, nested.getParent());
        assertFalse(blueprint.renderer.pages.get(1).scene.getChildren().contains(nested));
        // Neither move was recorded, so the last undoable command is still the alignment.
        assertEquals("Align Left", CommandHistory.instance.peekUndo().getDescription());
    }

    // helpers: mouse events on the canvas in page coordinates, its pixels, the menus and dialogs

    void mouse(EventType<MouseEvent> type, int x, int y, boolean ctrl) throws Exception {
        // MOUSE_CLICKED is sent with the secondary button, as a right click. Press, drag and
        // release use the primary button.
        MouseButton button = type == MouseEvent.MOUSE_CLICKED ? MouseButton.SECONDARY : MouseButton.PRIMARY;
        Fx.call(() -> {
            Canvas canvas = blueprint.pageCanvas;
            // The event takes scene coordinates, so the page point is mapped through the canvas's
            // transform. Firing the event on the canvas maps it back to local coordinates.
            Point2D at = canvas.localToScene(x, y);
            // Screen coordinates are 0 and the click count is 1. ctrl sets only the control flag,
            // and every other flag is false except stillSincePress.
            canvas.fireEvent(new MouseEvent(type, at.getX(), at.getY(), 0, 0, button, 1, false, ctrl, false, false,
                    false, false, false, false, false, true, null));
            return null;
        });
    }

    void click(Item item, boolean ctrl) throws Exception {
        // A click is a press and a release 3 pixels inside the item's corner. No MOUSE_CLICKED is
        // sent, so the context menu never opens.
        mouse(MouseEvent.MOUSE_PRESSED, item.getX() + 3, item.getY() + 3, ctrl);
        mouse(MouseEvent.MOUSE_RELEASED, item.getX() + 3, item.getY() + 3, ctrl);
    }

    int pixel(int x, int y) throws Exception {
        // Takes a fresh snapshot of the canvas for each pixel read.
        return Fx.call(() -> blueprint.pageCanvas.snapshot(null, null).getPixelReader().getArgb(x, y));
    }

    /** Opens the canvas's context menu with a right click, closes it, and returns its items but the separators. */
    List<MenuItem> menuItems() throws Exception {
        // The right click at 400, 600 lands on the page. The menu opens as a window of its own and
        // is found among the open windows.
        mouse(MouseEvent.MOUSE_CLICKED, 400, 600, false);
        return Fx.call(() -> {
            ContextMenu menu = (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
                    .findFirst().get();
            menu.hide();
            // Separators have no text, so filtering on text drops them.
            return menu.getItems().stream().filter(i -> i.getText() != null).collect(Collectors.toList());
        });
    }

    List<Object> editMenu() throws Exception {
        return Fx.call(() -> {
            // Calling the menu's onShowing handler with a null event updates the undo and redo
            // items without opening the menu.
            blueprint.menuEdit.getOnShowing().handle(null);
            return List.of(blueprint.menuUndo.getText(), blueprint.menuUndo.isDisable(), blueprint.menuRedo.getText(),
                    blueprint.menuRedo.isDisable());
        });
    }

    static DialogPane dialog() throws Exception {
        // Polls up to 200 times, 50 ms apart, which is about 10 seconds, for a window whose scene
        // root is a DialogPane.
        for (int tries = 0; tries < 200; tries++) {
            Thread.sleep(50);
            DialogPane pane = Fx.call(() -> Window.getWindows().stream()
                    .filter(w -> w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
            if (pane != null)
                return pane;
        }
        throw new AssertionError("no dialog");
    }
}
