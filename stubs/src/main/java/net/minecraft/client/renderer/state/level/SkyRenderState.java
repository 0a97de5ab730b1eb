// Stand-in for the game's sky render state, written from the mod's calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.dimension.DimensionType;

public class SkyRenderState {
    /** Radians from straight up, 0 at noon, growing toward -x (sunset). */
    public float sunAngle;
    public float moonAngle;
    public MoonPhase moonPhase = MoonPhase.FULL_MOON;
    public DimensionType.Skybox skybox = DimensionType.Skybox.OVERWORLD;
    public float rainBrightness = 1;

    public enum MoonPhase {
        FULL_MOON, WANING_GIBBOUS, THIRD_QUARTER, WANING_CRESCENT, NEW_MOON, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS;

        public int index() { return ordinal(); }
    }
}
