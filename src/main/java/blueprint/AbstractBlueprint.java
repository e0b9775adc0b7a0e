/*
 * Declares the controls and action handlers that the main window layout binds to.
 * FxmlApplication.start loads the layout named by getLayoutResourceName with this object as
 * controller. That fills the annotated fields and routes menu and button actions to the abstract
 * handlers, which Blueprint implements.
 */
package blueprint;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public abstract class AbstractBlueprint extends FxmlApplication {

    /**
     * Holds a zero-based page index as text; Blueprint listens to its changes to switch pages.
     */
    @FXML protected TextField pageNumber; // Main window page chooser
    @FXML protected HBox stepsHBox; // Side panel steps list.
    @FXML protected Canvas pageCanvas; // Main canvas.
    /**
     * Holds the zoom as an integer percent, and Blueprint ties its text to the canvas scale.
     */
    @FXML protected TextField zoomPercent;
    @FXML protected ToggleButton btnToggleBorders;
    @FXML protected Label pageLabel;
    @FXML protected ImageView renderImageView;
    @FXML protected Menu fileMenu;
    @FXML protected Menu menuEdit;
    @FXML protected MenuItem menuUndo;
    @FXML protected MenuItem menuRedo;
    @FXML protected TabPane notepad;
    @FXML protected ScrollPane scrollPane;
    @FXML protected ScrollPane canvasScrollPane;
    @FXML protected MenuItem menuItemSaveDesignAs;
    @FXML protected MenuItem menuItemSaveDesign;

    /**
     * This is an absolute classpath path, resolved against Blueprint.class when
     * FxmlApplication.start loads the layout.
     */
    @Override
    public String getLayoutResourceName() {
        return "/resources/application.fxml";
    }

    /**
     * FXMLLoader finds handlers by method name, so renaming one of these needs the same change in
     * the layout.
     */
    @FXML
    protected abstract void onImportLXF(ActionEvent event);
    @FXML
    protected abstract void onOpenDesign(ActionEvent event);
    @FXML
    protected abstract void onSaveDesign(ActionEvent event);
    @FXML
    protected abstract void onSaveDesignAs(ActionEvent event);
    @FXML
    protected abstract void doReflowButton(ActionEvent event);
    @FXML protected abstract void onPrevPage(ActionEvent event);
    @FXML protected abstract void onNextPage(ActionEvent event);
    @FXML protected abstract void onPrevZoom(ActionEvent event);
    @FXML protected abstract void onNextZoom(ActionEvent event);
    @FXML protected abstract void onToggleBorders(ActionEvent event);
    @FXML protected abstract void onAbout(ActionEvent event);
    @FXML protected abstract void doPageSetup(ActionEvent event);
    @FXML protected abstract void doExportImages(ActionEvent event);
    @FXML protected abstract void doUndo(ActionEvent event);
    @FXML protected abstract void doRedo(ActionEvent event);

    /**
     * Empty; Blueprint declares its own main, which launches the application.
     */
    public static void main(String[] args) {
    }
}
