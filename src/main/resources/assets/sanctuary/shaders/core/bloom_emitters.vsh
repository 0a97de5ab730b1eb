#version 330

// DynamicTransforms: the game's block, as RenderSystem.getDynamicUniforms().writeTransform fills it.
// Bloom.render writes view-projection translated to the section, white, the section origin
// relative to the camera, and an identity texture matrix.
layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

// BloomTerrain.FORMAT (PbrTerrain's): section-local position, tint (rgb) with sky light (a),
// block atlas UV, emission mask UV.
in vec3 Position;
in vec4 Color;
in vec2 UV0;
in vec2 UV3;

out vec3 worldPos;
out vec4 vertexColor;
out vec2 texCoord0;
out vec2 maskCoord;

void main() {
    gl_Position = ModelViewMat * vec4(Position, 1.0);
    worldPos = Position + ModelOffset;
    vertexColor = Color * ColorModulator;
    texCoord0 = (TextureMat * vec4(UV0, 0.0, 1.0)).xy;
    maskCoord = UV3;
}
