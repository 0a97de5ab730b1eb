package fr.ixrerix.sanctuary.client.shader;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/**
 * Options sub-screen that edits the shader preferences kept by VanillaLight; every row writes
 * straight through its setter, so each change is saved to disk at once.
 */
public final class ShaderOptionsScreen extends OptionsSubScreen {
    public ShaderOptionsScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options, Component.translatable("sanctuary.shaders.title"));
    }

    @Override
    protected void addOptions() {
        // The tooltip is chosen once when the screen is built: with an external shader engine
        // loaded it shows the external notice instead of the help text.
        this.list.addBig(OptionInstance.createBoolean(
            "sanctuary.shaders.vanilla_light",
            OptionInstance.cachedConstantTooltip(Component.translatable(VanillaLight.externalEngine()
                ? "sanctuary.shaders.external" : "sanctuary.shaders.help")),
            VanillaLight.enabled(), VanillaLight::setEnabled
        ));
        // Slider range 0 to 200 matches the clamp in VanillaLight.setSaturation, so the screen
        // cannot offer a value the store would change.
        this.list.addBig(new OptionInstance<>(
            "sanctuary.shaders.saturation",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.saturation_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.saturation_value", value),
            new OptionInstance.IntRange(0, 200), VanillaLight.saturation(), value -> VanillaLight.setSaturation(value)
        ));
        this.list.addBig(OptionInstance.createBoolean(
            "sanctuary.shaders.edge_highlights",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_highlights_help")),
            VanillaLight.edgeHighlights(), VanillaLight::setEdgeHighlights
        ));
        this.list.addBig(new OptionInstance<>(
            "sanctuary.shaders.edge_intensity",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_intensity_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.edge_intensity_value", value),
            new OptionInstance.IntRange(0, 100), VanillaLight.edgeIntensity(),
            value -> VanillaLight.setEdgeIntensity(value)
        ));
        // The choices are exactly the steps normalizeShadowDistance returns; a value outside this
        // list would be snapped to the nearest step when saved.
        this.list.addBig(new OptionInstance<>(
            "sanctuary.shaders.edge_distance",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.edge_distance_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.edge_distance_value", value),
            new OptionInstance.Enum<>(List.of(16, 32, 64, 128, 256), Codec.INT),
            VanillaLight.edgeDistance(), value -> VanillaLight.setEdgeDistance(value)
        ));
        this.list.addBig(OptionInstance.createBoolean(
            "sanctuary.shaders.pixel_shadows",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.pixel_shadows_help")),
            VanillaLight.pixelShadows(), VanillaLight::setPixelShadows
        ));
        // Same list as normalizeShadowValue(value, 8, 16, 32) uses, so stored values always match
        // one of these entries.
        this.list.addBig(new OptionInstance<>(
            "sanctuary.shaders.shadow_pixels",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.shadow_pixels_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.shadow_pixels_value", value),
            new OptionInstance.Enum<>(List.of(8, 16, 32), Codec.INT), VanillaLight.shadowPixels(),
            value -> VanillaLight.setShadowPixels(value)
        ));
        this.list.addBig(new OptionInstance<>(
            "sanctuary.shaders.shadow_distance",
            OptionInstance.cachedConstantTooltip(Component.translatable("sanctuary.shaders.shadow_distance_help")),
            (caption, value) -> Component.translatable("sanctuary.shaders.shadow_distance_value", value),
            new OptionInstance.Enum<>(List.of(16, 32, 64, 128, 256), Codec.INT),
            VanillaLight.shadowDistance(), value -> VanillaLight.setShadowDistance(value)
        ));
    }
}
