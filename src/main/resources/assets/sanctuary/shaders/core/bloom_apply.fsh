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

uniform sampler2D InputTexture; // the blurred low target, linear filtered
uniform sampler2D WorldDepth;

in vec2 texCoord;

out vec4 fragColor;

float linearFog(float d, float start, float end) {
    return d <= start ? 0.0 : d >= end ? 1.0 : (d - start) / (end - start);
}

float fogAt(vec3 p) {
    return max(linearFog(length(p), FogRanges.z, FogRanges.w),
            linearFog(max(length(p.xz), abs(p.y)), FogRanges.x, FogRanges.y)) * FogAlpha.x;
}

void main() {
    // Screen blend (one, one minus source colour) of the halo over the scene, faded by the fog
    // in front of the pixel it lands on.
    float depth = texture(WorldDepth, texCoord).r;
    float visible = 1.0;
    if (depth < 1.0) {
        vec4 p = InverseViewProjMat * vec4(texCoord * 2.0 - 1.0, BloomParams.y > 0.5 ? depth : depth * 2.0 - 1.0, 1.0);
        visible = 1.0 - fogAt(p.xyz / p.w);
    }
    vec3 halo = texture(InputTexture, texCoord).rgb * BloomParams.z * visible;
    fragColor = vec4(min(halo, vec3(1.0)), 1.0);
}
