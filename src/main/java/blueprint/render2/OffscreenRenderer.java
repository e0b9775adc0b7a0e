package blueprint.render2;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;

import blueprint.io.Settings;
import blueprint.render2.util.Shader;
import blueprint.render2.util.ShaderProgram;

import java.nio.ByteBuffer;

import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

/**
 * Base class used to manage the OpenGL state, program and context to render
 * an object.
 * <p>
 * This class does all operations using an offscreen framebuffer.
 */
public class OffscreenRenderer {

    /** Window and framebuffer dimensions. */
    public static final int WIDTH = 2048;

    /** Window and framebuffer dimensions. */
    public static final int HEIGHT = 2048;

    /** Texture from our custom framebuffer we'll be saving into a file. */
    protected int texture;

    /** Custom framebuffer we'll create and render to. */
    protected int framebuffer;

    /** To complete our framebuffer, a z-buffer is needed. */
    int renderbuffer;

    /** GLFW window handle. */
    protected long window;

    /** The shader program containing the vertex and fragment shaders. */
    protected ShaderProgram program;

    /** Half extent of the view volume, read from the "zoom.factor" setting. */
    protected static final int ZOOM_FACTOR =
            Settings.getInt("zoom.factor", 40);

    /**
     * The callback stays referenced from this field for as long as GLFW may call it, so it cannot
     * be garbage collected.
     */
    private GLFWErrorCallback errorCallback;

    /** Renderers created and not yet destroyed; GLFW is terminated when the last one goes. */
    private static int liveRenderers;

    /**
     * Creates an offscreen OpenGL context, using LWJGL over GLFW. The
     * rendering is restricted to a certain size, regardless of the current
     * screen resolution.
     * <p>
     * Users must call {@link #destroy()} to destroy the window.
     */
    public OffscreenRenderer() {
        // Initialize GLFW
        if (!glfwInit()) {
            // A failed init ends the JVM instead of throwing, so callers get no chance to recover.
            System.err.println("Error initializing GLFW");
            System.exit(1);
        }
        liveRenderers++;
        // Create the window
        createWindow();
        // Create shaders and program
        initShaders();
        // Create a framebuffer
        createFramebuffer();
        // Cleared pixels read back as white with alpha 0, so the background of the saved image is
        // transparent.
        glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
        // The viewport matches the 2048x2048 texture, which is where all drawing lands, not the
        // hidden window.
        glViewport(0, 0, WIDTH, HEIGHT);
        glBindTexture(GL_TEXTURE_2D, 0);
        // createFramebuffer ends by binding framebuffer 0, so it has to be rebound here. Every
        // later clear, draw and readPixels then uses the texture.
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer); // OpenGL will always render on our framebuffer
        // Depth testing relies on the depth renderbuffer attached in createFramebuffer.
        glEnable(GL_DEPTH_TEST);
    }

    /**
     * Needs the context made current by createWindow. Attribute and fragment-output bindings only
     * take effect at link time, so every bind call below must come before program.link().
     */
    protected void initShaders() {
        final Shader vert = new Shader(GL_VERTEX_SHADER, getClass().getResourceAsStream("/resources/vert.vs"));
        final Shader frag = new Shader(GL_FRAGMENT_SHADER, getClass().getResourceAsStream("/resources/frag.fs"));
        // Load the shaders into a program
        program = new ShaderProgram();
        program.attach(vert);
        program.attach(frag);
        // The shader's fragColor output goes to draw buffer 0, which is the texture attached as
        // GL_COLOR_ATTACHMENT0 in createFramebuffer.
        program.bindFragDataLocation(0, "fragColor");
        // Bind organized inputs
        program.bindAttribLocation(IndexedMesh.LOCATION_POSITION, "vertex");
        program.bindAttribLocation(IndexedMesh.LOCATION_NORMAL, "normal");
        program.bindAttribLocation(IndexedMesh.LOCATION_POINT1, "inpnt1");
        program.bindAttribLocation(IndexedMesh.LOCATION_POINT2, "inpnt2");
        program.bindAttribLocation(IndexedMesh.LOCATION_CONTROL1, "inctrl1");
        program.bindAttribLocation(IndexedMesh.LOCATION_CONTROL2, "inctrl2");
        // These locations must match the IndexedMesh constants. EdgeMesh feeds locations 2 to 5
        // into the same program, so the four extra inputs cannot be renumbered on one side only.
        program.link();
        // From now on, we use the program
        program.use();
    }

    /**
     * Expects a current context. Leaves the texture bound and framebuffer 0 bound, and the caller
     * rebinds the offscreen framebuffer.
     */
    protected void createFramebuffer() {
        // Create a framebuffer
        framebuffer = glGenFramebuffers();
        // Create the texture where we'll render to
        texture = glGenTextures();
        // Create the texture
        glBindTexture(GL_TEXTURE_2D, texture);
        // Use linear sampling for minification
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        // Makes sure the texture is RGBA with 8 bits per channel
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, WIDTH, HEIGHT, 0,
                GL_RGBA, GL_UNSIGNED_INT, (ByteBuffer) null);
        // Enlace the framebuffer and attach the texture to 0 color attachment
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texture, 0);
        // Create the render buffer for binding a z-buffer
        renderbuffer = glGenRenderbuffers();
        glBindRenderbuffer(GL_RENDERBUFFER, renderbuffer);
        // The depth storage has the same size as the color texture, so depth covers every pixel
        // that can be drawn.
        glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT, WIDTH, HEIGHT);
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, renderbuffer);
        // Draw using the window framebuffer
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    /**
     * All window hints must be set before glfwCreateWindow, or they do not apply. The hidden
     * window exists only to own the GL context.
     */
    protected void createWindow() {
        // Configure our window
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 2);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GL_TRUE);
        // Throw on GLFW errors
        glfwSetErrorCallback(errorCallback = GLFWErrorCallback.createThrow());
        glfwWindowHint(GLFW_VISIBLE, GL_FALSE); // the window will stay hidden
        window = glfwCreateWindow(WIDTH, HEIGHT, "Part Renderer", 0, 0);
        // As with glfwInit, a failure here exits the process.
        if (window == 0L) {
            System.err.println("Error creating a window");
            System.exit(1);
        }
        // Make the window context current
        glfwMakeContextCurrent(window);
        // Make the OpenGL bindings available for the thread
        GL.createCapabilities();
        // Show our OpenGL info
        System.out.println("OpenGL version:      " + glGetString(GL_VERSION));
        System.out.println("OpenGL vendor:       " + glGetString(GL_VENDOR));
        System.out.println("OpenGL renderer:     " + glGetString(GL_RENDERER));
        System.out.println("OpenGL shading lang: " + glGetString(GL_SHADING_LANGUAGE_VERSION));
        System.out.println("OpenGL extensions:   " + glGetString(GL_EXTENSIONS));
    }

    /** Removes past frame drawings. */
    public void clear() {
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
    }

    /** Completely cleans OpenGL references and deletes the window. */
    public void destroy() {
        // Clean the texture
        glfwMakeContextCurrent(window);
        // Each renderer owns its own window and context, so this one must be made current on the
        // thread before its objects are deleted.
        GL.createCapabilities();
        glDeleteTextures(texture);
        // Delete renderbuffer
        glDeleteRenderbuffers(renderbuffer);
        // Delete the framebuffer
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glDeleteFramebuffers(framebuffer);
        // Delete the window
        glfwDestroyWindow(window);
        // glfwTerminate ends GLFW for the whole process and destroys the windows of any other
        // renderer, so it waits for the last one.
        if (--liveRenderers == 0)
            glfwTerminate();
    }

}
