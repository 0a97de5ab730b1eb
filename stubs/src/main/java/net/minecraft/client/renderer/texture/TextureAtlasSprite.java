// Stand-in for the game's atlas sprites, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    TextureAtlasSprite(Identifier atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + contents.width()) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + contents.height()) / atlasHeight;
    }

    public Identifier atlasLocation() { return atlasLocation; }
    public SpriteContents contents() { return contents; }
    public float getU0() { return u0; }
    public float getU1() { return u1; }
    public float getV0() { return v0; }
    public float getV1() { return v1; }
}
