package blueprint.render2;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_BGRA;

import blueprint.brick.BrickModel;
import blueprint.scene.model.ColorEntry;
import blueprint.scene.model.PartInstance;
import blueprint.math.BoundingBox;
import blueprint.math.Color4;
import blueprint.math.Projections;
import blueprint.math.Transform2;
import blueprint.math.Vector2;
import blueprint.math.Vector3;
import blueprint.render2.util.Angle;
import blueprint.render2.util.ImageUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import org.lwjgl.opengl.GL;

/**
 * Uses the OpenGL context provided by {@link OffscreenRenderer}
 * to paint an scene using the GPU.
 */
public class SceneRenderer extends OffscreenRenderer {

    /** Projection matrix. */
    private Transform2 projection = new Transform2();

    /** View matrix. */
    private Transform2 view = new Transform2();

    /** Model matrix. */
    private Transform2 model = new Transform2();

    /** If enabled this renders the wireframe instead of surfaces. */
    private final boolean wireframe = false;

    /**
     * The parent constructor has already made the context current and linked the program, so the
     * uniforms can be set here.
     */
    public SceneRenderer() {
        initModel();
        setView();
        setProjection(1);
        uploadMatrices();
    }

    private void uploadMatrices() {
        program.use();
        // Uniform names must match the ones declared in the shaders.
        int projMatrixLoc = program.getUniformLocation("projectionMatrix");
        program.setUniformMatrix(projMatrixLoc, projection);
        int modelMatrixLoc = program.getUniformLocation("modelMatrix");
        // Set the model view matrix to the model transform
        program.setUniformMatrix(modelMatrixLoc, model);
        int viewMatrixLoc = program.getUniformLocation("viewMatrix");
        program.setUniformMatrix(viewMatrixLoc, view);
    }

    /**
     * Half extent is ZOOM_FACTOR / zoom. With the default of 40 and zoom 2, x and y span -20..20,
     * so a larger zoom shows a smaller area. Depth spans 1..200. A zoom of 0 gives infinite
     * extents.
     */
    private void setProjection(float zoom) {
        // Create the orthographic projection matrix
        projection = Projections.orthographic(new Transform2(),
                -ZOOM_FACTOR / zoom, ZOOM_FACTOR / zoom, -ZOOM_FACTOR / zoom,
                ZOOM_FACTOR / zoom, 1.0f, 200.0f).transpose();
    }

    /**
     * Moves the scene 60 units back, which keeps the origin inside the 1..200 depth range.
     */
    private void setView() {
        // Create the view matrix (Changes camera orientation)
        view = new Transform2().translate(new Vector3(0, 0, -60));
    }

    /**
     * Rotates 30 degrees about X and then 45 about Y. Resetting to identity first keeps earlier
     * view multiplications from accumulating across renders.
     */
    private void initModel() {
        // Initialize the model (Changes the object orientation)
        model.setIdentity();
        model.rotate(Angle.toRadians(30),
                Vector3.UNIT_X);
        model.rotate(Angle.toRadians(45),
                Vector3.UNIT_Y);
    }

    /**
     * Renders a single brick.
     *
     * @param brick
     * @param zoom zoom divisor applied to the view volume
     * @return the rendered image
     */
    public Image render(BrickModel brick, float zoom) {
        // Any failure reaches the caller as a RuntimeException wrapping the cause.
        try {
            return renderBrick(brick, zoom);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Generates a picture for the given assembly.
     *
     * @param view transform applied over the assembly, may be null
     * @param actualSize crops the image to the bounds of the assembly
     * @param zoom zoom divisor applied to the view volume
     * @param selection parts to highlight
     */
    public Image renderAssembly(List<PartInstance> parts, List<PartInstance> selection,
            Transform2 view,
            boolean actualSize, float zoom) {
        try {
            return renderAssemblyImage(parts, selection, view, actualSize, zoom);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Adds the transformed bounding points of a part to the assembly bounds. */
    private void addPartBounds(PartInstance part, BoundingBox bounds) {
        // Skip part if not found
        if (part.getPartDefinition().isEmpty()) {
            // This overload draws nothing. It only grows bounds with the part's transformed corner
            // points, ahead of centerView.
            System.out.println("Brick not found " + part.getPartDefinition().getId() + " " + part.getPartDefinition().getName());
            return;
        }
        // Prepare the mesh
        Vector3[] grid = BrickMesh.get(part.getPartDefinition()).bounds.getCorners();
        // Compute bounds
        for (int i = 0; i < grid.length; i++) {
            part.transform.transformPoint(grid[i]); // Apply the part offset
            bounds.add(grid[i]); // Add to the part bounds
        }
    }

    /** Draw a part from an assembly. */
    private void drawPart(PartInstance part, boolean selected) {
        // Skip part if not found
        if (part.getPartDefinition().isEmpty()) {
            System.out.println("Brick not found " + part.getPartDefinition().getId() + " " + part.getPartDefinition().getName());
            return;
        }
        // Prepare the mesh
        BrickMesh mesh = BrickMesh.get(part.getPartDefinition());
        // Highlight the selection
        if (selected) {
            // Channels are scaled from 0..255 into the 0..1 range the shader uses, for example 51
            // / 255 = 0.2.
            setColor(new Color4(255, 51, 204, 255).scale(1 / 255f));
        } else {
            setColor(part.getColors()[0].toColor4());
        }
        // Apply the part transform over the model
        Transform2 copy = new Transform2(this.model);
        // The product is built on a copy, so this.model stays the same for the next part.
        Transform2.mul(copy, part.transform, copy);
        int modelMatrixLoc = program.getUniformLocation("modelMatrix");
        program.setUniformMatrix(modelMatrixLoc, copy);
        // Draw the mesh
        mesh.draw();
        // Add outline (per-part for now)
        if (selected) {
            setColor(new Color4(205, 31, 154, 255).scale(1 / 255f));
        } else {
            setColor(edgeColor(part.getColors()[0]));
        }
        mesh.drawOutline();
    }

    /** Returns a darker version of a color, used for edges. */
    private Color4 edgeColor(ColorEntry color) {
        // Special case for color code 26
        if (color.colorCode == 26) {
            return new Color4(0.8f, 0.8f, 0.8f, 1);
        }
        // Otherwise darken the color
        Color4 result = color.toColor4();
        result.red = result.red - 0.2f;
        result.green = result.green - 0.2f;
        result.blue = result.blue - 0.2f;
        result.alpha = 1;
        return result;
    }

    /** Renders an assembly image, optionally cropped to its bounds. */
    private Image renderAssemblyImage(List<PartInstance> parts, List<PartInstance> selection,
            Transform2 view,
            boolean trueSize, float zoom) {
        System.out.println("Rendering assembly x" + parts.size());
        // Use our window
        glfwMakeContextCurrent(window);
        // Several renderers can share a thread, so this context is made current on every render,
        // before the matrices go to its program.
        GL.createCapabilities();
        initModel();
        setView();
        setProjection(zoom);
        uploadMatrices();
        // Matrices are reset before this check, so an empty list still discards earlier state. It
        // then returns a blank 10x10 image.
        if (parts.size() == 0) {
            return new WritableImage(10, 10);
        }
        clear();
        // Apply extra View transform if available
        if (view != null) {
            // Applied after initModel has reset model, so the extra view does not carry over to
            // the next call.
            Transform2.mul(model, view, model);
        }
        // Set position viewport
        BoundingBox bounds = collectBounds(parts);
        // Bounds come before any drawing, because centerView may shift the projection used by all
        // parts.
        centerView(bounds);
        // Draw the parts
        for (PartInstance part : parts) {
            drawPart(part, selection.contains(part));
        }
        // Finish the OpenGL commands
        glFlush();
        // glFinish blocks until every command has run, so the read-back sees the finished frame.
        glFinish();
        // Return the image
        if (trueSize) {
            return renderBounds(bounds);
        }
        ByteBuffer pixelBuffer = readPixels(0, 0, WIDTH, HEIGHT);
        return toImage(pixelBuffer, WIDTH, HEIGHT);
    }

    /**
     * Acts only when a projected corner reaches the -1..1 border. It shifts so that the min corner
     * lands on -1, and returns whether it did.
     */
    private boolean centerView(BoundingBox bounds) {
        // Compute where is the part in screen space (-1 to 1 range from center to borders)
        Vector2 minBound = new Vector2(), maxBound = new Vector2();
        computeBounds(bounds, minBound, maxBound);
        // Focus on the object if out of viewport
        if (maxBound.x >= 1 || minBound.x <= -1
                || maxBound.y >= 1 || minBound.y <= -1) {
            // This equals min + 1. A min x of -1.3 gives -0.3, which moves the image right by 0.3.
            // An object wider than 2 units still overflows on the max side.
            float xTranslation = minBound.x - -1, yTranslation = minBound.y - -1;
            System.out.println("Centering viewport " + xTranslation + "," + yTranslation);
            // Translate the projection
            Transform2.mul(Transform2.translate2D(
                    new Vector2(-xTranslation, -yTranslation),
                    new Transform2(), null),
                    projection, projection);
            program.use();
            int projMatrixLoc = program.getUniformLocation("projectionMatrix");
            program.setUniformMatrix(projMatrixLoc, projection);
            return true;
        }
        return false;
    }

    private BoundingBox collectBounds(List<PartInstance> parts) {
        // Collects the bounds of all the parts
        BoundingBox bounds = new BoundingBox();
        for (PartInstance part : parts) {
            addPartBounds(part, bounds);
        }
        return bounds;
    }

    /** Computes the screen-space bounds of a bounding box. */
    private void computeBounds(BoundingBox bounds, Vector2 min, Vector2 max) {
        // Apply transform to the grid
        Vector3[] grid = bounds.getCorners();
        applyTransform(grid);
        // Starting from the extremes lets the first corner set both min and max.
        min.x = Float.MAX_VALUE;
        min.y = Float.MAX_VALUE;
        max.x = -Float.MAX_VALUE;
        max.y = -Float.MAX_VALUE;
        for (int i = 0; i < grid.length; i++) {
            if (grid[i].x < min.x) {
                min.x = grid[i].x;
            }
            if (grid[i].y < min.y) {
                min.y = grid[i].y;
            }
            if (grid[i].x > max.x) {
                max.x = grid[i].x;
            }
            if (grid[i].y > max.y) {
                max.y = grid[i].y;
            }
        }
    }

    /**
     * Reads back the area of the framebuffer covered by the bounds.
     */
    private Image renderBounds(BoundingBox bounds) {
        Vector2 min = new Vector2(), max = new Vector2();
        computeBounds(bounds, min, max);
        // Project to screen space
        min.x += 1;
        min.y += 1;
        max.x += 1;
        max.y += 1;
        min.scale(WIDTH / 2);
        max.scale(WIDTH / 2);
        // Extract coordinates
        int l = (int) Math.floor(min.x), b = (int) Math.floor(min.y),
                r = (int) Math.ceil(max.x), t = (int) Math.ceil(max.y),
                w = r - l, h = t - b;
        // floor and ceil widen the box to whole pixels, so 511.3..600.2 gives l 511, r 601 and w
        // 90. Overflow is only logged, and the rectangle is read unchanged.
        if (l < 0 || b < 0) {
            System.out.println("Bounding box overflow");
        } else if (r >= WIDTH || t >= HEIGHT) {
            System.out.println("Bounding box overflow");
        }
        // Read the rectangle
        ByteBuffer pixelBuffer = readPixels(l, b, w, h);
        // Create an image in memory
        Image img = toImage(pixelBuffer, w, h);
        // Runs after the postProcess already applied in toImage.
        return ImageUtils.postProcessBounds(img);
    }

    private Image renderBrick(BrickModel brick, float zoom) {
        System.out.println("Rendering brick " + brick.describe());
        glfwMakeContextCurrent(window);
        GL.createCapabilities();
        // Prepare the mesh
        if (brick.getBrick().isEmpty()) {
            System.out.println("Brick not found " + brick.getBrick().getId() + " " + brick.getBrick().getName());
            return new WritableImage(10, 10);
        }
        BrickMesh mesh = BrickMesh.get(brick.getBrick());
        // Set color
        setColor(brick.getSections()[0].toColor4());
        // Render the geometry
        clear();
        if (wireframe) {
            glPolygonMode(GL_FRONT_AND_BACK, GL_LINE);
        }
        // Reset on every call, so view or centering left by an assembly render does not apply to a
        // single brick.
        initModel();
        setView();
        setProjection(zoom);
        uploadMatrices();
        mesh.draw();
        // Accentuate edges
        int colorLoc = program.getUniformLocation("color");
        program.setUniformColor(colorLoc, edgeColor(brick.getSections()[0]));
        if (wireframe) {
            glPolygonMode(GL_FRONT_AND_BACK, GL_FILL);
        }
        mesh.drawOutline();
        // Finish the OpenGL commands
        glFlush();
        glFinish();
        // Return the image
        return renderBounds(mesh.bounds);
    }

    /** Sets the current color (without reciprocals). */
    private void setColor(Color4 c) {
        int colorLoc = program.getUniformLocation("color");
        program.setUniformColor(colorLoc, c);
    }

    /**
     * Overwrites grid in place with projection * view * model applied to each point, with w = 1.
     * Callers read the result in the -1..1 range.
     */
    private void applyTransform(Vector3[] grid) {
        Transform2 view = Transform2.mul(this.view, model, null);
        Transform2.mul(projection, view, view);
        // Project each point on the CPU
        for (int i = 0; i < grid.length; i++) {
            Transform2.transform(view, new Color4(grid[i], 1), null).copyTo(grid[i]);
        }
    }

    private ByteBuffer readPixels(int x, int y, int width, int height) {
        // Read back the requested area of the texture
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4)
                .order(ByteOrder.nativeOrder());
        glBindTexture(GL_TEXTURE_2D, texture);
        // Reads from the bound framebuffer, with the origin at the bottom-left corner.
        glReadPixels(x, y, width, height, GL_BGRA, GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    private Image toImage(ByteBuffer pixelBuffer, int width, int height) {
        WritableImage img = new WritableImage(width, height);
        PixelWriter writer = img.getPixelWriter();
        byte data[] = new byte[width * height * 4];
        // The relative get needs width * height * 4 bytes remaining from the current position.
        pixelBuffer.get(data);
        writer.setPixels(
                0, 0,
                width, height,
                PixelFormat.getByteBgraInstance(),
                data, 0, width * 4);
        return ImageUtils.postProcess(img);
    }

}
