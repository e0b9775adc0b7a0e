/*
 * Main window controller that sets up bindings, dialogs and the command history, then turns models
 * from LXF files or saved JSON designs into pages on the canvas. A design lives in the model field
 * and the renderer's page list. buildDocument writes both, plus the shared Page.defaultSetup, into
 * one JSON object, and applyDocument reads it back; BlueprintHost uses the same pair for state
 * snapshots. Loading runs modelLoader, then refreshDesign, then either pagination or applyPages.
 * The page field chooses the shown page through onPageChanged, and chosen directories and the
 * database location persist in Settings.
 */
package blueprint;

import blueprint.loader.ModelLoader;
import blueprint.doc.Model;
import blueprint.doc.Part;
import blueprint.loader.lxf.reader.error.LxfParseException;
import blueprint.io.ldd.LxfLoader;
import blueprint.model.CommandHistory;
import blueprint.model.Page;
import blueprint.model.PageLayout;
import blueprint.command.BlueprintCallbacks;
import blueprint.command.ChangePageSetupCommand;
import blueprint.command.RegeneratePagesCommand;
import blueprint.ui.SubModelBox;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.transform.Transform;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.converter.NumberStringConverter;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import blueprint.io.IdGenerator;
import util.NumberTextField;
import blueprint.io.Settings;

public class Blueprint extends AbstractBlueprint {

    private static final String TITLE = "Blueprint v0.0.1.5beta PREVIEW Hopefully " +
            "will not explode - SAVE ABUNDANTLY";

    /**
     * Null until the first import or open; the File menu disables saving while it is null, because
     * buildDocument needs it.
     */
    Model model;
    /**
     * Created in setupUi with the database file, and used both for LXF paths and for the model
     * part of a saved design.
     */
    ModelLoader modelLoader; // a.k.a. parser :)

    final FileChooser designChooser = new FileChooser();
    final FileChooser lxfChooser = new FileChooser();
    final DirectoryChooser exportChooser = new DirectoryChooser();

    /**
     * Holds the page list, current page index and selection that the page field, zoom and export
     * act on.
     */
    BlueprintCanvas renderer;
    /**
     * Target of plain Save; it is null after an import, which makes Save fall back to Save As.
     */
    private Path currentPath = null;
    private BlueprintCallbacks callbacks;


    /**
     * Both branches return true, so a setup error is shown in a dialog and start carries on rather
     * than throwing.
     */
    @Override
    public boolean initApp() {
        try {
            setupUi();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            BlueprintUtils.showError(e.getMessage(), "Something unexpected and ugly happened :(\n");
            return true;
        }
    }

    private void setupUi() {
        // to be invoked after FXML loading.
        primaryStage.setTitle(TITLE);
        primaryStage.setMaximized(true);
        // icon
        primaryStage.getIcons().add(new Image(Blueprint.class.getResourceAsStream("/resources/logo.png")));

        renderer = new BlueprintCanvas(pageCanvas);
        notepad.setDisable(true);
        // locateDatabaseFile may open dialogs or end the process, all before the stage is shown at
        // the end of this method.
        modelLoader = new LxfLoader(locateDatabaseFile());
        scrollPane.setStyle("-fx-font-size: 32px;");
        stepsHBox.setStyle("-fx-font-size: 11px;");

        // data bindings
        pageNumber.textProperty().addListener(this::onPageChanged);
        // The zoom is kept as an integer percent; this property and the text field stay in sync
        // both ways, so typing or the zoom buttons rescale the canvas.
        SimpleIntegerProperty obsZoom = new SimpleIntegerProperty(100);
        Bindings.bindBidirectional(zoomPercent.textProperty(), obsZoom, new NumberStringConverter());

        // For example, 150 percent gives a scale of 1.5 on both axes.
        DoubleBinding scale = Bindings.divide(obsZoom, 100.0);
        pageCanvas.scaleXProperty().bind(scale);
        pageCanvas.scaleYProperty().bind(scale);

        renderer.redraw();

        // menu event handlers
        fileMenu.setOnShowing((e) -> {
            // Checked each time the menu opens, so the items follow whether a design is loaded
            // without extra listeners.
            menuItemSaveDesign.setDisable(model == null);
            menuItemSaveDesignAs.setDisable(model == null);
        });

        menuEdit.setOnShowing(e -> {
            boolean canUndo = CommandHistory.instance.canUndo();
            menuUndo.setDisable(!canUndo);
            // The item labels name the pending command using the descriptions from peekUndo and
            // peekRedo.
            menuUndo.setText(canUndo? "Undo " + CommandHistory.instance.peekUndo().getDescription() : "Undo");
            boolean canRedo = CommandHistory.instance.canRedo();
            menuRedo.setDisable(!canRedo);
            menuRedo.setText(canRedo? "Redo " + CommandHistory.instance.peekRedo().getDescription() : "Redo");
        });

        // dialogs

        // designs filechooser
        designChooser.getExtensionFilters()
                .addAll(new FileChooser.ExtensionFilter("Blueprint Models", "*.blueprint"),
                        new FileChooser.ExtensionFilter("All Files", "*.*"));

        // LXF filechooser
        lxfChooser.setInitialDirectory(new File(".\\"));
        lxfChooser.getExtensionFilters()
                .addAll(new FileChooser.ExtensionFilter("LDD Models", "*.lxf"),
                        new FileChooser.ExtensionFilter("All Files","*.*"));

        // Export directory chooser
        exportChooser.setTitle("Choose an export directory");
        exportChooser.setInitialDirectory(new File(".\\"));

        // command history
        callbacks = new BlueprintHost(this);
        // Must be assigned before menus or step boxes reach CommandHistory.instance; the host
        // adapter lets commands read and replace the design.
        CommandHistory.instance = new CommandHistory(callbacks);

        primaryStage.show();
    }

    /**
     * Uses the db.location setting if present, otherwise a default path under the APPDATA
     * directory. If that file is missing the user is asked to pick it, and cancelling ends the
     * process with status 3. A chosen file is saved to settings, so later starts skip the dialog.
     */
    private File locateDatabaseFile() {
        // try to open it directly;
        String defaultLdd = new StringBuilder()
                .append(System.getenv("APPDATA"))
                .append("\\LEGO Company\\LEGO Digital Designer\\db.lif")
                .toString();
        String datafile = Settings.get("db.location", defaultLdd);

        File file = new File(datafile);
        if (!file.exists()) {
            Alert a = new Alert(Alert.AlertType.INFORMATION);
            a.setTitle("Blueprint");
            a.setHeaderText("Unable to locate LDD database file.");
            a.setContentText("Please press OK and then manually locate the db.lif file.");
            a.showAndWait();

            FileChooser chooser = new FileChooser();
            chooser.setTitle("Please locate LDD datafile (db.lif)");
            chooser.setInitialDirectory(new File("."));
            chooser.getExtensionFilters()
                    .addAll(new FileChooser.ExtensionFilter("LDD Database", "db.lif"));
            file = chooser.showOpenDialog(primaryStage);
            if (file == null) System.exit(3);

            Settings.set("db.location", file.getAbsolutePath());
            Settings.save();
        }
        return file;
    }

    // populates steps panel. To be done every time an *entire* model loads.
    private void refreshDesign(boolean rebuildPages) {
        // Each full load starts with a cleared history, so undo cannot step back into the previous
        // design.
        CommandHistory.instance.clear();
        notepad.setDisable(false);
        stepsHBox.getChildren().clear();

        // With false the current page list stays until the caller replaces it, as applyDocument
        // does through applyPages.
        if (rebuildPages) setModel(model);
        addStepBox(model, stepsHBox);

        renderer.showFirstPage();
        renderer.redraw();
    }

    // functions

    @Override
    protected void onImportLXF(ActionEvent event) {
        // Starts in the last import directory, or at no preset directory when that path no longer
        // exists.
        lxfChooser.setInitialDirectory(ensureDirectory(new File(Settings.get("directory.input", ".\\"))));
        File file = lxfChooser.showOpenDialog(primaryStage);
        if (file != null) {
            importLxf(file);
            // An imported model has no design file, so Save asks for a path. If importLxf throws,
            // this line and the settings update are skipped.
            setCurrentFile(null);
            Settings.set("directory.input", file.getParent());
            Settings.save();
        }
    }

    @Override
    protected void onOpenDesign(ActionEvent event) {
        designChooser.setInitialDirectory(ensureDirectory(new File(Settings.get("directory.open", ".\\"))));
        File file = designChooser.showOpenDialog(primaryStage);
        if (file != null) {
            // On failure readDesignFile throws, so neither the path nor the directory below is
            // recorded.
            readDesignFile(file);
            setCurrentFile(file);
            Settings.set("directory.open", file.getParent());
            Settings.save();
        }
    }

    private void readDesignFile(File file) {
        // Kept so the error handler can tell whether applyDocument had already replaced the model.
        Model before = model;
        // Try-with-resources closes the reader even when parsing fails.
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            JSONTokener reader = new JSONTokener(in);
            JSONObject doc = new JSONObject(reader);
            applyDocument(doc);
        } catch (Exception e) {
            // A design that failed after its model was read shows in part, so it is no file's design.
            if (model != before)
                setCurrentFile(null);
            BlueprintUtils.showError(e.getMessage(), "Unable to open file");
            // Rethrown after the dialog so the caller skips recording the file.
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects the keys model and pages, while pageSetup is optional; without it the current
     * Page.defaultSetup stays. The model is loaded and the steps panel rebuilt first, because
     * applyPages loads each page scene against the model. BlueprintHost.setState also lands here.
     */
    void applyDocument(JSONObject doc) {
        model = modelLoader.load(doc.getJSONObject("model"));
        // read page setup and apply to Page defaults
        JSONObject pageSetup = doc.optJSONObject("pageSetup");
        if (pageSetup != null) {
            // Page.defaultSetup is static and read by the page setup dialog, export and saving;
            // the canvas is resized to match it.
            Page.defaultSetup = new PageSettings(pageSetup);
            pageCanvas.setWidth(Page.defaultSetup.width);
            pageCanvas.setHeight(Page.defaultSetup.height);
        }
        refreshDesign(false);
        renderer.resources = this.model;
        applyPages(doc.getJSONArray("pages"));
    }

    /**
     * Builds one Page per array entry. The list is cleared first, so an error partway leaves only
     * the pages read so far, and every error is wrapped in RuntimeException.
     */
    public void applyPages(JSONArray pages) {
        try {
            renderer.pages.clear();
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                // A stored id is reused; entries without one get a new id from IdGenerator.
                long id = page.has("id")? page.getInt("id") : IdGenerator.next();
                Page pg = new Page(IdGenerator.fromId(id));
                pg.scene.load(page, model);
                renderer.pages.add(pg);
            }

            // If the field already reads "0", no change event fires: the label is set here and
            // showFirstPage covers the page.
            pageNumber.setText("0");
            pageLabel.setText("1/" + renderer.pages.size());
            renderer.showFirstPage();
            renderer.redraw();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reading is delegated to the model loader.
     * @param file File to be imported.
     */
    private void importLxf(File file) {

        // here we convert from whatever file format modelLoader supports to our Model class
        try {
            // refreshDesign(true) then paginates the new model, since no saved pages come with it.
            model = modelLoader.load(file.toPath());
            refreshDesign(true);
        } catch (Exception e) {
            BlueprintUtils.showError(e.getMessage(), "Unable to open file");
            throw new RuntimeException(e);
        }
    }

    // Matches the parts of a reference LXF file against the loaded model and prints the pairs.
    @SuppressWarnings("unused")
    private void matchParts() throws LxfParseException {
        Model referenceModel = modelLoader.load(Paths.get("fighissima.lxf"));
        List<Part> notFound = new ArrayList<>();
        for (Part s : (List<Part>) referenceModel.getAllParts()) {
            int designId = s.getId();
            Part m = model.getPart(designId);
            if (m == null) {
                System.out.println("Part not found " + s.getIdentifier().getName());
                notFound.add(s);
            } else {
                System.out.println(m.getIdentifier().getName() + "\t" + s.getIdentifier().getName());
                // The loaded part takes its data from the reference part with the same id.
                m.copyFrom(s);
            }
        }

        if (!notFound.isEmpty()) {
            // Reference parts with no match are added to the step returned by addStepAfter(null).
            model.addStepAfter(null).getParts().addAll(notFound);
        }
    }

    @Override
    protected void onSaveDesign(ActionEvent event) {
        // currentPath is set only by a successful open or Save As.
        if (currentPath != null) {
            writeDesign(currentPath);
        } else {
            onSaveDesignAs(event);
        }
    }

    @Override
    protected void onSaveDesignAs(ActionEvent event) {
        designChooser.setInitialDirectory(ensureDirectory(new File(Settings.get("directory.save", ".\\"))));
        File file = designChooser.showSaveDialog(primaryStage);
        if (file != null) {
            // Written before setCurrentFile, so a failed write throws and leaves the path and
            // title unchanged.
            writeDesign(file.toPath());
            setCurrentFile(file);
            Settings.set("directory.save", file.getParent());
            Settings.save();
        }
    }

    /**
     * Keeps currentPath and the window title in step; the title shows only the file name after
     * TITLE and two spaces.
     */
    public void setCurrentFile(File file) {
        if (file == null) {
            currentPath = null;
            primaryStage.setTitle(TITLE);
        } else {
            currentPath = file.toPath();
            primaryStage.setTitle(TITLE + "  " + currentPath.getFileName().toString());
        }
    }

    private void writeDesign(Path path) {
        try {
            JSONObject doc = buildDocument();
            // The JSON is written as one line plus a line separator, in UTF-8, replacing any
            // existing file.
            Files.write(path, Arrays.asList(doc.toString()));
        } catch (Exception e) {
            BlueprintUtils.showError(e.getMessage(), "Unable to open file");
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces the three keys that applyDocument reads back, and needs a non-null model;
     * BlueprintHost.getState returns it as the state snapshot.
     */
    final JSONObject buildDocument() {
        JSONObject doc = new JSONObject();
        doc.put("model", model.toJson());
        doc.put("pages", buildPagesDocument());
        doc.put("pageSetup", Page.defaultSetup.toJson());
        return doc;
    }

    /**
     * Each page saves its own scene, and the array order is the page order that applyPages
     * restores.
     */
    final JSONArray buildPagesDocument() {
        return new JSONArray(renderer.pages.stream()
                .map(p -> p.scene.save())
                .collect(Collectors.toList()));
    }

    @Override
    protected void doReflowButton(ActionEvent event) {
        // Executed through the command history rather than directly, so it is recorded there.
        CommandHistory.instance.execute(new RegeneratePagesCommand());
    }

    /**
     * Lays the model out into a new page list with a fresh PageLayout, replacing the current
     * pages, and shows the first page.
     */
    public void setModel(Model newModel) {
        PageLayout pageLayout = new PageLayout();
        renderer.pages = pageLayout.paginate(newModel);
        renderer.resources = newModel;
        // If the field already reads 0, no change event fires, so the label and first page are
        // also set directly below.
        pageNumber.setText("0");
        pageLabel.setText("1/" + renderer.pages.size());
        renderer.showFirstPage();
        renderer.redraw();
    }

    public void addStepBox(Model stepModel, HBox box) {
        SubModelBox modelBox = new SubModelBox(stepModel, callbacks);
        box.getChildren().add(modelBox);
    }

    /**
     * Listener on the page field, which holds a zero-based index that the label shows one-based;
     * index 2 of 5 pages reads 3/5. The text must parse as an in-range integer, or parseInt or
     * pages.get throws.
     */
    public void onPageChanged(ObservableValue observable, String oldValue, String newValue) {
        int pageIndex = Integer.parseInt(newValue);
        pageLabel.setText((pageIndex + 1) + "/" + renderer.pages.size());
        renderer.pageIndex = pageIndex;
        renderer.setDocument(renderer.pages.get(renderer.pageIndex));
        renderer.redraw();
    }

    /**
     * Returns the directory when it exists; otherwise it returns the parent of the relative path
     * ".", which is null, so the chooser opens at its default location.
     */
    private File ensureDirectory(File directory) {
        if (directory.exists() && directory.isDirectory()) return directory;
        return new File(".").getParentFile();
    }

    @Override
    protected void doExportImages(ActionEvent event) {
        exportChooser.setInitialDirectory(ensureDirectory(new File(Settings.get("directory.export", ".\\"))));
        File directory = exportChooser.showDialog(primaryStage);
        if (directory != null) {
            exportImages(directory);
            Settings.set("directory.export", directory.getAbsolutePath());
            Settings.save();
        }
    }

    /**
     * Draws each page in turn and saves it as instructions_i.png with a zero-based i, so the first
     * page becomes instructions_0.png. The border setting is restored both at the end and when a
     * write fails; a failure stops the export, and files already written stay.
     */
    private void exportImages(File directory) {
        // temporary disable mouse shadows and remove selection rectangle.
        renderer.mouseX = 0;
        renderer.mouseY = 0;
        boolean showBorders = renderer.isShowBorders();
        renderer.setShowBorders(false);
        renderer.selectedItems.clear();

        // Undo the canvas zoom so that pages are captured at scale 1.
        SnapshotParameters params = new SnapshotParameters();
        // At 150 percent zoom the canvas scale is 1.5, and a scale of 1/1.5 here brings the
        // snapshot back to page size.
        params.setTransform(Transform.scale(1 / pageCanvas.scaleXProperty().get(),
                1 / pageCanvas.scaleYProperty().get()));

        for (int i = 0; i < renderer.pages.size(); i++) {
            System.out.println("Exporting page " + (i + 1) + "/" + renderer.pages.size());

            renderer.pageIndex = i;
            renderer.setDocument(renderer.pages.get(renderer.pageIndex));
            renderer.redraw();

            // The target image takes its size from Page.defaultSetup, the same size applyDocument
            // gives the canvas.
            WritableImage buffer = pageCanvas.snapshot(params, new WritableImage(Page.defaultSetup.width, Page.defaultSetup.height));
            try {
                ImageIO.write(SwingFXUtils.fromFXImage(buffer, null), "png", new File(directory, "instructions_" + i + ".png"));
            } catch (Exception e) {
                e.printStackTrace();
                BlueprintUtils.showError(e.getMessage(), "Unable to export page " + (i + 1));
                renderer.setShowBorders(showBorders);
                return;
            }
        }

        System.out.println("Export complete.");
        renderer.setShowBorders(showBorders);
    }

    public Stage getPrimaryStage(){
        return this.primaryStage;
    }

    // end functions

    public static void main(String[] args) {

        // Alert is only available from Java 8u40 onwards.
        try {
            // Exits with status 2 when the Alert class is missing, since the dialogs here depend
            // on it.
            Class.forName("javafx.scene.control.Alert");
        } catch (ClassNotFoundException e) {
            System.out.println("You need JAVA 8, version 8.40 or better. Please update!");
            System.exit(2);
        }
        System.out.println("Starting Blueprint.. Good luck!");
        // launch creates the Blueprint instance, whose start loads the layout and then calls
        // initApp.
        Blueprint.launch(args);
    }

    @Override
    protected void onPrevPage(ActionEvent event) {
        // Moves only while a previous page exists, after scrolling the view back to the top;
        // setting the text triggers onPageChanged, which shows the page.
        if(Integer.parseInt(pageNumber.getText()) > 0) {
            canvasScrollPane.setVvalue(0);
            pageNumber.setText(""+(Integer.parseInt(pageNumber.getText())-1));
        }
    }

    @Override
    protected void onNextPage(ActionEvent event) {
        // The upper bound is the last index, which is the page count minus one.
        if(Integer.parseInt(pageNumber.getText()) < (renderer.pages.size()-1)) {
            canvasScrollPane.setVvalue(0);
            pageNumber.setText(""+(Integer.parseInt(pageNumber.getText())+1));
        }
    }

    @Override
    protected void onPrevZoom(ActionEvent event) {
        // Steps are 5 percent. Starting from a multiple of 5, the value stays between 5 and 200:
        // 10 goes to 5, and 5 stays.
        if(Integer.parseInt(zoomPercent.getText()) > 5) {
            zoomPercent.setText(""+(Integer.parseInt(zoomPercent.getText())-5));
        }
    }

    @Override
    protected void onNextZoom(ActionEvent event) {
        if(Integer.parseInt(zoomPercent.getText()) < 200) {
            zoomPercent.setText(""+(Integer.parseInt(zoomPercent.getText())+5));
        }
    }

    @Override
    protected void onToggleBorders(ActionEvent event){
        // The renderer follows the toggle's selected state.
        renderer.setShowBorders(btnToggleBorders.isSelected());
    }

    @Override
    protected void onAbout(ActionEvent event) {
        BlueprintUtils.showInfo("Blueprint uses the following technologies: Java, JavaFX, Opengl, LWJGL, GLWF. " +
                "Thanks to everybody!\n" +
                "\nThanks to StackOverflow without which this program would not exists.\n" +
                "\nThanks to the Beta Testers: Jane Roe, bytebeaver, Quill.\n" +
                "\nLEGO\u00AE, LEGO\u00AE Digital Designer\u00AE are registered trademarks of the LEGO\u00AE Group of companies " +
                "which does not sponsor, authorize or endorse this program.","Blueprint by Sam Sample");
    }


    // begin page setup

    @Override
    protected void doPageSetup(ActionEvent event) {
        // Shows a modal form prefilled from Page.defaultSetup. On OK the four values become a
        // PageSettings applied through ChangePageSetupCommand in the command history; Cancel or
        // closing changes nothing.
        Dialog dialog = new Dialog();
        dialog.setTitle("Page Setup");
        dialog.setHeaderText("Insert page settings.");

        ButtonType okButton = ButtonType.OK;
        ButtonType cancelButton = ButtonType.CANCEL;
        dialog.getDialogPane().getButtonTypes().addAll(okButton, cancelButton);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        NumberFormat integerEntryFormat = NumberFormat.getIntegerInstance();
        // Without grouping, a width of 1024 is shown and read as 1024 rather than 1,024.
        integerEntryFormat.setGroupingUsed(false);

        NumberTextField width = new NumberTextField(Page.defaultSetup.width, integerEntryFormat);
        width.setPromptText("768");
        NumberTextField height = new NumberTextField(Page.defaultSetup.height, integerEntryFormat);
        height.setPromptText("1024");
        NumberTextField assemblyZoom = new NumberTextField(Page.defaultSetup.getAssemblyZoom(), integerEntryFormat);
        assemblyZoom.setPromptText("100");
        NumberTextField partZoom = new NumberTextField(Page.defaultSetup.getPartZoom(), integerEntryFormat);
        partZoom.setPromptText("100");

        grid.add(new Label("Page Width:"), 0, 0);
        grid.add(width, 1, 0);
        grid.add(new Label("Page Height:"), 0, 1);
        grid.add(height, 1, 1);
        grid.add(new Label("Assemblies Zoom Percent:"), 0, 2);
        grid.add(assemblyZoom, 1, 2);
        grid.add(new Label("Parts Zoom Percent:"), 0, 3);
        grid.add(partZoom, 1, 3);

        dialog.getDialogPane().setContent(grid);
        // Deferred so focus is requested once the dialog is shown.
        Platform.runLater(() -> width.requestFocus());

        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButton) {
                return new PageSettings(width.getValue().intValue(), height.getValue().intValue(),
                        assemblyZoom.getValue().intValue(),
                        partZoom.getValue().intValue());
            }
            // A null result makes showAndWait return an empty Optional, so ifPresent below does
            // nothing.
            return null;
        });

        ((Stage)dialog.getDialogPane().getScene().getWindow()).getIcons().add(primaryStage.getIcons().get(0));
        Optional<PageSettings> result = dialog.showAndWait();

        result.ifPresent(v -> {
            CommandHistory.instance.execute(new ChangePageSetupCommand(v));
        });
    }
    // end page setup

    // edit functions

    @Override
    protected void doUndo(ActionEvent event) {
        // The guard makes an empty history a no-op.
        if (CommandHistory.instance.canUndo()) CommandHistory.instance.undo();
    }

    @Override
    protected void doRedo(ActionEvent event) {
        if (CommandHistory.instance.canRedo()) CommandHistory.instance.redo();
    }
}
