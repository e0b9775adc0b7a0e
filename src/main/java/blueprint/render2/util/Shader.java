/*
 * Creates a GL shader object of the given type, reads its source from the stream as UTF-8, and
 * compiles it; a failed compile throws with the driver's info log.
 */
package blueprint.render2.util;

import static org.lwjgl.opengl.GL20.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * A compiled GLSL shader. Needs a current context.
 */
public class Shader {

    /**
     * The GL shader name, read by ShaderProgram.attach.
     */
    final int id;

    public Shader(int type, InputStream source) {
        id = glCreateShader(type);
        // try-with-resources closes the stream whether or not reading succeeds.
        try (InputStream in = source) {
            glShaderSource(id, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        glCompileShader(id);
        if (glGetShaderi(id, GL_COMPILE_STATUS) == GL_FALSE)
            throw new RuntimeException("Shader does not compile: " + glGetShaderInfoLog(id));
    }
}
