// Stand-in for the game's model manager, written from the mod's calls.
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
 * Bakes, on first use, a full cube per registered block (air aside) on the block's one 16x16 sprite
 * in the block atlas; the pixels come from the block's name (ores: stone with a few specks of their
 * colour; grass grey and tinted; glass a frame around clear pixels; others a noisy colour).
 */
public class ModelManager {
    /** Each face's corners, counter-clockwise from outside, for DOWN, UP, NORTH, SOUTH, WEST, EAST. */
    private static final String[] FACES = {"001000100101", "010011111110", "110100000010", "011001101111", "010000001011", "111101100110"};
    private final TextureManager textures;
    private BlockStateModelSet models;

    public ModelManager(TextureManager textures) {
        this.textures = textures;
    }

    /**
     * Built lazily on the first call from the registered blocks, where the game builds models from
     * resource-pack blockstate and model files during a reload; every non-air block gets one unit
     * cube, whatever its states or shape.
     */
    public BlockStateModelSet getBlockStateModelSet() {
        if (models != null) return models;
        List<Identifier> ids = new ArrayList<>();
        List<SpriteContents> contents = new ArrayList<>();
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            if (id.getPath().equals("air")) continue;
            ids.add(id);
            contents.add(new SpriteContents(sprite(id), pixels(id.getPath())));
        }
        TextureAtlas atlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS, contents);
        textures.register(TextureAtlas.LOCATION_BLOCKS, atlas);
        Map<Block, BlockStateModel> baked = new HashMap<>();
        for (Identifier id : ids) {
            TextureAtlasSprite sprite = atlas.getSprite(sprite(id));
            float[] us = {sprite.getU0(), sprite.getU0(), sprite.getU1(), sprite.getU1()};
            float[] vs = {sprite.getV0(), sprite.getV1(), sprite.getV1(), sprite.getV0()};
            // Only grass_block gets tint index 0; every other quad is untinted, whatever the
            // game's model would say.
            var info = new BakedQuad.MaterialInfo(sprite, id.getPath().equals("grass_block") ? 0 : -1);
            Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
            for (Direction side : Direction.values()) {
                String corners = FACES[side.ordinal()];
                Vector3fc[] positions = new Vector3fc[4];
                long[] uvs = new long[4];
                for (int v = 0; v < 4; v++) {
                    positions[v] = new Vector3f(corners.charAt(v * 3) - '0', corners.charAt(v * 3 + 1) - '0', corners.charAt(v * 3 + 2) - '0');
                    uvs[v] = UVPair.pack(us[v], vs[v]);
                }
                faces.put(side, List.of(new BakedQuad(positions, uvs, side, info)));
            }
            baked.put(BuiltInRegistries.BLOCK.getValue(id), new BlockStateModel(List.of(new BlockStateModelPart(faces, List.of()))));
        }
        return models = new BlockStateModelSet(baked);
    }

    private static Identifier sprite(Identifier block) {
        return Identifier.fromNamespaceAndPath(block.getNamespace(), "block/" + block.getPath());
    }

    /**
     * Generates the sprite from the block name, seeded by the name's hash, instead of loading the
     * block's texture file.
     */
    private static NativeImage pixels(String block) {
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
        int speck = 0xFF000000 | switch (block) {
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
            image.setPixel(x, y, speck);
            image.setPixel(x + 1, y, speck);
        }
        return image;
    }

    private static int channel(int value, int shade) {
        return Math.clamp((value & 0xFF) + shade, 0, 255);
    }
}
