package blueprint;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for all tests, and runs code on its thread.
 */
public class Fx {

    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            Platform.setImplicitExit(false);
            Platform.startup(() -> {});
            started = true;
        }
    }

    /** Runs the code on the JavaFX thread and returns its result, rethrowing what it throws. */
    public static <T> T call(Callable<T> code) throws Exception {
        start();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            return result.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new RuntimeException(e.getCause());
        }
    }
}
