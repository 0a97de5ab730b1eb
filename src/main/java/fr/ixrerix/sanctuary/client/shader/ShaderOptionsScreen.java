/*
 * Builds an options sub-screen that puts each Sanctuary shader setting in its own full-width row,
 * in the order the rows are added. Each row is bound to a VanillaLight getter and setter pair. The
 * setters clamp or snap the value and save it to disk, so the screen keeps no state of its own.
 * Intensity sliders share the slider helper with its 0–100 range. Saturation, precision and the
 * two distances have their own ranges or fixed choice lists, which line up with what VanillaLight
 * stores.
 */
package fr.ixrerix.sanctuary.client.shader;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public final class ShaderOptionsScreen extends OptionsSubScreen {
    /**
     * Uses the game's options object, as OptionsSubScreen requires, and takes a translatable
     * title.
     */
    public ShaderOptionsScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options,
                Component.translatable("sanctuary.shaders.title"));
    }
    @Override
    protected void addOptions() {
        // Every setting reads its current value when the screen is built and writes back
        // immediately through the VanillaLight setter on change.
        // When VanillaLight reports an external engine, the tooltip changes to a different text.
        // The toggle itself stays.
        list.addBig(
                OptionInstance.createBoolean(
                        "sanctuary.shaders.vanilla_light",
                        OptionInstance.cachedConstantTooltip(Component.translatable(VanillaLight.externalEngine()
                                ? "sanctuary.shaders.external"
                                : "sanctuary.shaders.help")),
                        VanillaLight.enabled(),
                        VanillaLight::setEnabled));
        // 0–200 is the same range setSaturation clamps to; the value label key receives the raw
        // integer.
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.saturation",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.saturation_help")),
                (caption, value) -> Component.translatable("sanctuary.shaders.saturation_value", value),
                new OptionInstance.IntRange(0, 200),
                VanillaLight.saturation(),
                value -> VanillaLight.setSaturation(value)
        ));
        // The five choices are exactly the values normalizePrecision can return, so a loaded or
        // saved value always matches one of them.
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.precision",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.precision_help")),
                (caption, value) -> Component.translatable("sanctuary.shaders.precision_value", value),
                new OptionInstance.Enum<>(List.of(8, 16, 32, 64, 128), Codec.INT),
                VanillaLight.shadowPixels(),
                value -> VanillaLight.setShadowPixels(value)
        ));
        // ScreenSpaceGI checks this flag every frame; turning it off makes the next render free
        // the GI textures.
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.ssgi",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.ssgi_help")),
                VanillaLight.ssgi(),
                VanillaLight::setSsgi
        ));
        // Sliding to 0 also stops ScreenSpaceGI and frees its resources, just like the toggle.
        slider("ssgi_intensity", VanillaLight.ssgiIntensity(), VanillaLight::setSsgiIntensity);
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.bloom",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.bloom_help")),
                VanillaLight.bloom(),
                VanillaLight::setBloom
        ));
        // Intensity and radius both use 0–100, matching the clamps in their setters.
        slider("bloom_intensity", VanillaLight.bloomIntensity(), VanillaLight::setBloomIntensity);
        slider("bloom_radius", VanillaLight.bloomRadius(), VanillaLight::setBloomRadius);
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.ore_emission",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.ore_emission_help")),
                VanillaLight.oreEmission(),
                VanillaLight::setOreEmission
        ));
        // Follows the same toggle-then-intensity pattern as SSGI and bloom.
        slider("ore_intensity", VanillaLight.oreIntensity(), VanillaLight::setOreIntensity);
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.pbr",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.pbr_help")),
                VanillaLight.pbr(),
                VanillaLight::setPbr
        ));
        slider("pbr_intensity", VanillaLight.pbrIntensity(), VanillaLight::setPbrIntensity);
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.edge_highlights",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_highlights_help")),
                VanillaLight.edgeHighlights(),
                VanillaLight::setEdgeHighlights
        ));
        // Built inline with the same key scheme and 0–100 range as the slider helper;
        // setEdgeIntensity clamps to that range too.
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.edge_intensity",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_intensity_help")),
                (caption, value) -> Component.translatable("sanctuary.shaders.edge_intensity_value", value),
                new OptionInstance.IntRange(0, 100),
                VanillaLight.edgeIntensity(),
                value -> VanillaLight.setEdgeIntensity(value)
        ));
        // These choices are the outputs of normalizeShadowDistance, which setEdgeDistance also
        // applies.
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.edge_distance",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_distance_help")),
                (caption, value) -> Component.translatable("sanctuary.shaders.edge_distance_value", value),
                new OptionInstance.Enum<>(List.of(16, 32, 64, 128, 256), Codec.INT),
                VanillaLight.edgeDistance(),
                value -> VanillaLight.setEdgeDistance(value)
        ));
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.pixel_shadows",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.pixel_shadows_help")),
                VanillaLight.pixelShadows(),
                VanillaLight::setPixelShadows
        ));
        // Same five steps as edge distance, for the same reason: setShadowDistance snaps with
        // normalizeShadowDistance.
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.shadow_distance",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.shadow_distance_help")),
                (caption, value) -> Component.translatable("sanctuary.shaders.shadow_distance_value", value),
                new OptionInstance.Enum<>(List.of(16, 32, 64, 128, 256), Codec.INT),
                VanillaLight.shadowDistance(),
                value -> VanillaLight.setShadowDistance(value)
        ));
    }

    private void slider(String key, int value, Consumer<Integer> setter) {
        // All three keys come from one suffix: "bloom_radius" gives sanctuary.shaders.bloom_radius
        // plus its _help and _value keys. The value label receives the slider level, and
        // setter::accept adapts the Consumer to the change callback.
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders." + key,
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders." + key + "_help")),
                (caption, level) -> Component.translatable("sanctuary.shaders." + key + "_value", level),
                new OptionInstance.IntRange(0, 100),
                value,
                setter::accept
        ));
    }
}
