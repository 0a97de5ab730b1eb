#version 330

// Light-space depth comes from the depth attachment; the R8 colour target (bound later as
// SunMaterial) takes the red of ShadowTerrain's caster colour, so covered texels read 1 and the
// rest keep the cleared 0.
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    fragColor = vec4(vertexColor.r, 0.0, 0.0, 1.0);
}
