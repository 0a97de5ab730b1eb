#version 330

// PbrScene: mirrors, field for field, the Std140Builder chain in ProceduralPbr.render.
layout(std140) uniform PbrScene {
    mat4 PbrInverseViewProjMat; // (projection * view rotation)^-1
    vec4 PbrLight;              // sun or moon direction (xyz), light strength (w)
    vec4 PbrParams;             // intensity 0..1, zero-to-one depth flag, shadows flag, fade distance 32
    vec4 PbrFog;                // render fog start, end, environmental fog start, end
    vec4 PbrFogAlpha;           // fog alpha, 0, 0, 0
    vec4 PbrPadding[4];         // zeros
};

// PixelShadows: mirrors the Std140Builder chain in PixelShadows.render (read only when the
// shadows flag is set; otherwise ProceduralPbr binds its own scene buffer here).
layout(std140) uniform PixelShadows {
    mat4 InverseViewProjMat;
    mat4 LightMat;
    vec4 CameraOffset;   // camera minus anchor (xyz), shadow pixels per block (w)
    vec4 LightDirection; // direction (xyz), shadow strength (w)
    vec4 ShadowRange;    // shadow distance, zero-to-one depth flag, render fog start, end
    vec4 ShadowFog;      // environmental fog start, end, fog alpha, 0
};

uniform sampler2D SunDepth;
uniform sampler2D WorldDepth;
uniform sampler2D SceneColor;
uniform sampler2D BlockAtlas;
uniform sampler2D MaterialAtlas;

in vec3 worldPos;
in vec4 vertexColor;
in vec2 texCoord0;
in vec2 materialCoord;

out vec4 fragColor;

float linearFog(float d, float start, float end) {
    return d <= start ? 0.0 : d >= end ? 1.0 : (d - start) / (end - start);
}

float sunVisibility(vec3 pos, vec3 normal) {
    float pixels = CameraOffset.w;
    vec3 local = pos + CameraOffset.xyz + normal * (0.5 / pixels);
    local = (floor(local * pixels) + 0.5) / pixels;
    vec4 clip = LightMat * vec4(local, 1.0);
    vec3 light = clip.xyz / clip.w;
    vec2 uv = light.xy * 0.5 + 0.5;
    if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) return 1.0;
    bool zeroToOne = ShadowRange.y > 0.5;
    float lightDepth = zeroToOne ? light.z : light.z * 0.5 + 0.5;
    float bias = abs((LightMat * vec4(LightDirection.xyz / pixels, 0.0)).z) * (zeroToOne ? 1.0 : 0.5);
    return lightDepth - bias > texture(SunDepth, uv).r ? 0.0 : 1.0;
}

void main() {
    vec3 normal = normalize(cross(dFdx(worldPos), dFdy(worldPos)));
    // The pass has no depth test: keep only the surface the scene shows at this pixel.
    vec2 screen = gl_FragCoord.xy / vec2(textureSize(SceneColor, 0));
    float depth = texture(WorldDepth, screen).r;
    vec4 scene = PbrInverseViewProjMat * vec4(screen * 2.0 - 1.0, PbrParams.y > 0.5 ? depth : depth * 2.0 - 1.0, 1.0);
    float dist = length(worldPos);
    if (depth >= 1.0 || dist > length(scene.xyz / scene.w) + 0.02 + dist * 0.002) discard;
    vec4 albedo = texture(BlockAtlas, texCoord0);
    if (albedo.a < 0.1) discard;

    // Material texel as PbrMaterials.texel makes it: roughness (r), metalness (g), emission (b),
    // 1 where the material applies (a).
    vec4 material = texture(MaterialAtlas, materialCoord);
    vec3 color = texture(SceneColor, screen).rgb;
    vec3 view = normalize(-worldPos);
    if (dot(normal, view) < 0.0) normal = -normal;
    float lambert = max(dot(normal, PbrLight.xyz), 0.0);
    float visible = lambert > 0.0 && PbrParams.z > 0.5 ? sunVisibility(worldPos, normal) : 1.0;

    float power = exp2(1.0 + 10.0 * (1.0 - material.r));
    float specular = pow(max(dot(normal, normalize(PbrLight.xyz + view)), 0.0), power) * (power + 2.0) / 8.0;
    vec3 base = albedo.rgb * vertexColor.rgb;
    vec3 f0 = mix(vec3(0.04), base, material.g);
    vec3 fresnel = f0 + (1.0 - f0) * pow(1.0 - max(dot(normal, view), 0.0), 5.0);
    vec3 shaded = color * mix(vec3(1.0), base, 0.5 * material.g)
            + fresnel * specular * lambert * visible * vertexColor.a * PbrLight.w
            + base * material.b;

    float fog = max(linearFog(dist, PbrFog.z, PbrFog.w),
            linearFog(max(length(worldPos.xz), abs(worldPos.y)), PbrFog.x, PbrFog.y)) * PbrFogAlpha.x;
    float weight = PbrParams.x * material.a * (1.0 - fog) * (1.0 - smoothstep(PbrParams.w, PbrParams.w * 1.5, dist));
    fragColor = vec4(mix(color, shaded, weight), 1.0);
}
