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
uniform sampler2D IndirectLight; // bound to the scene copy here; the gather writes the indirect target

in vec2 texCoord;

out vec4 fragColor;

vec3 position(vec2 uv) {
    float depth = texture(WorldDepth, uv).r;
    vec4 p = InverseViewProjMat * vec4(uv * 2.0 - 1.0, GISettings.y > 0.5 ? depth : depth * 2.0 - 1.0, 1.0);
    return p.xyz / p.w;
}

void main() {
    vec3 p = position(texCoord);
    vec3 normal = normalize(cross(dFdx(p), dFdy(p)));
    if (dot(normal, p) > 0.0) normal = -normal;
    if (texture(WorldDepth, texCoord).r >= 1.0 || length(p) > GISettings.w * 1.5) {
        fragColor = vec4(0.0);
        return;
    }
    vec3 tangent = normalize(abs(normal.y) < 0.9 ? cross(normal, vec3(0.0, 1.0, 0.0)) : cross(normal, vec3(1.0, 0.0, 0.0)));
    vec3 bitangent = cross(normal, tangent);

    // 16 points on a spiral over the hemisphere within the gather radius, turned per pixel.
    float radius = GISettings.z;
    float turn = fract(52.9829189 * fract(dot(gl_FragCoord.xy, vec2(0.06711056, 0.00583715)))) * 6.2831853;
    vec3 light = vec3(0.0);
    for (int i = 0; i < 16; i++) {
        float t = (float(i) + 0.5) / 16.0;
        float angle = turn + float(i) * 2.3999632;
        vec3 dir = normalize(tangent * cos(angle) * t + bitangent * sin(angle) * t + normal * (1.0 - t * 0.5));
        vec4 clip = ViewProjMat * vec4(p + dir * radius * sqrt(t), 1.0);
        if (clip.w <= 0.0) continue;
        vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
        if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) continue;
        // The surface seen there lights this point by how much it faces it and how close it is.
        vec3 toward = position(uv) - p;
        float reach = length(toward);
        if (reach < 1e-3 || reach > radius) continue;
        float weight = max(dot(normal, toward / reach), 0.0) * (1.0 - reach / radius);
        light += texture(SceneColor, uv).rgb * weight;
    }
    fragColor = vec4(light / 16.0, 1.0);
}
