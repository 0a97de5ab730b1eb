package fr.ixrerix.sanctuary.client.shader;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/**
 * Options page for the lighting effects. Each control reads its current value from VanillaLight
 * and writes through its setter, which saves right away.
 */
public final class ShaderOptionsScreen extends OptionsSubScreen {
    public ShaderOptionsScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options,
            Component.translatable("sanctuary.shaders.title"));
    }

    @Override
    protected void addOptions() {
        // The tooltip is fixed when the screen builds: if another shader engine is loaded, it
        // explains that this toggle has no effect.
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.vanilla_light",
            OptionInstance.cachedConstantTooltip(Component.translatable(VanillaLight.externalEngine()
                ? "sanctuary.shaders.external" : "sanctuary.shaders.help")), VanillaLight.enabled(),
            VanillaLight::setEnabled));
        // Saturation is the one range that goes up to 200; the other integer sliders stop at 100,
        // matching the clamps in VanillaLight.
        list.addBig(new OptionInstance<>("sanctuary.shaders.saturation",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.saturation_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.saturation_value", value),
            new OptionInstance.IntRange(0, 200), VanillaLight.saturation(), VanillaLight::setSaturation));
        list.addBig(new OptionInstance<>("sanctuary.shaders.precision",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.precision_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.precision_value", value),
            new OptionInstance.Enum<>(List.of(8, 16, 32, 64, 128), Codec.INT),
            VanillaLight.shadowPixels(), VanillaLight::setShadowPixels));
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.ssgi",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.ssgi_help")),
            VanillaLight.ssgi(), VanillaLight::setSsgi));
        slider("ssgi_intensity", VanillaLight.ssgiIntensity(), VanillaLight::setSsgiIntensity);
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.bloom",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.bloom_help")),
            VanillaLight.bloom(), VanillaLight::setBloom));
        slider("bloom_intensity", VanillaLight.bloomIntensity(), VanillaLight::setBloomIntensity);
        slider("bloom_radius", VanillaLight.bloomRadius(), VanillaLight::setBloomRadius);
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.ore_emission",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.ore_emission_help")),
            VanillaLight.oreEmission(), VanillaLight::setOreEmission));
        slider("ore_intensity", VanillaLight.oreIntensity(), VanillaLight::setOreIntensity);
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.pbr",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.pbr_help")),
            VanillaLight.pbr(), VanillaLight::setPbr));
        slider("pbr_intensity", VanillaLight.pbrIntensity(), VanillaLight::setPbrIntensity);
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.edge_highlights",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_highlights_help")),
            VanillaLight.edgeHighlights(), VanillaLight::setEdgeHighlights));
        list.addBig(new OptionInstance<>("sanctuary.shaders.edge_intensity",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_intensity_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.edge_intensity_value", value),
            new OptionInstance.IntRange(0, 100), VanillaLight.edgeIntensity(),
            VanillaLight::setEdgeIntensity));
        list.addBig(new OptionInstance<>("sanctuary.shaders.edge_distance",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_distance_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.edge_distance_value", value),
            new OptionInstance.Enum<>(List.of(16, 32, 64, 128, 256), Codec.INT),
            VanillaLight.edgeDistance(), VanillaLight::setEdgeDistance));
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.pixel_shadows",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.pixel_shadows_help")),
            VanillaLight.pixelShadows(), VanillaLight::setPixelShadows));
        list.addBig(new OptionInstance<>("sanctuary.shaders.shadow_distance",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.shadow_distance_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.shadow_distance_value", value),
            new OptionInstance.Enum<>(List.of(16, 32, 64, 128, 256), Codec.INT),
            VanillaLight.shadowDistance(), VanillaLight::setShadowDistance));
    }

    /**
     * Shared helper for 0 to 100 sliders; key must have matching title, _help and _value
     * translation keys under sanctuary.shaders.
     */
    private void slider(String key, int value, Consumer<Integer> setter) {
        list.addBig(new OptionInstance<>("sanctuary.shaders." + key,
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders." + key + "_help")),
            (caption, v) -> Component.translatable("sanctuary.shaders." + key + "_value", v),
            new OptionInstance.IntRange(0, 100), value, setter::accept));
    }
}
