// Stand-in for the game's baked quads: only what the mod calls, written from those calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/** Four corners in block units with their atlas UVs packed by UVPair, facing one direction. */
public record BakedQuad(Vector3fc[] positions, long[] packedUVs, Direction direction, MaterialInfo materialInfo) {
    public Vector3fc position(int vertex) {
        return positions[vertex];
    }

    public long packedUV(int vertex) {
        return packedUVs[vertex];
    }

    /** The sprite the quad samples and the tint source index (-1: untinted). */
    public record MaterialInfo(TextureAtlasSprite sprite, int tintIndex) {
    }
}
