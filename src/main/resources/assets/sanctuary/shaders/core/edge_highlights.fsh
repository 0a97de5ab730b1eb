#version 330

// EdgeHighlights: mirrors, field for field, the Std140Builder chain in EdgeHighlights.render.
layout(std140) uniform EdgeHighlights {
    mat4 InverseViewProjMat; // (projection * view rotation)^-1
    mat4 ViewProjMat;        // projection * view rotation
    vec4 CameraFract;        // camera position minus its floor (xyz), texels per block 16 (w)
    vec4 EdgeParams;         // strength (intensity * 0.004), zero-to-one depth flag, render fog start, end
    vec4 EdgeFog;            // environmental fog start, end, fog alpha, edge distance in blocks
};

uniform sampler2D WorldDepth;

in vec2 texCoord;

out vec4 fragColor;

float linearFog(float d, float start, float end) {
    return d <= start ? 0.0 : d >= end ? 1.0 : (d - start) / (end - start);
}

vec3 position(vec2 uv) {
    float depth = texture(WorldDepth, uv).r;
    vec4 p = InverseViewProjMat * vec4(uv * 2.0 - 1.0, EdgeParams.y > 0.5 ? depth : depth * 2.0 - 1.0, 1.0);
    return p.xyz / p.w;
}

// One over view depth: affine across the screen on any plane, so its second difference is zero
// on flat surfaces and jumps at creases and silhouettes.
float inverseDepth(vec3 p) {
    return 1.0 / max((ViewProjMat * vec4(p, 1.0)).w, 1e-4);
}

void main() {
    if (texture(WorldDepth, texCoord).r >= 1.0) discard;
    vec3 p = position(texCoord);
    float dist = length(p);
    if (dist > EdgeFog.w) discard;

    // Lines one block texel wide: how many screen pixels a texel covers here, 1 to 4.
    vec2 size = vec2(textureSize(WorldDepth, 0));
    vec4 c = ViewProjMat * vec4(p, 1.0);
    float radius = 1.0;
    for (int i = 0; i < 3; i++) {
        vec3 axis = vec3(i == 0 ? 1.0 : 0.0, i == 1 ? 1.0 : 0.0, i == 2 ? 1.0 : 0.0);
        vec4 o = ViewProjMat * vec4(p + axis / CameraFract.w, 1.0);
        radius = max(radius, length((o.xy / o.w - c.xy / c.w) * 0.5 * size));
    }
    vec2 offset = min(radius, 4.0) / size;

    float center = inverseDepth(p);
    float dx = inverseDepth(position(texCoord - vec2(offset.x, 0.0))) + inverseDepth(position(texCoord + vec2(offset.x, 0.0)));
    float dy = inverseDepth(position(texCoord - vec2(0.0, offset.y))) + inverseDepth(position(texCoord + vec2(0.0, offset.y)));
    float edge = smoothstep(0.002, 0.01, max(abs(dx - 2.0 * center), abs(dy - 2.0 * center)) / center);

    // Terrain edges lie on the block grid: full weight where two coordinates sit within a texel
    // of a block boundary.
    vec3 local = fract(p + CameraFract.xyz);
    vec3 near = step(min(local, 1.0 - local), vec3(1.0 / CameraFract.w));
    edge *= near.x + near.y + near.z >= 2.0 ? 1.0 : 0.5;

    float fog = max(linearFog(dist, EdgeFog.x, EdgeFog.y),
            linearFog(max(length(p.xz), abs(p.y)), EdgeParams.z, EdgeParams.w)) * EdgeFog.z;
    float fade = 1.0 - smoothstep(EdgeFog.w * 0.75, EdgeFog.w, dist);
    // Blended as dst * src + dst: the edge brightens the scene by up to the strength.
    fragColor = vec4(vec3(edge * EdgeParams.x * fade * (1.0 - fog)), 0.0);
}
