/*
 * Wraps an OpenGL 2D texture. loadFromFile decodes an image file, flips it so the origin sits at
 * the bottom left, repacks its ARGB ints into RGBA bytes and hands them to the constructor. The
 * constructor uploads them with clamped edges and nearest filtering. Every GL call here needs a
 * current OpenGL context, and delete releases the texture name.
 */
package blueprint.render2;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class Texture {

    private final int id;
    private final int width;
    private final int height;

    public Texture(int width, int height, ByteBuffer data) {
        this.id = GL11.glGenTextures();
        this.width = width;
        this.height = height;

        // Binding first makes the parameter and image calls below act on this texture rather than
        // on whatever was bound before.
        bind();

        // Setup wrap mode
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

        // Setup texture scaling filtering
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, data);
    }

    public void bind() {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
    }

    public void delete() {
        GL11.glDeleteTextures(id);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static Texture loadFromFile(String filePath) {
        // Load texture file
        BufferedImage image = null;
        try (FileInputStream input = new FileInputStream(filePath)) {
            image = ImageIO.read(input);
        } catch (IOException e) {
            throw new RuntimeException("Failed to load a texture file!"
                    + System.lineSeparator() + e.getMessage());
        }

        // Flip image vertically to get the origin to bottom left
        if (image != null) {
            AffineTransform transform = AffineTransform.getScaleInstance(1d, -1d);
            // The combined transform maps row y to height - y, keeping pixels inside the image; in
            // a 100-row image the top pixel row 0 ends up as row 99.
            transform.translate(0d, -image.getHeight());
            AffineTransformOp operation = new AffineTransformOp(transform,
                    AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
            image = operation.filter(image, null);
        } else {
            // ImageIO.read returns null when no registered reader accepts the data, which is why
            // the supported suffixes are listed.
            throw new RuntimeException("File extension not supported!"
                    + System.lineSeparator() + "The following file extensions "
                    + "are supported: " + Arrays.toString(ImageIO.getReaderFileSuffixes()));
        }

        // Get the width and height of image
        int width = image.getWidth();
        int height = image.getHeight();

        // Get pixels
        int[] pixels_raw = new int[width * height];
        image.getRGB(0, 0, width, height, pixels_raw, 0, width);

        ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4); //4 for RGBA, 3 for RGB

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // getRGB packs each pixel as ARGB in one int, and the shifts below reorder it into
                // the RGBA byte order the upload declares.
                int pixel = pixels_raw[i * width + j];
                pixels.put((byte) ((pixel >> 16) & 0xFF));      // Red component
                pixels.put((byte) ((pixel >> 8) & 0xFF));       // Green component
                pixels.put((byte) (pixel & 0xFF));              // Blue component
                pixels.put((byte) ((pixel >> 24) & 0xFF));      // Alpha component. Only for RGBA
            }
        }

        // flip sets the limit to the bytes written and resets the position to zero, so the upload
        // reads the buffer from its start.
        pixels.flip();

        return new Texture(width, height, pixels);
    }

}
