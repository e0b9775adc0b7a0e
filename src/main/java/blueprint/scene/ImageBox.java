/*
 * Item sized by its JavaFX image's pixel dimensions, truncated to int, so image must be set before
 * the size is asked for.
 */
package blueprint.scene;

import javafx.scene.image.Image;

public abstract class ImageBox extends Item {

    public Image image;

    public ImageBox(int id) {
        super(id);
    }

    @Override
    public int getWidth() {
        return (int)image.getWidth();
    }

    @Override
    public int getHeight() {
        return (int)image.getHeight();
    }
}
