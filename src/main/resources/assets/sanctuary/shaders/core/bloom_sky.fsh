#version 330

// BloomScene: mirrors, field for field, the Std140Builder chain in Bloom.render.
layout(std140) uniform BloomScene {
    mat4 InverseViewProjMat; // (projection * view rotation)^-1
    vec4 BloomParams;        // ore intensity 0..1 (0 with ore emission off), zero-to-one depth flag, bloom intensity / 50, 0
    vec4 SunDirection;       // sun direction (xyz), its weight: rain brightness in the overworld sky, else 0 (w)
    vec4 MoonDirection;      // moon direction (xyz), 0.35 of the sun weight (w)
    vec4 FogRanges;          // render fog start, end, environmental fog start, end
    vec4 FogAlpha;           // fog alpha, 0, 0, 0
};

uniform sampler2D InputTexture; // the main colour
uniform sampler2D WorldDepth;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // Fills the emission target: the bright sky around the sun and moon, zero everywhere else.
    vec3 color = texture(InputTexture, texCoord).rgb;
    if (texture(WorldDepth, texCoord).r < 1.0) {
        fragColor = vec4(0.0);
        return;
    }
    vec4 far = InverseViewProjMat * vec4(texCoord * 2.0 - 1.0, 1.0, 1.0);
    vec3 dir = normalize(far.xyz / far.w);
    float weight = SunDirection.w * pow(max(dot(dir, SunDirection.xyz), 0.0), 8.0)
            + MoonDirection.w * pow(max(dot(dir, MoonDirection.xyz), 0.0), 8.0);
    float bright = smoothstep(0.6, 1.0, max(color.r, max(color.g, color.b)));
    fragColor = vec4(color * bright * weight, 0.0);
}
