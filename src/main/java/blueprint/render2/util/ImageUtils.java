/*
 * Two fixes for rendered images. postProcess mirrors the rows so that an image read bottom-up from
 * GL stands upright. postProcessBounds crops an image to the smallest box holding every pixel
 * whose alpha is not zero.
 */
package blueprint.render2.util;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;

public class ImageUtils {

    /** GL reads rows bottom-up: this turns the image upright. */
    public static Image postProcess(Image image) {
        int width = (int) image.getWidth(), height = (int) image.getHeight();
        WritableImage result = new WritableImage(width, height);
        PixelReader reader = image.getPixelReader();
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                result.getPixelWriter().setArgb(x, height - 1 - y, reader.getArgb(x, y));
        return result;
    }

    /** Crops the image to its pixels that aren't fully transparent; an empty image stays as it is. */
    public static Image postProcessBounds(Image image) {
        PixelReader reader = image.getPixelReader();
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = 0; y < (int) image.getHeight(); y++)
            for (int x = 0; x < (int) image.getWidth(); x++)
                if ((reader.getArgb(x, y) >>> 24) != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
        // right is still -1 only when no pixel passed the alpha test.
        if (right < 0)
            return image;
        // The bounds are inclusive, hence the +1: pixels found at x 2 to 5 give a width of 4.
        return new WritableImage(reader, left, top, right - left + 1, bottom - top + 1);
    }
}
