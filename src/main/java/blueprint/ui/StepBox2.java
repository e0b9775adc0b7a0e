/*
 * Displays one step of a model: a rendered step image, a multi-select list of its parts, and one
 * SubModelBox per submodel of the step. Each SubModelBox in turn builds a StepBox2 per step, so
 * the boxes mirror the model hierarchy. Actions from the context menus, drag and drop and keyboard
 * shortcuts are not applied here. They are turned into commands run through
 * CommandHistory.instance, mostly identified by step, model or part ids. The step image is
 * rendered again whenever the part selection changes, and ModelBox calls recalculateImage when it
 * invalidates images.
 */
package blueprint.ui;

import blueprint.Blueprint;
import blueprint.BlueprintUtils;
import blueprint.model.CommandHistory;
import blueprint.model.Orientation;
import blueprint.model.Page;
import blueprint.command.BlueprintCallbacks;
import blueprint.command.CreateStepCommand;
import blueprint.command.CreateSubmodelCommand;
import blueprint.command.DeleteStepCommand;
import blueprint.command.MovePartsCommand;
import blueprint.command.MoveStepCommand;
import blueprint.command.RotateModelCommand;
import blueprint.command.RotateStepCommand;
import blueprint.command.TreatAsCalloutCommand;
import blueprint.doc.Model;
import blueprint.doc.Part;
import blueprint.doc.Step;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.stage.WindowEvent;

import lombok.SneakyThrows;

public class StepBox2 extends ModelBox
{
	/**
	 * The root of the layout loaded from the FXML file; it is added as this box's last child.
	 */
	public AnchorPane root;
	@FXML public ImageView stepImage;
	@FXML private AnchorPane pane;
	@FXML public ListView partList;
	@FXML private AnchorPane contentPane;
	/**
	 * The step shown here. ModelBox.findStepBoxContainerOf matches boxes by this step's id.
	 */
	Step step;
	/**
	 * These menu items are kept as fields so that prepareStepMenu can enable, disable or check
	 * them each time the step menu opens.
	 */
	MenuItem menuResetModelRotation;
	MenuItem menuResetStepRotation;
	CheckMenuItem menuTreatModelAsCallout;
	boolean open = true;
	/**
	 * Passed on to each nested SubModelBox and used by the Redraw debug action.
	 */
	BlueprintCallbacks callbacks;

	@SneakyThrows
	public StepBox2(Step step, BlueprintCallbacks callbacks)
	{
		this.callbacks = callbacks;
		root = new AnchorPane();
		this.step = step;
		// This object is the FXML controller, so load injects the @FXML fields. Everything below
		// that touches stepImage or partList depends on load having run first.
		FXMLLoader loader = new FXMLLoader();
		loader.setController(this);
		loader.setRoot(root);
		loader.setLocation(Blueprint.class.getResource("/resources/stepdesign.fxml"));
		loader.load();
		Model model = step.getModel();

		// Runs before setItems below. The selection listener registered later keeps the image
		// current from then on.
		recalculateImage();

		// The background colour comes from the page palette, indexed by the depth of the step's
		// model.
		setStyle("-fx-background-color:" + BlueprintUtils.toHexColor(Page.paletteColor(model.getDepth())) + ";");

		// The list is given the step's own part list, cast to ObservableList, not a copy, so the
		// view and the step share one list.
		partList.setItems((ObservableList) step.getParts());
		partList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		PartContextMenu partContextMenu = new PartContextMenu(this);
		partList.setContextMenu(partContextMenu);

		partList.setCellFactory(new PartCellFactory(this));
		partList.getSelectionModel().getSelectedItems().addListener((ListChangeListener) change ->
		{
			try
			{
				recalculateImage(); // when the selection changes, update the plot image
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});

		// Only drags that started in a PartCell are accepted, and only as a move.
		setOnDragOver(e ->
		{
			if (e.getGestureSource() instanceof PartCell)
				e.acceptTransferModes(TransferMode.MOVE);
			e.consume();
		});
		setOnDragDropped(e ->
		{
			boolean success = false;
			try
			{
				if (e.getGestureSource() instanceof PartCell)
				{
					PartCell partCell = (PartCell) e.getGestureSource();
					// Moves the whole selection of the source cell's list, not just the dragged
					// cell. Dropping on the source box makes moveParts return false, so the drop
					// is reported as not completed.
					success = moveParts(partCell.getStepBox(), this, partCell.getListView().getSelectionModel().getSelectedItems());
				}
				e.setDropCompleted(success);
				e.consume();
			} catch (Exception e1)
			{
				throw new RuntimeException(e1);
			}
		});

		ContextMenu contextMenu = makeStepMenu();
		// The menu opens on a right click anywhere in the image's parent node, at the pointer's
		// screen position.
		stepImage.getParent().addEventHandler(MouseEvent.MOUSE_CLICKED, (MouseEvent mouseEvent) ->
		{
			if (mouseEvent.getButton() == MouseButton.SECONDARY)
				contextMenu.show(this, mouseEvent.getScreenX(), mouseEvent.getScreenY());
		});

		// Submodel boxes are added before root, so in this HBox they come before the step's own
		// content. ModelBox.doInvalidateBetween walks the children in this order.
		for (Model sub : (List<Model>) step.getSubmodels())
		{
			SubModelBox subModelBox = new SubModelBox(sub, callbacks);
			getChildren().add(subModelBox);
		}
		getChildren().add(root);

		// Ctrl+C and Ctrl+X both cut, and Ctrl+V pastes, through the same PartContextMenu actions
		// and its shared clipboard.
		partList.setOnKeyPressed(k ->
		{
			if ((k.getCode() == KeyCode.C || k.getCode() == KeyCode.X) && k.isControlDown())
			{
				partContextMenu.cut(null);
			} else if (k.getCode() == KeyCode.V && k.isControlDown())
			{
				partContextMenu.paste(null);
			}
		});
	}

	/**
	 * Moving within the same box does nothing and returns false. The command gets part ids in
	 * selection order, plus both step ids.
	 */
	static boolean moveParts(StepBox2 from, StepBox2 to, Collection parts)
	{
		boolean success;

		if (from != to)
		{
			Collection partIds = (Collection) parts.stream().map(p -> ((Part) p).getId()).collect(Collectors.toList());
			CommandHistory.instance.execute(new MovePartsCommand(from.step.getId(), to.step.getId(), partIds));
			// Success only means that the command was handed to the history; what the command did
			// is not checked.
			success = true;
		} else
		{
			success = false;
		}
		return success;
	}

	private void cmdNewStep(ActionEvent event)
	{
		try
		{
			CommandHistory.instance.execute(new CreateStepCommand(step.getId()));
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private void cmdDeleteStepButton(ActionEvent event)
	{
		// A step that still holds parts or submodels is not deleted, and the user is told why.
		if (!step.getChildren().isEmpty())
		{
			BlueprintUtils.showInfo("Please remove all parts (including submodels) before deleting a step.", "Can't delete a step if it contains parts");
		} else
			CommandHistory.instance.execute(new DeleteStepCommand(step));
	}

	private void cmdNewSubmodel(ActionEvent event)
	{
		// As with the other commands, the document changes only through the command history; this
		// box does not add a SubModelBox itself.
		CommandHistory.instance.execute(new CreateSubmodelCommand(step.getId()));
	}

	/**
	 * Renders the step with the currently selected parts and fits large images into 300x300. A
	 * 600x200 render gets both fit sizes set to 300, while a 250x280 render keeps a fit of 0,
	 * meaning its own size. Failures are wrapped in RuntimeException.
	 */
	public void recalculateImage()
	{
		try
		{
			Image image = step.renderImage(partList.getSelectionModel().getSelectedItems(), 1.0F);

			if (image.getWidth() > 300 || image.getHeight() > 300)
			{
				stepImage.setFitHeight(300);
				stepImage.setFitWidth(300);
			} else
			{
				stepImage.setFitHeight(0);
				stepImage.setFitWidth(0);
			}
			stepImage.setImage(image);
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private ContextMenu makeStepMenu()
	{
		// Built once per box, in the constructor. The items whose state depends on the step are
		// stored in fields for prepareStepMenu.
		ContextMenu stepMenu = new ContextMenu();
		MenuItem newStepMenuItem = new MenuItem("Add step after");
		newStepMenuItem.setOnAction(e -> cmdNewStep(e));
		MenuItem newSubmodelMenuItem = new MenuItem("Create submodel");
		newSubmodelMenuItem.setOnAction(e -> cmdNewSubmodel(e));
		MenuItem deleteStepMenuItem = new MenuItem("Delete step");
		deleteStepMenuItem.setOnAction(e -> cmdDeleteStepButton(e));
		MenuItem copyImageMenuItem = new MenuItem("Copy image to clipboard");
		copyImageMenuItem.setOnAction(e -> cmdCopyToClipboard(e));
		MenuItem moveRightMenuItem = new MenuItem("Move →");
		moveRightMenuItem.setOnAction(e -> cmdMoveRight(e));
		MenuItem moveLeftMenuItem = new MenuItem("Move ←");
		moveLeftMenuItem.setOnAction(e -> cmdMoveLeft(e));
		Menu modelOrs = new Menu("Model Rotation");

		menuResetModelRotation = new MenuItem("Reset");
		menuResetModelRotation.setOnAction(e -> cmdResetModelRotation(e));
		MenuItem modelOrsRight = new MenuItem("Rotate ↻");
		modelOrsRight.setOnAction(e -> cmdModelRotateRight(e));
		MenuItem modelOrsLeft = new MenuItem("Rotate ↺");
		modelOrsLeft.setOnAction(e -> cmdModelRotateLeft(e));
		MenuItem modelOrsUp = new MenuItem("Rotate ⤴");
		modelOrsUp.setOnAction(e -> cmdModelRotateUp(e));
		MenuItem modelOrsDown = new MenuItem("Rotate ⤵");
		modelOrsDown.setOnAction(e -> cmdModelRotateDown(e));
		modelOrs.getItems().addAll(menuResetModelRotation, modelOrsRight, modelOrsLeft, modelOrsUp, modelOrsDown);

		Menu rotationMenu = new Menu("Step Rotation");
		menuResetStepRotation = new MenuItem("Reset");
		menuResetStepRotation.setOnAction(e -> cmdResetStepRotation(e));
		MenuItem rotationMenuRight = new MenuItem("Rotate ↻");
		rotationMenuRight.setOnAction(e -> cmdStepRotateRight(e));
		MenuItem rotationMenuLeft = new MenuItem("Rotate ↺");
		rotationMenuLeft.setOnAction(e -> cmdStepRotateLeft(e));
		MenuItem rotationMenuUp = new MenuItem("Rotate ⤴");
		rotationMenuUp.setOnAction(e -> cmdStepRotateUp(e));
		MenuItem rotationMenuDown = new MenuItem("Rotate ⤵");
		rotationMenuDown.setOnAction(e -> cmdStepRotateDown(e));
		rotationMenu.getItems().addAll(menuResetStepRotation, rotationMenuRight, rotationMenuLeft, rotationMenuUp, rotationMenuDown);

		menuTreatModelAsCallout = new CheckMenuItem("Treat model as callout");
		menuTreatModelAsCallout.setOnAction(e -> cmdTreatModelAsCallout(e));

		Menu debugMenu = new Menu("Debug");
		MenuItem redrawMenuItem = new MenuItem("Redraw");
		redrawMenuItem.setOnAction(e -> cmdRedraw(e));
		debugMenu.getItems().addAll(redrawMenuItem);

		stepMenu.getItems().addAll(
				newStepMenuItem,
				newSubmodelMenuItem,
				new SeparatorMenuItem(),
				menuTreatModelAsCallout,
				deleteStepMenuItem,
				copyImageMenuItem,
				new SeparatorMenuItem(),
				moveRightMenuItem,
				moveLeftMenuItem,
				modelOrs,
				rotationMenu,
				debugMenu
		);

		// prepareStepMenu runs every time the menu is about to show, so the enabled and checked
		// states follow the current step and model.
		stepMenu.setOnShowing(e -> prepareStepMenu(e));
		return stepMenu;
	}

	private void prepareStepMenu(WindowEvent event)
	{
		// Reset is disabled while the transform is already the default. The callout toggle is
		// disabled for the top-level model at depth 0, and its check mark mirrors the model's
		// callout flag.
		menuResetStepRotation.setDisable(step.getTransform().isDefault());
		menuResetModelRotation.setDisable(step.getModel().getTransform().isDefault());
		menuTreatModelAsCallout.setDisable(step.getModel().getDepth() == 0);
		menuTreatModelAsCallout.setSelected(step.getModel().isCallout());
	}

	private void cmdTreatModelAsCallout(ActionEvent event)
	{
		// The command receives only the model id, not the item's check state. prepareStepMenu sets
		// the check mark from the model again the next time the menu opens.
		CommandHistory.instance.execute(new TreatAsCalloutCommand(step.getModel().getId()));
	}

	/**
	 * Model rotation commands take the model id; step rotation commands further down take the
	 * step id.
	 */
	private void cmdResetModelRotation(ActionEvent event)
	{
		CommandHistory.instance.execute(new RotateModelCommand(step.getModel().getId(), Orientation.RESET));
	}

	private void cmdModelRotateRight(ActionEvent event)
	{
		CommandHistory.instance.execute(new RotateModelCommand(step.getModel().getId(), Orientation.RIGHT));
	}

	private void cmdModelRotateLeft(ActionEvent event)
	{
		CommandHistory.instance.execute(new RotateModelCommand(step.getModel().getId(), Orientation.LEFT));
	}

	private void cmdModelRotateUp(ActionEvent event)
	{
		CommandHistory.instance.execute(new RotateModelCommand(step.getModel().getId(), Orientation.UP));
	}

	private void cmdModelRotateDown(ActionEvent event)
	{
		CommandHistory.instance.execute(new RotateModelCommand(step.getModel().getId(), Orientation.DOWN));
	}

	private void cmdRedraw(ActionEvent event)
	{
		try
		{
			// Unlike the other handlers, a failure here is printed and swallowed, not rethrown.
			callbacks.refreshPages();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void cmdMoveRight(ActionEvent event)
	{
		// false moves right and true moves left, matching the two menu entries.
		CommandHistory.instance.execute(new MoveStepCommand(step.getId(), false));
	}

	private void cmdMoveLeft(ActionEvent event)
	{
		CommandHistory.instance.execute(new MoveStepCommand(step.getId(), true));
	}

	private void cmdCopyToClipboard(ActionEvent event)
	{
		Clipboard clipboard = Clipboard.getSystemClipboard();
		ClipboardContent content = new ClipboardContent();
		// Copies the image currently displayed, which reflects the current part selection.
		content.putImage(stepImage.getImage());
		clipboard.setContent(content);
	}

	private void cmdResetStepRotation(ActionEvent event)
	{
		CommandHistory.instance.execute(new RotateStepCommand(step.getId(), Orientation.RESET));
	}

	private void cmdStepRotateRight(ActionEvent event)
	{
		CommandHistory.instance.execute(new RotateStepCommand(step.getId(), Orientation.RIGHT));
	}

	private void cmdStepRotateLeft(ActionEvent event)
	{
		CommandHistory.instance.execute(new RotateStepCommand(step.getId(), Orientation.LEFT));
	}

	private void cmdStepRotateUp(ActionEvent event)
	{
		CommandHistory.instance.execute(new RotateStepCommand(step.getId(), Orientation.UP));
	}

	private void cmdStepRotateDown(ActionEvent event)
	{
		CommandHistory.instance.execute(new RotateStepCommand(step.getId(), Orientation.DOWN));
	}
}
