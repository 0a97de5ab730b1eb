package fr.ixrerix.sanctuary.client.shader;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Procedural materials. The pixels of each block sprite are read once per light level of the
 * blocks showing it (a lit and an unlit furnace share their sides) and give a tile of the
 * material atlas: roughness in red, metalness in green, emission in blue and 255 in alpha
 * where the material applies. Tiles are packed in rows into one square atlas; a sprite that no
 * longer fits, or whose pixels give no material, gets an empty slot and is drawn without one.
 */
class PbrMaterials implements AutoCloseable {
    /**
     * The material atlas is SIZE by SIZE pixels; Slot divides by it to turn pixel positions into
     * 0..1 UVs.
     */
    static final int SIZE = 512;
    private final String name;
    /** Per sprite, one slot per light level 0..15 of the blocks showing it. */
    private final Map<TextureAtlasSprite, Slot[]> slots = new IdentityHashMap<>();
    private DynamicTexture atlas;
    private boolean changed;
    private int rowX;
    private int rowY;
    private int rowHeight;
    private int count;
    private int analyses;

    /** A sprite's tile in the material atlas; u and v turn a sprite-local 0..1 into atlas UVs. */
    record Slot(int x, int y, int width, int height) {
        /**
         * A width of 0 is what empty() tests. The same instance marks both "no material" and "no
         * room left".
         */
        static final Slot EMPTY = new Slot(0, 0, 0, 0);

        boolean empty() {
            return width == 0;
        }

        float u(float local) {
            return (x + local * width) / SIZE;
        }

        float v(float local) {
            return (y + local * height) / SIZE;
        }
    }

    PbrMaterials() {
        this("Sanctuary PBR materials");
    }

    PbrMaterials(String name) {
        this.name = name;
    }

    /** Opaque full blocks get materials; PbrTerrain skips sections holding none of them. */
    boolean candidate(BlockState state) {
        return state.isSolidRender();
    }

    Slot slot(TextureAtlasSprite sprite, BlockState state) {
        // Light emission is 0..15 and indexes the 16 entries. Sprites are keyed by identity, not
        // equality.
        Slot[] levels = slots.computeIfAbsent(sprite, key -> new Slot[16]);
        int light = state.getLightEmission();
        // Null means not analysed yet. An EMPTY result is cached like any other, so the same
        // sprite and light level are read only once until close.
        if (levels[light] == null) {
            levels[light] = analyse(sprite, state);
        }
        return levels[light];
    }

    /**
     * The material of one pixel from its brightness (the largest channel, 0..1) and the sprite's
     * mean brightness; 0 means none. Rough where the pixel is close to the sprite's mean, smoother
     * and metallic where it stands out brighter, emissive as far as the block gives light.
     */
    int texel(int argb, float bright, float mean, BlockState state) {
        if (argb >>> 24 == 0) {
            return 0;
        }
        // A pixel at the mean gives 0.9, which is 230. A pixel 0.6 or more away from the mean
        // gives 0.
        int roughness = channel(0.9f - 1.5f * Math.abs(bright - mean));
        // Metalness starts 0.2 above the mean and is full at about 0.53 above it; darker pixels
        // are never metallic.
        int metal = channel((bright - mean - 0.2f) * 3f);
        // Light 15 at brightness 1 gives 255; light 5 at brightness 0.6 gives 51; unlit blocks
        // give 0.
        int emission = channel(state.getLightEmission() / 15f * bright);
        return 0xff000000 | roughness << 16 | metal << 8 | emission;
    }

    static int channel(float value) {
        return Math.round(Math.clamp(value, 0f, 1f) * 255f);
    }

    private Slot analyse(TextureAtlasSprite sprite, BlockState state) {
        analyses++;
        SpriteContents contents = sprite.contents();
        NativeImage image = contents.getOriginalImage();
        // Animated sprites stack their frames downwards; the first frame stands for all.
        int width = contents.width();
        int height = contents.height();
        int[] argb = new int[width * height];
        float[] bright = new float[width * height];
        float mean = 0;
        for (int i = 0; i < argb.length; i++) {
            argb[i] = image.getPixel(i % width, i / width);
            // Brightness is the largest of red, green and blue, so alpha does not affect it.
            bright[i] = Math.max(argb[i] >> 16 & 255, Math.max(argb[i] >> 8 & 255, argb[i] & 255)) / 255f;
            mean += bright[i];
        }
        // Transparent pixels count toward the mean as well.
        mean /= bright.length;
        int[] texels = new int[bright.length];
        boolean any = false;
        for (int i = 0; i < texels.length; i++) {
            texels[i] = texel(argb[i], bright[i], mean, state);
            any |= texels[i] != 0;
        }
        if (!any) {
            return Slot.EMPTY;
        }
        // Starts a new row when the tile no longer fits to the right of the current one.
        if (rowX + width > SIZE) {
            rowX = 0;
            rowY += rowHeight;
            rowHeight = 0;
        }
        // The row cursor keeps its wrapped position, so a shorter sprite may still fit after a
        // taller one failed.
        if (width > SIZE || rowY + height > SIZE) {
            return Slot.EMPTY;
        }
        Slot slot = new Slot(rowX, rowY, width, height);
        rowX += width;
        rowHeight = Math.max(rowHeight, height);
        if (atlas == null) {
            // Allocated on the first tile only, so the atlas stays null while no sprite has a
            // material.
            atlas = new DynamicTexture(() -> name, new NativeImage(SIZE, SIZE, true));
        }
        NativeImage pixels = atlas.getPixels();
        for (int i = 0; i < texels.length; i++) {
            pixels.setPixel(slot.x + i % width, slot.y + i / width, texels[i]);
        }
        // Tells atlas() to upload the pixels before they are next sampled.
        changed = true;
        count++;
        return slot;
    }

    /** The material atlas, uploaded if tiles were added since; null until a material exists. */
    DynamicTexture atlas() {
        if (changed) {
            // changed is only set after the atlas exists, so atlas is never null here.
            atlas.upload();
            changed = false;
        }
        return atlas;
    }

    /** Tiles in the atlas. */
    int count() {
        return count;
    }

    /** Sprites whose pixels were read, each once per light level until close. */
    int analyses() {
        return analyses;
    }

    @Override
    public void close() {
        if (atlas != null) {
            atlas.close();
            atlas = null;
        }
        slots.clear();
        changed = false;
        // Packing restarts at the top-left of a fresh atlas.
        rowX = rowY = rowHeight = 0;
        count = analyses = 0;
    }
}
