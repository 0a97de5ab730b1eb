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

uniform sampler2D WorldDepth;
uniform sampler2D BlockAtlas;
uniform sampler2D EmissionMasks;

in vec3 worldPos;
in vec4 vertexColor;
in vec2 texCoord0;
in vec2 maskCoord;

out vec4 fragColor;

float linearFog(float d, float start, float end) {
    return d <= start ? 0.0 : d >= end ? 1.0 : (d - start) / (end - start);
}

float fogAt(vec3 p) {
    return max(linearFog(length(p), FogRanges.z, FogRanges.w),
            linearFog(max(length(p.xz), abs(p.y)), FogRanges.x, FogRanges.y)) * FogAlpha.x;
}

void main() {
    // The pass has no depth test: keep only the surface the scene shows at this pixel.
    vec2 screen = gl_FragCoord.xy / vec2(textureSize(WorldDepth, 0));
    float depth = texture(WorldDepth, screen).r;
    vec4 scene = InverseViewProjMat * vec4(screen * 2.0 - 1.0, BloomParams.y > 0.5 ? depth : depth * 2.0 - 1.0, 1.0);
    float dist = length(worldPos);
    if (depth >= 1.0 || dist > length(scene.xyz / scene.w) + 0.02 + dist * 0.002) discard;

    // Mask texel as BloomTerrain's EmissionMasks make it: light-giving glow (r), ore glow (g).
    vec4 mask = texture(EmissionMasks, maskCoord);
    vec4 albedo = texture(BlockAtlas, texCoord0);
    if (mask.a <= 0.0 || albedo.a < 0.1) discard;
    float visible = 1.0 - fogAt(worldPos);
    float core = mask.g * BloomParams.x * visible;
    // rgb feeds the halo; alpha marks ore cores, which the core pass composites pixel for pixel.
    fragColor = vec4(albedo.rgb * vertexColor.rgb * (mask.r * visible + core), core);
}
