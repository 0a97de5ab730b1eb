#version 330

uniform sampler2D InputTexture; // the emission target, linear filtered

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // The low target is an eighth of the emission target: 16 linear taps average its 8x8 texels.
    vec2 texel = 1.0 / vec2(textureSize(InputTexture, 0));
    vec4 sum = vec4(0.0);
    for (int x = -3; x <= 3; x += 2)
        for (int y = -3; y <= 3; y += 2)
            sum += texture(InputTexture, texCoord + vec2(x, y) * texel);
    fragColor = sum / 16.0;
}
