/*
 * Adapter that gives commands and step-panel boxes access to the Blueprint window through
 * BlueprintCallbacks, reading and changing its model, renderer, steps panel and page settings.
 * State snapshots round-trip through buildDocument and applyDocument.
 */
package blueprint;

import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.model.Page;
import blueprint.command.BlueprintCallbacks;
import blueprint.ui.ModelBox;
import blueprint.ui.StepBox2;
import blueprint.ui.SubModelBox;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class BlueprintHost implements BlueprintCallbacks {

    final Blueprint host;

    BlueprintHost(Blueprint host) {
        this.host = host;
    }

    @Override
    public Model getModel() {
        return host.model;
    }

    @Override
    public SubModelBox getSubModelBox(Model model) {
        return ModelBox.findSubModelBoxContainerOf(model, host.stepsHBox);
    }

    @Override
    public StepBox2 getStepBox(Step step) {
        return ModelBox.findStepBoxContainerOf(step, host.stepsHBox);
    }

    @Override
    public JSONObject getState() {
        return host.buildDocument();
    }

    @Override
    public void setState(JSONObject doc) {
        // Goes through applyDocument, which reloads the whole design and, via refreshDesign, also
        // clears CommandHistory.
        host.applyDocument(doc);
    }

    @Override
    public Page getPage(int index) {
        return host.renderer.pages.get(index);
    }

    @Override
    public void refreshSteps() {
        host.stepsHBox.getChildren().clear();
        host.addStepBox(host.model, host.stepsHBox);
    }

    @Override
    public void refreshPages() {
        host.renderer.redraw();
    }

    @Override
    public Set getSelectedItems() {
        // Returns the renderer's own selection set, so changes made through it act on the canvas
        // selection.
        return host.renderer.selectedItems;
    }

    @Override
    public PageSettings getPageSettings() {
        // Returns the static default shared by all pages.
        return Page.defaultSetup;
    }

    @Override
    public void setPageSettings(PageSettings value) {
        host.renderer.applySettings(value);
    }

    @Override
    public void reloadDesign() {
        // Re-paginates the current model, replacing the current page list.
        host.setModel(host.model);
    }

    @Override
    public void applyPages(JSONArray pages) {
        host.applyPages(pages);
    }

    @Override
    public JSONArray buildPagesDocument() {
        return host.buildPagesDocument();
    }
}
