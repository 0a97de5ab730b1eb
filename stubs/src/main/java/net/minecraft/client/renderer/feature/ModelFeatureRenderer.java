// Stand-in for the game's model feature renderer: only the type the mod names.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** Block breaking progress drawn over a model (the stand-in never draws it). */
    public record CrumblingOverlay(int progress) {
    }
}
