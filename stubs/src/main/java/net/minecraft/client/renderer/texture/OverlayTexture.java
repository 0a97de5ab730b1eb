// Stand-in for the game's overlay texture: only what the mod calls, written from those calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No hurt flash (u 0) and no white flash (v 10), packed u | v << 16. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
