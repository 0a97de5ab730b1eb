package fr.ixrerix.sanctuary.client.shader;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/** Options screen for the vanilla light shader and its pixel shadows. */
public final class ShaderOptionsScreen extends OptionsSubScreen {
    public ShaderOptionsScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options,
                Component.translatable("sanctuary.shaders.title"));
    }

    /**
     * The controls read the current VanillaLight values when the screen is built, and each change
     * goes straight to its setter.
     */
    @Override
    protected void addOptions() {
        list.addBig(
                OptionInstance.createBoolean(
                        "sanctuary.shaders.vanilla_light",
                        OptionInstance.cachedConstantTooltip(Component.translatable(VanillaLight.externalEngine()
                                ? "sanctuary.shaders.external"
                                : "sanctuary.shaders.help")),
                        VanillaLight.enabled(),
                        VanillaLight::setEnabled));
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.saturation",
                OptionInstance.cachedConstantTooltip(
                        Component.translatable("sanctuary.shaders.saturation_help")),
                (caption, value) -> Component.translatable(
                        "sanctuary.shaders.saturation_value", value),
                new OptionInstance.IntRange(0, 200),
                VanillaLight.saturation(),
                value -> VanillaLight.setSaturation(value)));
        list.addBig(OptionInstance.createBoolean(
                "sanctuary.shaders.pixel_shadows",
                OptionInstance.cachedConstantTooltip(
                        Component.translatable("sanctuary.shaders.pixel_shadows_help")),
                VanillaLight.pixelShadows(),
                VanillaLight::setPixelShadows));
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.shadow_pixels",
                OptionInstance.cachedConstantTooltip(
                        Component.translatable("sanctuary.shaders.shadow_pixels_help")),
                (caption, value) -> Component.translatable(
                        "sanctuary.shaders.shadow_pixels_value", value),
                new OptionInstance.Enum<>(List.of(8, 16, 32), Codec.INT),
                VanillaLight.shadowPixels(),
                value -> VanillaLight.setShadowPixels(value)));
        list.addBig(new OptionInstance<>(
                "sanctuary.shaders.shadow_distance",
                OptionInstance.cachedConstantTooltip(
                        Component.translatable("sanctuary.shaders.shadow_distance_help")),
                (caption, value) -> Component.translatable(
                        "sanctuary.shaders.shadow_distance_value", value),
                new OptionInstance.Enum<>(List.of(16, 32, 64), Codec.INT),
                VanillaLight.shadowDistance(),
                value -> VanillaLight.setShadowDistance(value)));
    }
}
