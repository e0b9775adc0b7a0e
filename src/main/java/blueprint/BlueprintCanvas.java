/*
 * Draws the current page's item tree on a JavaFX canvas and turns mouse input into selection and
 * drag edits. Mouse handlers update shared state (drag origin, hover item, selection, pending drag
 * command) and then call redraw, which repaints everything from that state. Drags are applied to
 * items live and are only handed to the command history on release. Context-menu actions and the
 * align and move-to-page operations go to the command history as commands that carry the selected
 * item ids and the page index.
 */
package blueprint;

import util.CollectionUtil;
import blueprint.io.Settings;

import blueprint.doc.Model;
import blueprint.model.CommandHistory;
import blueprint.model.Page;
import blueprint.command.AlignLeftCommand;
import blueprint.command.AlignTopCommand;
import blueprint.command.DragItemsCommand;
import blueprint.command.MoveItemsToPageCommand;
import blueprint.scene.ImageBox;
import blueprint.scene.Item;
import blueprint.scene.Scene;
import blueprint.scene.TextBox;
import blueprint.scene.bi.Callout;
import blueprint.scene.bi.PartListBox;
import blueprint.scene.bi.ZoomedImage;

import com.sun.javafx.tk.Toolkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.WindowEvent;

public class BlueprintCanvas {

  public Canvas canvas;
  public Page    document;

  /**
   * Last pointer position seen during a press or drag; each drag event moves items by the distance
   * from here and then overwrites it.
   */
  int                 dragStartX, dragStartY;
  int                 mouseX    = 0, mouseY = 0;
  /**
   * Topmost item under the last mouse-move position, recomputed on every redraw and outlined in
   * magenta.
   */
  Item                hoverItem = null;
  /**
   * Non-null only from the first drag event after a press until the following primary release.
   */
  DragItemsCommand    pendingEdit;
  Set<Item>           selectedItems;
  private boolean     showBorders = true;
  /**
   * Index into pages of the page being shown; the move and menu-enable logic compare it against
   * pages.size().
   */
  int                 pageIndex   = 0;
  List<Page>          pages       = new ArrayList<>();
  Model                    resources;

  private MenuItem                            moveNextItem, movePrevItem;
  private MenuItem                            alignLeftItem, alignTopItem;
  private Image                               backgroundImage = null;

  public BlueprintCanvas(Canvas canvas) {
    pendingEdit = null;
    selectedItems = new HashSet();

    String backgroundSetting = Settings.get("page.background", null);
    if (backgroundSetting != null)
      backgroundImage = new Image("file:" + backgroundSetting);

    this.canvas = canvas;
    canvas.setHeight(Page.defaultSetup.height);
    canvas.setWidth(Page.defaultSetup.width);
    canvas.setOnMouseMoved(ev -> {
      mouseX = new Double(ev.getX()).intValue();
      mouseY = new Double(ev.getY()).intValue();
      // Repaints on every move so the hover outline follows the pointer.
      redraw();
    });
    canvas.setOnMouseReleased(ev -> {
      if (ev.getButton() == MouseButton.PRIMARY && document != null) {
        // No drag happened since the press, so the release is treated as a click on whatever lies
        // under the pointer.
        if (pendingEdit == null) {

          // if nothing is being moved about, then we are just selecting/clicking.

          int x = new Double(ev.getX()).intValue();
          int y = new Double(ev.getY()).intValue();
          Item item = document.scene.hitTest(x, y);
          // Clicking the page background (the Scene itself) leaves the selection unchanged.
          if (!(item instanceof Scene)) {
            // Ctrl+click toggles one item in or out of the selection; a plain click replaces the
            // selection with that item.
            if (ev.isControlDown()) {
              if (selectedItems.contains(item))
                selectedItems.remove(item);
              else
                selectedItems.add(item);
            }
            else {
              selectedItems.clear();
              selectedItems.add(item);
            }
          }
        } else {

          // something is being moved about, so finalize the drag

          pendingEdit.recordNewPositions(selectedItems);
          // A drag that started on the background ends with an empty selection and is dropped
          // instead of recorded.
          if (selectedItems.size() > 0)
            CommandHistory.instance.execute(pendingEdit);
          pendingEdit = null;
        }
        redraw();
      }
    });

    canvas.setOnMousePressed(ev -> {
      if (ev.getButton() == MouseButton.PRIMARY) {
        // Clearing here makes the next release count as a click unless a drag event arrives first.
        pendingEdit = null;
        int x = new Double(ev.getX()).intValue();
        int y = new Double(ev.getY()).intValue();
        dragStartX = x;
        dragStartY = y;
        redraw();
        ev.consume();
      }
    });

    canvas.setOnMouseDragged(ev -> {
      if (document == null)
        return;

      // The command is built before any item moves on this drag, and it is built from the item hit
      // at the press point, not the current pointer.
      if (pendingEdit == null) {

        // if nothing has been selected for edit, but the user has just started dragging,
        // then perhaps it is an implied selection.

        Item item = document.scene.hitTest(dragStartX, dragStartY);
        // Pressing on an unselected item makes it the whole selection; pressing on the background
        // clears the selection, so the drag moves nothing.
        if (!selectedItems.contains(item)) {
          selectedItems.clear();
          if (!(item instanceof Scene))
            selectedItems.add(item);
        }
        pendingEdit = new DragItemsCommand(pageIndex, selectedItems);
      }

      // Move the selection by the drag delta and keep track of it in pendingEdit.

      int x = new Double(ev.getX()).intValue();
      int y = new Double(ev.getY()).intValue();
      // The delta is taken from the previous drag event, not from the press, so moves add up step
      // by step: press at x 10, drag to 15 moves by 5, then to 18 moves by 3 more.
      int dx = x - dragStartX;
      int dy = y - dragStartY;
      for (Item selItem : selectedItems)
        selItem.moveBy(dx, dy);

      dragStartX = x;
      dragStartY = y;

      redraw();
    });

    final ContextMenu contextMenu = createContextMenu();
    // A secondary click shows the menu at the pointer's screen position; any other click closes
    // it.
    canvas.addEventHandler(MouseEvent.MOUSE_CLICKED, (click) -> {
      if (click.getButton() == MouseButton.SECONDARY) {
        contextMenu.show(canvas, click.getScreenX(), click.getScreenY());
        click.consume();
      } else {
        contextMenu.hide();
      }
    });
  }

  public void applySettings(PageSettings settings) {
    // Compared before defaultSetup is replaced, since afterwards both sides would be the same
    // object.
    boolean zoomChanged = Page.defaultSetup.getAssemblyZoom() != settings.getAssemblyZoom()
        || Page.defaultSetup.getPartZoom() != settings.getPartZoom();
    Page.defaultSetup = settings;
    canvas.setHeight(Page.defaultSetup.height);
    canvas.setWidth(Page.defaultSetup.width);
    // Zoomed images on every page, not just the shown one, are reloaded so they are rebuilt at the
    // new zoom; a load failure is rethrown unchecked.
    if (zoomChanged)
      pages.forEach(page -> {
        page.scene.forEachDescendant(item -> {
          if (item instanceof ZoomedImage) {
            try {
              ((ZoomedImage) item).loadFrom(this.resources);
            } catch (Exception ex) {
              throw new RuntimeException(ex);
            }
          }
        });
      });
    redraw();
  }

  private ContextMenu createContextMenu() {
    ContextMenu menu = new ContextMenu();
    moveNextItem = new MenuItem("Move to next page");
    moveNextItem.setOnAction(ev -> {
      moveToNextPage(ev);
    });
    movePrevItem = new MenuItem("Move to prev page");
    movePrevItem.setOnAction(ev -> {
      moveToPrevPage(ev);
    });
    alignLeftItem = new MenuItem("Align Left");
    alignLeftItem.setOnAction(ev -> {
      alignLeft(ev);
    });
    alignTopItem = new MenuItem("Align Top");
    alignTopItem.setOnAction(ev -> {
      alignTop(ev);
    });
    menu.getItems().addAll(moveNextItem, movePrevItem, new SeparatorMenuItem(), alignLeftItem, alignTopItem,
        new SeparatorMenuItem());
    // Enable states are worked out again each time the menu opens, so they match the selection at
    // that moment.
    menu.setOnShowing(ev -> {
      updateMenuState(ev);
    });
    return menu;
  }

  private void updateMenuState(WindowEvent ev) {
    // Moving forward needs a selection and a later page: with 3 pages, index 2 disables it.
    moveNextItem.setDisable(selectedItems.isEmpty() || pageIndex >= pages.size() - 1);
    movePrevItem.setDisable(selectedItems.isEmpty() || pageIndex == 0);
    // Aligning needs at least two selected items.
    alignLeftItem.setDisable(selectedItems.size() < 2);
    alignTopItem.setDisable(selectedItems.size() < 2);
  }

  private void alignLeft(ActionEvent ev) {
    CommandHistory.instance.execute(new AlignLeftCommand(getSelectedItemIds(), pageIndex));
  }

  /**
   * The commands are given item ids rather than the item objects.
   */
  private List getSelectedItemIds() {
    return selectedItems.stream().map(item -> item.getId()).collect(Collectors.toList());
  }

  private void alignTop(ActionEvent ev) {
    CommandHistory.instance.execute(new AlignTopCommand(getSelectedItemIds(), pageIndex));

  }

  private void zoomInSelectedImages(ActionEvent ev) {
    selectedItems.stream().filter(item -> (item instanceof ZoomedImage)).map(item -> (ZoomedImage) item).forEach(item -> {
      // Each call enlarges the image scale by 25 percent, e.g. 1.0 becomes 1.25, then the image is
      // reloaded at that scale.
      item.scale *= 1.25;
      try {
        item.loadFrom(this.resources);
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    });
  }

  private void moveToNextPage(ActionEvent ev) {
    CommandHistory.instance.execute(new MoveItemsToPageCommand(getSelectedItemIds(), pageIndex, false));
  }

  private void moveToPrevPage(ActionEvent ev) {
    CommandHistory.instance.execute(new MoveItemsToPageCommand(getSelectedItemIds(), pageIndex, true));
  }

  void redraw() {
    GraphicsContext gc = canvas.getGraphicsContext2D();
    // save and restore keep fill, stroke, font and transform changes made while drawing from
    // carrying over into the next redraw.
    gc.save();
    if (document != null) {
      // Hover is hit-tested again here so it stays right after items move under a still pointer.
      hoverItem = document.scene.hitTest(mouseX, mouseY);
      gc.setFill(document.scene.background);
      // The page colour fills the full configured page size, then the optional background image is
      // drawn over it at the origin, and items go on top.
      gc.fillRect(0, 0, Page.defaultSetup.width, Page.defaultSetup.height);
      if (backgroundImage != null)
        gc.drawImage(backgroundImage, 0, 0);
      drawItems(document.scene.getChildren(), gc);
    }
    gc.restore();
  }

  public void drawItem(Item item, GraphicsContext gc) {

    if (showBorders) {
      gc.setLineWidth(1);
      gc.setStroke(Color.LIGHTGRAY);
      // The half-pixel shift lines a 1-pixel stroke up with the pixel grid so the light border
      // stays sharp.
      gc.strokeRect(item.getX() - 0.5f, item.getY() - 0.5f, item.getWidth(), item.getHeight());
    }

    if (item instanceof PartListBox) {
      gc.setLineWidth(2);
      gc.setFill(Color.WHITE);
      gc.setStroke(Color.BLACK);
      gc.fillRect(item.getX(), item.getY(), item.getWidth(), item.getHeight());
      gc.strokeRect(item.getX(), item.getY(), item.getWidth(), item.getHeight());
    } else if (item instanceof Callout) {
      gc.setLineWidth(2);
      gc.setStroke(Color.BLACK);
      gc.setFill(Page.paletteColor(((Callout) item).depth));
      gc.fillRect(item.getX(), item.getY(), item.getWidth(), item.getHeight());
      gc.strokeRect(item.getX(), item.getY(), item.getWidth(), item.getHeight());
    } else if (item instanceof ImageBox) {
      gc.drawImage(((ImageBox) item).image, item.getX(), item.getY());
    }

    else if (item instanceof TextBox) {
      Font font = ((TextBox) item).font;
      // fillText places text by its baseline, so adding the font's ascent makes the text's top
      // line up with the item's Y.
      int ascent = (int) Toolkit.getToolkit().getFontLoader().getFontMetrics(font).getAscent();
      gc.setFill(Color.BLACK);
      gc.setFont(font);
      gc.fillText(((TextBox) item).text, item.getX(), item.getY() + ascent);
    }

    // Hover highlighting is turned off during a drag; the red selection outline is drawn after it,
    // so it covers the hover outline on a selected item.
    if (pendingEdit == null && item == hoverItem) {
      gc.setLineWidth(2);
      gc.setStroke(Color.MAGENTA);
      gc.strokeRect(item.getX(), item.getY(), item.getWidth(), item.getHeight());
    }

    if ((selectedItems.contains(item))) {
      gc.setLineWidth(2);
      gc.setStroke(Color.RED);
      gc.strokeRect(item.getX(), item.getY(), item.getWidth(), item.getHeight());
    }

  }

  /**
   * Draws each child and then its children depth-first, with the context shifted by the child's
   * position, so child coordinates are relative to their parent and children paint on top of it.
   */
  private void drawItems(List children, GraphicsContext gc) {
    for (Item child : (Iterable<Item>) CollectionUtil.iterable(children)) {
      drawItem(child, gc);
      gc.translate(child.x.get(), child.y.get());
      drawItems(child.getChildren(), gc);
      // Undoes the shift so the next sibling is drawn relative to the same parent again.
      gc.translate(-child.x.get(), -child.y.get());
    }
  }

  /**
   * Clears all drag, hover and selection state so nothing from the previous page leaks into the
   * new one.
   */
  public void setDocument(Page newDocument) {
    document = newDocument;
    pendingEdit = null;
    mouseX = 0;
    mouseY = 0;
    hoverItem = null;
    selectedItems = new HashSet();
    dragStartX = 0;
    dragStartY = 0;
    redraw();
  }

  public boolean isShowBorders() {
    return showBorders;
  }

  public void setShowBorders(boolean showBorders) {
    this.showBorders = showBorders;
    redraw();
  }

  public void showFirstPage() {
    pageIndex = 0;
    // With no pages the document becomes null, and redraw then paints nothing.
    setDocument(pages.isEmpty() ? null : pages.get(0));
  }
}
