/*
 * Base application that loads the FXML layout named by the subclass, with the instance as
 * controller so its annotated fields and handlers are bound. It then puts the layout on the
 * primary stage and calls initApp.
 */
package blueprint;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

public abstract class FxmlApplication extends Application {

    protected Stage primaryStage;
    protected Region rootLayout;

    public abstract String getLayoutResourceName();

    @Override
    public final void init() {

    }

    @Override
    public final void start(Stage primaryStage) throws Exception {
        this.primaryStage = primaryStage;
        FXMLLoader loader = new FXMLLoader();
        loader.setController(this);
        loader.setLocation(Blueprint.class.getResource(getLayoutResourceName()));
        rootLayout = loader.load();
        primaryStage.setScene(new Scene(rootLayout));

        // A false result from initApp aborts startup.
        if (!initApp()) throw new RuntimeException("Unable to start application");
    }

    public abstract boolean initApp();
}
