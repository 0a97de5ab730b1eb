package fr.ixrerix.sanctuary.client.shader;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/// Options screen for the Sanctuary shader settings.
public final class ShaderOptionsScreen extends OptionsSubScreen {
    public ShaderOptionsScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options,
            Component.translatable("sanctuary.shaders.title"));
    }

    /**
     * Sliders and choice lists share translation keys built as "sanctuary.shaders.<name>", with
     * "_help" used for the tooltip and "_value" for the shown value.
     */
    @Override
    protected void addOptions() {
        // When VanillaLight reports an external engine, the tooltip changes to a different text.
        // The toggle itself stays.
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.vanilla_light",
            OptionInstance.cachedConstantTooltip(Component.translatable(
                VanillaLight.externalEngine() ? "sanctuary.shaders.external" : "sanctuary.shaders.help")),
            VanillaLight.enabled(), VanillaLight::setEnabled));
        // Saturation runs 0..200, unlike the 0..100 sliders below.
        list.addBig(new OptionInstance<>("sanctuary.shaders.saturation",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.saturation_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.saturation_value", value),
            new OptionInstance.IntRange(0, 200), VanillaLight.saturation(), VanillaLight::setSaturation));
        // Shadow precision can only take one of these powers of two. A stored value outside the
        // list won't match any entry.
        list.addBig(new OptionInstance<>("sanctuary.shaders.precision",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.precision_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.precision_value", value),
            new OptionInstance.Enum<>(List.of(8, 16, 32, 64, 128), Codec.INT),
            VanillaLight.shadowPixels(), VanillaLight::setShadowPixels));
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.bloom",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.bloom_help")),
            VanillaLight.bloom(), VanillaLight::setBloom));
        // Bloom intensity and radius are 0..100. Bloom maps intensity through /50 and radius
        // through 0.25 + v × 0.0075.
        slider("bloom_intensity", VanillaLight.bloomIntensity(), VanillaLight::setBloomIntensity);
        slider("bloom_radius", VanillaLight.bloomRadius(), VanillaLight::setBloomRadius);
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.ore_emission",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.ore_emission_help")),
            VanillaLight.oreEmission(), VanillaLight::setOreEmission));
        // Ore intensity is 0..100 and is scaled to 0..1 for the shader.
        slider("ore_intensity", VanillaLight.oreIntensity(), VanillaLight::setOreIntensity);
        list.addBig(OptionInstance.createBoolean("sanctuary.shaders.edge_highlights",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_highlights_help")),
            VanillaLight.edgeHighlights(), VanillaLight::setEdgeHighlights));
        list.addBig(new OptionInstance<>("sanctuary.shaders.edge_intensity",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_intensity_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.edge_intensity_value", value),
            new OptionInstance.IntRange(0, 100), VanillaLight.edgeIntensity(), VanillaLight::setEdgeIntensity));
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
     * Adds a 0..100 integer slider whose keys follow the "sanctuary.shaders.<key>" pattern. The
     * setter is called with each new value.
     */
    private void slider(String key, int value, Consumer<Integer> setter) {
        list.addBig(new OptionInstance<>("sanctuary.shaders." + key,
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders." + key + "_help")),
            (caption, newValue) -> Component.translatable("sanctuary.shaders." + key + "_value", newValue),
            new OptionInstance.IntRange(0, 100), value, setter::accept));
    }
}
