// Stand-in for the game's item model resolution, written from the mod's calls.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Reads an item's definition from {@code assets/<namespace>/items/<path>.json} on the class path; the
 * stand-in draws only the special form, {"model": {"type": "minecraft:special", "model": {"type": "sanctuary:statuary"}}},
 * whose inner "model" names a special model type and is decoded by that type's codec.
 */
public final class ItemModelResolver {
    private static final Map<Identifier, Optional<SpecialModelRenderer<?>>> BAKED = new HashMap<>();

    private ItemModelResolver() {}

    /** The baked special renderer of the stack's item, or null when its definition has none. */
    @SuppressWarnings("unchecked")
    public static <T> SpecialModelRenderer<T> special(ItemStack stack) {
        return (SpecialModelRenderer<T>) BAKED.computeIfAbsent(BuiltInRegistries.ITEM.getKey(stack.getItem()), ItemModelResolver::bake).orElse(null);
    }

    private static Optional<SpecialModelRenderer<?>> bake(Identifier item) {
        String path = "assets/" + item.getNamespace() + "/items/" + item.getPath() + ".json";
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject model = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject().getAsJsonObject("model");
            if (!Identifier.parse(model.get("type").getAsString()).getPath().equals("special")) return Optional.empty();
            JsonObject special = model.getAsJsonObject("model");
            var type = SpecialModelRenderers.type(Identifier.parse(special.get("type").getAsString()));
            return Optional.of(type.codec().parse(JsonOps.INSTANCE, special).getOrThrow().bake(new SpecialModelRenderer.BakingContext()));
        } catch (Exception e) {
            throw new IllegalStateException("Bad item definition " + path, e);
        }
    }
}
