// Stand-in for the game's fog data, written from the mod's calls.
package net.minecraft.client.renderer.fog;

import org.joml.Vector4f;

public class FogData {
    public float renderDistanceStart;
    public float renderDistanceEnd;
    public float environmentalStart;
    public float environmentalEnd;
    public final Vector4f color = new Vector4f(0.6f, 0.75f, 1f, 1f);
}
