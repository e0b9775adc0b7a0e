/*
 * Checks that the test window starts completely. Every @FXML field of AbstractBlueprint must be
 * injected, every @FXML handler must be named in the layout file, the material database must load,
 * and the stage must be showing.
 */
package blueprint;

import static org.junit.jupiter.api.Assertions.*;

import blueprint.io.ldd.LxfLoader;
import blueprint.scene.model.ColorEntry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import javafx.fxml.FXML;

import org.junit.jupiter.api.Test;

class BlueprintStartTest {

    @Test
    void startBindsTheLayoutAndOpensTheDatabase() throws Exception {
        Blueprint blueprint = TestWindow.get();

        for (Field field : AbstractBlueprint.class.getDeclaredFields())
            if (field.isAnnotationPresent(FXML.class))
                assertNotNull(field.get(blueprint), field.getName());
        String layout = Files.readString(Paths.get("src/main/resources/resources/application.fxml"));
        for (Method handler : AbstractBlueprint.class.getDeclaredMethods())
            if (handler.isAnnotationPresent(FXML.class))
                assertTrue(layout.contains("\"#" + handler.getName() + "\""), handler.getName());

        // The database counts as opened when material 21 reads back with a red value of 180.
        ColorEntry red = (ColorEntry) ((LxfLoader) blueprint.modelLoader).getMaterials().get(21);
        assertEquals(180, red.getRed());
        assertTrue(blueprint.getPrimaryStage().isShowing());
    }
}
