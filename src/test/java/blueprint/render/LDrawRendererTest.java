/*
 * Checks LDrawRenderer and LDrawLoader against the LDraw files under src/test/resources/ldraw and
 * against files written into a temporary folder. The renderer's load turns steps, type 1
 * references and nested submodels into the document model, passing colours and transforms down to
 * each level. Its image methods run the configured LDView executable and read the PNG it writes.
 * The settings must point at these folders before the renderer is first used, so they are set in
 * @BeforeAll.
 */
package blueprint.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import blueprint.Fx;
import blueprint.doc.Model;
import blueprint.doc.Part;
import blueprint.doc.Step;
import blueprint.doc.ldraw.lib.convert.model.Assembly;
import blueprint.doc.ldraw.lib.parser.FileType;
import blueprint.doc.ldraw.lib.parser.LDrawFile;
import blueprint.doc.ldraw.lib.parser.LDrawLoader;
import blueprint.io.Settings;
import blueprint.loader.lxf.reader.error.LxfParseException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LDrawRendererTest {

    /**
     * Static, so JUnit makes one folder for the whole class, and both tests share it.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void pointAtStandIn() {
        // LDrawRenderer reads these when it is first used; its tmp folder doesn't exist yet.
        Settings.set("ldraw.directory", Paths.get("src/test/resources/ldraw").toAbsolutePath().toString());
        Settings.set("ldview.executable", Paths.get("stubs/ldview/ldview").toAbsolutePath().toString());
        Settings.set("ldraw.tmp", dir.resolve("tmp").toString());
        // Starts JavaFX before any test asks the renderer for images.
        Fx.start();
    }

    private static List<String> describe(List parts) {
        // Each part as its file id and the colour code of its first section, such as "3001.dat 4".
        return (List<String>) parts.stream().map(p -> ((Part) p).getIdentifier().getId() + " " + ((Part) p).getSections()[0].getCode()).collect(Collectors.toList());
    }

    @Test
    void loadsStepsPartsAndSubmodelAndRendersThroughLDView() throws Exception {
        LDrawRenderer renderer = new LDrawRenderer();
        Model model = renderer.load(Paths.get("house.ldr"));

        assertEquals(2, model.getSteps().size());
        Step base = (Step) model.getSteps().get(0), top = (Step) model.getSteps().get(1);
        assertEquals(List.of("3001.dat 4", "3001.dat 4"), describe(base.getParts()));
        // The second brick of the base step is shifted 40 along x.
        assertEquals(40, ((Part) base.getParts().get(1)).getTransform().tx);
        assertEquals(List.of("3003.dat 1"), describe(top.getParts()));
        Part brick = (Part) top.getParts().get(0);
        // toArray is row by row: a quarter turn about y fills the upper 3x3, and the position
        // (0,-24,0) sits in the last column.
        assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1, 0, -24, -1, 0, 0, 0, 0, 0, 0, 1 }, brick.getTransform().toArray());

        Assembly roof = (Assembly) top.getSubmodels().get(0);
        assertEquals(FileType.SUBMODEL, roof.file.getType());
        assertEquals("roof.ldr", roof.file.getFileName());
        // The submodel hangs under the step whose line placed it.
        assertSame(top, roof.getParent());
        assertEquals(1, roof.getSteps().size());
        List roofParts = ((Step) roof.getSteps().get(0)).getParts();
        // Colour 16 is the colour of the line that placed the file, at every depth.
        assertEquals(List.of("3039.dat 1"), describe(roofParts));
        Model chimney = (Model) ((Step) roof.getSteps().get(0)).getSubmodels().get(0);
        assertEquals(List.of("3005.dat 1"), describe(((Step) chimney.getSteps().get(0)).getParts()));
        // Moved by the line that placed the roof: -48 + -24.
        assertEquals(-72, ((Part) roofParts.get(0)).getTransform().ty);

        Path tmp = dir.resolve("tmp");
        // A single part and a whole submodel both come back as 1024-square images with the grey
        // 192,192,192 at their centre.
        for (Image image : new Image[] { renderer.getPartImage(brick.getRenderable()), renderer.getAssemblyImage(roof) }) {
            assertFalse(image.isError());
            assertEquals(1024, image.getWidth());
            assertEquals(1024, image.getHeight());
            assertEquals(Color.rgb(192, 192, 192), image.getPixelReader().getColor(512, 512));
        }
        // After both renders, tmp.ldr holds one line: the brick in its own colour at the origin
        // with the identity rotation, not where the model places it.
        assertEquals(List.of("1 1 0 0 0 1 0 0 0 1 0 0 0 1 3003.dat"), Files.readAllLines(tmp.resolve("tmp.ldr")));
        // Both PNGs were removed once read.
        try (Stream<Path> files = Files.list(tmp)) {
            assertEquals(List.of("tmp.ldr"), files.map(f -> f.getFileName().toString()).collect(Collectors.toList()));
        }
    }

    @Test
    void skipsCommentsBlankLinesGeometryAndUnknownTypesAndEndsWithoutEmptyStep() throws Exception {
        // Covers a header line, a // comment, empty and blank lines, line types 2 to 5, an unknown
        // type 9, and a final STEP followed by an empty line.
        Files.writeString(dir.resolve("plain.ldr"), String.join("\n",
                "0 Plain model",
                "0 // a comment",
                "",
                "   ",
                "1 4 1 2 3 1 0 0 0 1 0 0 0 1 3001.dat",
                "2 24 0 0 0 1 1 1",
                "3 16 0 0 0 1 0 0 0 1 0",
                "4 16 0 0 0 1 0 0 1 1 0 0 1 0",
                "5 24 0 0 0 1 0 0 0 1 0 1 0 1",
                "9 an unknown line type",
                "0 STEP",
                "1 1 0 0 0 1 0 0 0 1 0 0 0 1 my part.dat",
                "0 STEP",
                ""));
        // Loads plain.ldr relative to the folder given to the loader.
        LDrawFile file = new LDrawLoader(dir).load(Paths.get("plain.ldr"));

        assertEquals(FileType.MODEL, file.getType());
        // The final STEP closes the second step without opening a third.
        assertEquals(2, file.getSteps().size());
        assertEquals(1, file.getSteps().get(0).size());
        LDrawFile.Reference first = file.getSteps().get(0).get(0);
        assertEquals(4, first.color);
        // The position 1 2 3 lands in the last column of the first three rows.
        assertArrayEquals(new float[] { 1, 0, 0, 1, 0, 1, 0, 2, 0, 0, 1, 3, 0, 0, 0, 1 }, first.transform.toArray());
        // The referenced file is typed PART.
        assertEquals(FileType.PART, first.file.getType());
        // The file name is the rest of the line, so its inner space is kept.
        assertEquals(List.of("my part.dat"), file.getSteps().get(1).stream().map(r -> r.fileName).collect(Collectors.toList()));

        // A type 1 line with a number missing is an error, not a file named "0".
        Files.writeString(dir.resolve("bad.ldr"), "1 4 0 0 0 1 0 0 0 1 0 0 0 3001.dat\n");
        assertThrows(LxfParseException.class, () -> new LDrawLoader(dir).load(Paths.get("bad.ldr")));
    }
}
