// Stand-in for the game's special model types, written from the mod's calls.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class SpecialModelRenderers {
    private static final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> TYPES = new HashMap<>();

    private SpecialModelRenderers() {
    }

    public static MapCodec<? extends SpecialModelRenderer.Unbaked<?>> type(Identifier id) {
        return TYPES.get(id);
    }
}
