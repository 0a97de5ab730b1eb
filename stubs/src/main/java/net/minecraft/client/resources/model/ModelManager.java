// Stand-in for the game's model manager: only what the mod calls, written from those calls.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Bakes, on first use, one full-cube model per registered block (air aside), each face on the block's
 * one 16x16 sprite in the block atlas, with pixels generated from the block's name (grass is grey and
 * tinted, glass a frame around clear pixels).
 */
public class ModelManager {
    /** Corners of each face, counter-clockwise seen from outside, in the order of {@link #FACES}' directions. */
    private static final float[][] FACES = {
        {0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1}, // down
        {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0}, // up
        {1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}, // north
        {0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1}, // south
        {0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1}, // west
        {1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0}  // east
    };
    private static final Direction[] SIDES = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    private final TextureManager textures;
    private BlockStateModelSet models;

    public ModelManager(TextureManager textures) {
        this.textures = textures;
    }

    public BlockStateModelSet getBlockStateModelSet() {
        if (models == null) bake();
        return models;
    }

    private void bake() {
        List<Block> blocks = new ArrayList<>();
        List<SpriteContents> contents = new ArrayList<>();
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            if (id.getPath().equals("air")) continue;
            blocks.add(BuiltInRegistries.BLOCK.getValue(id));
            Identifier name = Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath());
            contents.add(new SpriteContents(name, pixels(id.getPath())));
        }
        TextureAtlas atlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS, contents);
        textures.register(TextureAtlas.LOCATION_BLOCKS, atlas);
        Map<Block, BlockStateModel> baked = new HashMap<>();
        for (int i = 0; i < blocks.size(); i++) {
            TextureAtlasSprite sprite = atlas.getSprite(contents.get(i).name());
            int tint = BuiltInRegistries.BLOCK.getKey(blocks.get(i)).getPath().equals("grass_block") ? 0 : -1;
            baked.put(blocks.get(i), cube(sprite, tint));
        }
        models = new BlockStateModelSet(baked);
    }

    private static BlockStateModel cube(TextureAtlasSprite sprite, int tint) {
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        float[] us = {sprite.getU0(), sprite.getU0(), sprite.getU1(), sprite.getU1()};
        float[] vs = {sprite.getV0(), sprite.getV1(), sprite.getV1(), sprite.getV0()};
        for (int f = 0; f < 6; f++) {
            Vector3fc[] corners = new Vector3fc[4];
            long[] uvs = new long[4];
            for (int v = 0; v < 4; v++) {
                corners[v] = new Vector3f(FACES[f][v * 3], FACES[f][v * 3 + 1], FACES[f][v * 3 + 2]);
                uvs[v] = UVPair.pack(us[v], vs[v]);
            }
            faces.put(SIDES[f], List.of(new BakedQuad(corners, uvs, SIDES[f], new BakedQuad.MaterialInfo(sprite, tint))));
        }
        return new BlockStateModel(List.of(new BlockStateModelPart(faces, List.of())));
    }

    /** The 16x16 ARGB pixels of a block's sprite: a noisy base colour, ores with a few specks of their own colour. */
    static NativeImage pixels(String block) {
        Random random = new Random(block.hashCode());
        boolean ore = block.endsWith("_ore");
        int base = ore ? 0x7D7D7D : switch (block) {
            case "stone" -> 0x7D7D7D;
            case "dirt" -> 0x866043;
            case "grass_block" -> 0x9A9A9A;
            case "glowstone" -> 0xF2D08C;
            case "water" -> 0x3F76E4;
            case "glass" -> 0xDCEBF0;
            default -> random.nextInt(0x1000000);
        };
        int speck = switch (block) {
            case "coal_ore" -> 0x2E2E2E;
            case "iron_ore" -> 0xE3C0A4;
            case "diamond_ore" -> 0x5DECF5;
            default -> 0xFCEE4B;
        };
        NativeImage image = new NativeImage(16, 16, false);
        for (int i = 0; i < 256; i++) {
            int shade = random.nextInt(25) - 12, x = i & 15, y = i >> 4;
            boolean clear = block.equals("glass") && x % 15 != 0 && y % 15 != 0;
            image.setPixel(x, y, clear ? 0 : 0xFF000000 | channel(base >> 16, shade) << 16 | channel(base >> 8, shade) << 8 | channel(base, shade));
        }
        for (int i = 0; ore && i < 6; i++) {
            int x = 1 + random.nextInt(13), y = 1 + random.nextInt(13);
            image.setPixel(x, y, 0xFF000000 | speck);
            image.setPixel(x + 1, y, 0xFF000000 | speck);
        }
        return image;
    }

    private static int channel(int value, int shade) {
        return Math.clamp((value & 0xFF) + shade, 0, 255);
    }
}
