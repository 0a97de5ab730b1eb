#version 330

uniform sampler2D InputTexture; // the emission target, nearest filtered

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // Ore cores: emission alpha is the core's coverage and its colour is already premultiplied,
    // so the blend (one, one minus source alpha) lights the vein pixels. Texels without a core
    // (light-giving blocks, sky) leave the scene as it is.
    vec4 emission = texture(InputTexture, texCoord);
    fragColor = emission.a > 0.0 ? emission : vec4(0.0);
}
