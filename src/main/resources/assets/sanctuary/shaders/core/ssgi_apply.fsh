#version 330

// GIParams: mirrors, field for field, the Std140Builder chain in ScreenSpaceGI.render.
layout(std140) uniform GIParams {
    mat4 InverseViewProjMat; // (projection * view rotation)^-1
    mat4 ViewProjMat;        // projection * view rotation
    vec4 GISettings;          // intensity 0..1, zero-to-one depth flag, gather radius 2.5, fade distance 32
    vec4 GIFog;              // render fog start, end, environmental fog start, end
    vec4 GIFogAlpha;         // fog alpha, 0, 0, 0
};

uniform sampler2D WorldDepth;
uniform sampler2D SceneColor;
uniform sampler2D IndirectLight;

in vec2 texCoord;

out vec4 fragColor;

float linearFog(float d, float start, float end) {
    return d <= start ? 0.0 : d >= end ? 1.0 : (d - start) / (end - start);
}

void main() {
    vec3 color = texture(SceneColor, texCoord).rgb;
    float depth = texture(WorldDepth, texCoord).r;
    if (depth >= 1.0) {
        fragColor = vec4(color, 1.0);
        return;
    }
    vec4 world = InverseViewProjMat * vec4(texCoord * 2.0 - 1.0, GISettings.y > 0.5 ? depth : depth * 2.0 - 1.0, 1.0);
    vec3 p = world.xyz / world.w;
    float dist = length(p);
    float fog = max(linearFog(dist, GIFog.z, GIFog.w),
            linearFog(max(length(p.xz), abs(p.y)), GIFog.x, GIFog.y)) * GIFogAlpha.x;
    float weight = GISettings.x * (1.0 - fog) * (1.0 - smoothstep(GISettings.w, GISettings.w * 1.5, dist));
    // Bounced light takes the colour of the surface that sent it and lights this surface's own.
    vec3 indirect = texture(IndirectLight, texCoord).rgb;
    fragColor = vec4(color + color * indirect * weight, 1.0);
}
