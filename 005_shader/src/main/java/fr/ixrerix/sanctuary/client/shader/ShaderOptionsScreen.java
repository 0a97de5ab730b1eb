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
    public ShaderOptionsScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options, Component.translatable("sanctuary.shaders.title"));
    }
    @Override
    protected void addOptions() {
        // Every setting reads its current value when the screen is built and writes back
        // immediately through the VanillaLight setter on change.
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.vanilla_light",
                OptionInstance.cachedConstantTooltip(Component.translatable(VanillaLight.externalEngine() ? "sanctuary.shaders.external" : "sanctuary.shaders.help")),
                VanillaLight.enabled(),
                VanillaLight::setEnabled
        ));
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.saturation",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.saturation_help")),
                (caption, value) -> Component.translatable("sanctuary.shaders.saturation_value", value),
                new OptionInstance.IntRange(0, 200),
                VanillaLight.saturation(),
                value -> VanillaLight.setSaturation(value)
        ));
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.precision",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.precision_help")),
                (caption, value) -> Component.translatable("sanctuary.shaders.precision_value", value),
                new OptionInstance.Enum<>(List.of(8, 16, 32), Codec.INT),
                VanillaLight.shadowPixels(),
                value -> VanillaLight.setShadowPixels(value)
        ));
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.bloom",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.bloom_help")),
                VanillaLight.bloom(),
                VanillaLight::setBloom
        ));
        slider("bloom_intensity", VanillaLight.bloomIntensity(), VanillaLight::setBloomIntensity);
        slider("bloom_radius", VanillaLight.bloomRadius(), VanillaLight::setBloomRadius);
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.ore_emission",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.ore_emission_help")),
                VanillaLight.oreEmission(),
                VanillaLight::setOreEmission
        ));
        slider("ore_intensity", VanillaLight.oreIntensity(), VanillaLight::setOreIntensity);
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.edge_highlights",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_highlights_help")),
                VanillaLight.edgeHighlights(),
                VanillaLight::setEdgeHighlights
        ));
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.edge_intensity",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_intensity_help")),
                (caption, value) -> Component.translatable("sanctuary.shaders.edge_intensity_value", value),
                new OptionInstance.IntRange(0, 100),
                VanillaLight.edgeIntensity(),
                value -> VanillaLight.setEdgeIntensity(value)
        ));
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
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.shadow_distance",
                OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.shadow_distance_help")),
                (caption, value) -> Component.translatable("sanctuary.shaders.shadow_distance_value", value),
                new OptionInstance.Enum<>(List.of(16, 32, 64, 128, 256), Codec.INT),
                VanillaLight.shadowDistance(),
                value -> VanillaLight.setShadowDistance(value)
        ));
    }

    /**
     * Builds a 0 to 100 slider whose translation keys are derived from one suffix:
     * "sanctuary.shaders.<key>", "<key>_help" and "<key>_value". For example, bloom_radius uses
     * sanctuary.shaders.bloom_radius_value. All three keys must exist in the language files.
     */
    private void slider(String key, int value, Consumer<Integer> setter) {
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
