#version 150

// Inputs as OffscreenRenderer binds them: faces use vertex and normal, edges use vertex and the
// four edge attributes (their normal is not enabled, so it reads as zero).
in vec3 vertex;
in vec3 normal;
in vec3 inpnt1;
in vec3 inpnt2;
in vec3 inctrl1;
in vec3 inctrl2;

uniform mat4 projectionMatrix;
uniform mat4 viewMatrix;
uniform mat4 modelMatrix;

out float shade;

void main() {
    gl_Position = projectionMatrix * viewMatrix * modelMatrix * vec4(vertex, 1.0);
    vec3 n = mat3(modelMatrix) * normal;
    // Faces are lit from the upper left front; lines keep their colour.
    shade = length(n) > 0.0 ? 0.55 + 0.45 * max(dot(normalize(n), normalize(vec3(-0.3, 0.8, 0.5))), 0.0) : 1.0;
}
