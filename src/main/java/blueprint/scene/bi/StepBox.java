/*
 * One instruction step on a page. setStep fills it with the highlighted assembly image, a parts
 * list, a step number label and a callout for each callout submodel, and the getters pick those
 * children out by type.
 */
package blueprint.scene.bi;

import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.scene.ElasticBox;
import blueprint.scene.TextBox;

import blueprint.io.IdGenerator;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class StepBox extends ElasticBox {

    public StepBox(int id) {
        super(id);
        this.padding = 5;
    }

    /**
     * Children are appended in a fixed order that the getters rely on. Calling setStep again
     * appends a second set, and the getters then return the first.
     */
    public void setStep(Step step, int number) {
        AssemblyBox assemblyBox = new AssemblyBox(IdGenerator.next());
        assemblyBox.highlighted = true;
        assemblyBox.loadStep(step);
        addChild(assemblyBox);
        PartListBox partList = new PartListBox(IdGenerator.next());
        partList.buildParts(step.countPartTypes(), step.getSubmodels());
        addChild(partList);
        TextBox label = new TextBox(IdGenerator.next());
        label.setText(number + "", 40);
        addChild(label);
        // Only callout submodels get a Callout; the others appear in the parts list.
        for (Model model : (List<Model>) step.getSubmodels())
            if (model.isCallout()) {
                Callout callout = new Callout(IdGenerator.next());
                callout.buildFrom(model);
                addChild(callout);
            }
        }

    /**
     * Sums the callout widths as if side by side: callouts 120 and 80 wide give 200, and no
     * callouts give 0.
     */
    public int getCalloutsWidth() {
        return getCallouts().stream().mapToInt(i -> i.getWidth()).sum();
    }

    public Collection<Callout> getCallouts() {
        return getChildren().stream().filter(item -> item instanceof Callout).map(item -> (Callout) item).collect(Collectors.toList());
    }

    /**
     * Looks only at direct children; get throws NoSuchElementException if setStep has not run.
     */
    public AssemblyBox getModelItem() {
        return getChildren().stream().filter(item -> item instanceof AssemblyBox).map(item -> (AssemblyBox) item).findFirst().get();
    }

    public PartListBox getPartsItem() {
        return getChildren().stream().filter(item -> item instanceof PartListBox).map(item -> (PartListBox)item).findFirst().get();
    }

    /**
     * Returns the step number label because it is the only direct TextBox child; labels inside the
     * parts list and callouts sit deeper.
     */
    public TextBox getNumberItem() {
        return getChildren().stream().filter(item -> item instanceof TextBox).map(item -> (TextBox)item).findFirst().get();
    }
}
