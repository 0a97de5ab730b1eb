#version 330

// DynamicTransforms: the game's block, as RenderSystem.getDynamicUniforms().writeTransform fills it.
// PixelShadows.render writes the light matrix translated to the section, white, the section
// position wrapped into 0..4095 and an identity texture matrix.
layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec3 Position;
in vec4 Color;

out vec4 vertexColor;

void main() {
    gl_Position = ModelViewMat * vec4(Position, 1.0);
    vertexColor = Color * ColorModulator;
}
