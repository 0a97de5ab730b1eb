#version 330

// BlurParams: mirrors Bloom.render's horizontal and vertical buffers, one putVec4 each.
layout(std140) uniform BlurParams {
    vec4 BlurStep; // step between taps in UV: (radius / width, 0) or (0, radius / height), 0, 0
};

uniform sampler2D InputTexture;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // Nine-tap Gaussian along BlurStep.
    float weights[5] = float[](0.227027, 0.1945946, 0.1216216, 0.054054, 0.016216);
    vec4 sum = texture(InputTexture, texCoord) * weights[0];
    for (int i = 1; i < 5; i++) {
        sum += texture(InputTexture, texCoord + BlurStep.xy * float(i)) * weights[i];
        sum += texture(InputTexture, texCoord - BlurStep.xy * float(i)) * weights[i];
    }
    fragColor = sum;
}
