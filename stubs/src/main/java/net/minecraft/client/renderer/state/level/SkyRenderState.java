// Stand-in for the game's sky render state: only what the mod reads, filled each frame by the stand-in client.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.dimension.DimensionType;

public class SkyRenderState {
    /** Radians; 0 is noon (straight up). */
    public float sunAngle;
    public float moonAngle;
    public MoonPhase moonPhase = MoonPhase.FULL_MOON;
    public DimensionType.Skybox skybox = DimensionType.Skybox.OVERWORLD;
    /** 1 in clear weather, falling to 0 in full rain. */
    public float rainBrightness = 1;

    public enum MoonPhase {
        FULL_MOON, WANING_GIBBOUS, THIRD_QUARTER, WANING_CRESCENT, NEW_MOON, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS;

        public int index() {
            return ordinal();
        }
    }
}
