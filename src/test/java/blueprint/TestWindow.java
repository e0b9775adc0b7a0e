package blueprint;

import blueprint.io.Settings;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javafx.scene.control.DialogPane;
import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The program's main window, started once for all tests on the stand-in parts database, as
 * Blueprint.main starts it.
 */
public class TestWindow {

    public static final File DATABASE = new File("stubs/db.lif");
    public static final File HOUSE = new File("src/test/resources/house.lxf");

    private static Blueprint window;

    public static synchronized Blueprint get() throws Exception {
        if (window == null) {
            Settings.set("db.location", DATABASE.getAbsolutePath());
            window = Fx.call(() -> {
                Blueprint blueprint = new Blueprint();
                blueprint.start(new Stage());
                return blueprint;
            });
        }
        return window;
    }

    /** Imports the file as File > Import LXF does, after the chooser. */
    public static Blueprint importLxf(File file) throws Exception {
        Blueprint blueprint = get();
        invoke(blueprint, "importLxf", file);
        return blueprint;
    }

    /** Calls one of the window's own private methods on the JavaFX thread. */
    public static Object invoke(Blueprint blueprint, String name, Object argument) throws Exception {
        for (Method method : Blueprint.class.getDeclaredMethods())
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                try {
                    return Fx.call(() -> method.invoke(blueprint, argument));
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        throw new NoSuchMethodException(name);
    }

    /**
     * Waits for the modal dialog that code running meanwhile opens, closes it, and returns its
     * header text.
     */
    public static String closeDialog() throws Exception {
        for (int tries = 0; tries < 200; tries++) {
            Thread.sleep(50);
            String header = Fx.call(() -> {
                for (Window window : Window.getWindows())
                    if (window.getScene().getRoot() instanceof DialogPane) {
                        ((Stage) window).close();
                        return ((DialogPane) window.getScene().getRoot()).getHeaderText();
                    }
                return null;
            });
            if (header != null)
                return header;
        }
        throw new AssertionError("no dialog");
    }

    /** The image's pixels as ARGB ints, row by row. */
    public static int[] pixels(Image image) {
        int width = (int) image.getWidth(), height = (int) image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixelReader().getPixels(0, 0, width, height, PixelFormat.getIntArgbInstance(), pixels, 0, width);
        return pixels;
    }
}
