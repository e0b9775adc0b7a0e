/*
 * Tests design files through the real window. A changed design is saved and read back as the same
 * JSON document, along with its page setup. A document without a setup or page ids still loads.
 * Files that fail to open must either leave the current model alone or leave the window tied to no
 * file. All work on the scene goes through Fx.call.
 */
package blueprint;

import static org.junit.jupiter.api.Assertions.*;

import blueprint.doc.Model;
import blueprint.doc.Step;
import blueprint.io.IdGenerator;
import blueprint.model.Page;
import blueprint.scene.bi.AssemblyBox;
import blueprint.scene.model.PartInstance;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesignFileTest {

    @TempDir
    Path dir;

    @Test
    void saveAndOpenGiveBackTheSameDesign() throws Exception {
        Blueprint blueprint = TestWindow.importLxf(TestWindow.HOUSE);
        // These edits must survive the round trip: a callout submodel, a moved step, and a page
        // setup other than the one restored later.
        Fx.call(() -> {
            Step second = (Step) blueprint.model.getSteps().get(1);
            ((Model) second.getSubmodels().get(0)).setCallout(true);
            second.getTransform().tx = 2;
            blueprint.renderer.applySettings(new PageSettings(700, 900, 150, 80));
            return null;
        });
        // The document is captured before writing, so it can be compared with what the file gives
        // back.
        String saved = Fx.call(() -> blueprint.buildDocument().toString());
        File file = dir.resolve("house.blueprint").toFile();
        TestWindow.invoke(blueprint, "writeDesign", file.toPath());
        // The setup is reset before reading, so the checks below show values that came from the
        // file.
        Fx.call(() -> { blueprint.renderer.applySettings(new PageSettings(768, 1024, 100, 100)); return null; });

        TestWindow.invoke(blueprint, "readDesignFile", file);

        String opened = Fx.call(() -> blueprint.buildDocument().toString());
        // JSONObject.similar compares content regardless of key order.
        assertTrue(new JSONObject(saved).similar(new JSONObject(opened)), opened);
        assertEquals(150, Page.defaultSetup.getAssemblyZoom());
        assertEquals(List.of(700.0, 900.0), List.of(blueprint.pageCanvas.getWidth(), blueprint.pageCanvas.getHeight()));
        assertTrue(((PartInstance) blueprint.model.getPart(4)).getPartDefinition().flexed);
        AssemblyBox assembly = (AssemblyBox) blueprint.renderer.pages.get(0).scene.findChildren(AssemblyBox.class, false).get(0);
        assertSame(blueprint.renderer.pages.get(0).scene, assembly.getParent());
        // More than 100 pixels in the highlight colour show that the assembly was drawn again
        // after reading.
        assertTrue(ImportLxfTest.countPixels(assembly.image, 255, 51, 204) > 100, "rendered again");
    }

    @Test
    void pagesWithoutIdsAndDocumentsWithoutPageSetupAndReservedIds() throws Exception {
        Blueprint blueprint = TestWindow.importLxf(TestWindow.HOUSE);
        JSONObject document = Fx.call(() -> new JSONObject(blueprint.buildDocument().toString()));
        // One document with three gaps: no pageSetup, a page with no id, and a page holding the
        // reserved id 900000.
        document.remove("pageSetup");
        document.getJSONArray("pages").getJSONObject(0).remove("id");
        document.getJSONArray("pages").getJSONObject(1).put("id", 900000);
        PageSettings setup = Page.defaultSetup;

        Fx.call(() -> { blueprint.applyDocument(document); return null; });

        assertSame(setup, Page.defaultSetup);
        int fresh = blueprint.renderer.pages.get(0).scene.getId();
        // The new id must not appear in the document. The pattern requires a comma or brace after
        // the number, so an id of 12 does not match 123.
        assertFalse(document.toString().matches(".*\"id\":" + fresh + "[,}].*"), "a fresh page id");
        // Ids generated afterwards must be above the largest id that was read.
        assertTrue(IdGenerator.next() > 900000);
    }

    @Test
    void openingAFileThatIsNoDesignChangesNothingAndADamagedDesignBelongsToNoFile() throws Exception {
        Blueprint blueprint = TestWindow.importLxf(TestWindow.HOUSE);
        Model model = blueprint.model;
        File notes = dir.resolve("notes.blueprint").toFile(), damaged = dir.resolve("damaged.blueprint").toFile();
        Files.writeString(notes.toPath(), "not a design");
        JSONObject document = Fx.call(() -> new JSONObject(blueprint.buildDocument().toString()));
        // The damaged document is valid JSON, but its first child on the third page names a class
        // that does not exist.
        document.getJSONArray("pages").getJSONObject(2).getJSONArray("children").getJSONObject(0).put("class", "blueprint.scene.NoSuchItem");
        Files.writeString(damaged.toPath(), document.toString());
        Fx.call(() -> { blueprint.setCurrentFile(dir.resolve("house.blueprint").toFile()); return null; });

        failsToOpen(blueprint, notes);
        assertSame(model, blueprint.model);
        // Text that is not a design keeps both the model and the file shown in the title.
        assertTrue(blueprint.primaryStage.getTitle().endsWith("house.blueprint"));
        // its pages fail after its model was read: Save must not write it over house.blueprint
        failsToOpen(blueprint, damaged);
        // After the damaged read the title no longer ends in "blueprint", so Save is tied to no
        // file.
        assertFalse(blueprint.primaryStage.getTitle().endsWith("blueprint"));
    }

    /**
     * readDesignFile runs on another thread, leaving this thread free to close the error dialog
     * and check its text. The call must end in a RuntimeException, which the future returns as its
     * value.
     */
    private static void failsToOpen(Blueprint blueprint, File file) throws Exception {
        CompletableFuture<Object> open = CompletableFuture.supplyAsync(() -> {
            try {
                return TestWindow.invoke(blueprint, "readDesignFile", file);
            } catch (Exception e) {
                return e;
            }
        });
        assertEquals("Unable to open file", TestWindow.closeDialog());
        assertInstanceOf(RuntimeException.class, open.get());
    }
}
