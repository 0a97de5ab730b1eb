#version 330

// Light-space depth comes from the depth attachment; the R8 colour target (bound later as
// SunMaterial) takes how much of the light the caster blocks, from its vertex colour.
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    fragColor = vec4(vertexColor.a, 0.0, 0.0, 1.0);
}
