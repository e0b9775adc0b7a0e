/*
 * Wraps a GL program object. Shaders are attached and attribute and output locations are bound
 * before link(), because GL applies those bindings when the program links. Uniform setters affect
 * the program made current by use().
 */
package blueprint.render2.util;

import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.glBindFragDataLocation;

import blueprint.math.Color4;
import blueprint.math.Transform2;

/**
 * A linked GLSL program. Needs a current context.
 */
public class ShaderProgram {

    /**
     * The program is created as the object is built, so construction also needs a current context.
     */
    private final int id = glCreateProgram();

    public void attach(Shader shader) {
        glAttachShader(id, shader.id);
    }

    public void bindAttribLocation(int location, String name) {
        glBindAttribLocation(id, location, name);
    }

    public void bindFragDataLocation(int colorNumber, String name) {
        glBindFragDataLocation(id, colorNumber, name);
    }

    public void link() {
        glLinkProgram(id);
        // A failed link throws with the program's info log as the message.
        if (glGetProgrami(id, GL_LINK_STATUS) == GL_FALSE)
            throw new RuntimeException("Shader program does not link: " + glGetProgramInfoLog(id));
    }

    public void use() {
        glUseProgram(id);
    }

    public int getUniformLocation(String name) {
        // By GL's rules this is -1 when the name is not an active uniform of the linked program.
        return glGetUniformLocation(id, name);
    }

    /** Transform2 is row-major, so GL is told to transpose it. */
    public void setUniformMatrix(int location, Transform2 matrix) {
        glUniformMatrix4fv(location, true, matrix.toArray());
    }

    public void setUniformColor(int location, Color4 color) {
        glUniform4f(location, color.red, color.green, color.blue, color.alpha);
    }
}
