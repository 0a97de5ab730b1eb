#version 330

// PixelShadows: mirrors, field for field, the Std140Builder chain in PixelShadows.render.
layout(std140) uniform PixelShadows {
    mat4 InverseViewProjMat; // (projection * view rotation)^-1: clip to camera-relative world
    mat4 LightMat;           // ShadowProjection.matrix: anchor-relative world to light clip
    vec4 CameraOffset;       // camera minus the 16-block anchor (xyz), shadow pixels per block (w)
    vec4 LightDirection;     // unit direction toward the sun or moon (xyz), strength (w)
    vec4 ShadowRange;        // shadow distance, zero-to-one depth flag, render fog start, end
    vec4 ShadowFog;          // environmental fog start, end, fog alpha, 0
};

uniform sampler2D WorldDepth;
uniform sampler2D SunDepth;
uniform sampler2D SunMaterial;

in vec2 texCoord;

out vec4 fragColor;

float linearFog(float d, float start, float end) {
    return d <= start ? 0.0 : d >= end ? 1.0 : (d - start) / (end - start);
}

void main() {
    float depth = texture(WorldDepth, texCoord).r;
    bool zeroToOne = ShadowRange.y > 0.5;
    vec4 world = InverseViewProjMat * vec4(texCoord * 2.0 - 1.0, zeroToOne ? depth : depth * 2.0 - 1.0, 1.0);
    vec3 pos = world.xyz / world.w;
    // Derivatives first, while every pixel of the quad still runs.
    vec3 normal = normalize(cross(dFdx(pos), dFdy(pos)));
    if (dot(normal, pos) > 0.0) normal = -normal;
    float dist = length(pos);
    if (depth >= 1.0 || dist > ShadowRange.x) discard;
    float occlusion = 1.0;
    if (dot(normal, LightDirection.xyz) > 0.0) {
        // Half a texel out of the surface, then snapped to the centre of its texel of the block
        // grid, so shadows fall in whole texture pixels.
        float pixels = CameraOffset.w;
        vec3 local = pos + CameraOffset.xyz + normal * (0.5 / pixels);
        local = (floor(local * pixels) + 0.5) / pixels;
        vec4 clip = LightMat * vec4(local, 1.0);
        vec3 light = clip.xyz / clip.w;
        vec2 uv = light.xy * 0.5 + 0.5;
        if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) discard;
        float scale = zeroToOne ? 1.0 : 0.5;
        float lightDepth = zeroToOne ? light.z : light.z * 0.5 + 0.5;
        // One texel along the light direction, in depth units.
        float bias = abs((LightMat * vec4(LightDirection.xyz / pixels, 0.0)).z) * scale;
        occlusion = lightDepth - bias > texture(SunDepth, uv).r ? texture(SunMaterial, uv).r : 0.0;
    }

    float fog = max(linearFog(dist, ShadowFog.x, ShadowFog.y),
            linearFog(max(length(pos.xz), abs(pos.y)), ShadowRange.z, ShadowRange.w)) * ShadowFog.z;
    float fade = 1.0 - smoothstep(ShadowRange.x * 0.8, ShadowRange.x, dist);
    fragColor = vec4(0.0, 0.0, 0.0, LightDirection.w * occlusion * fade * (1.0 - fog));
}
