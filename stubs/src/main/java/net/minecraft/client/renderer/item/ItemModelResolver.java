// Stand-in for the game's item model resolution, written from the mod's calls.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Reads an item's definition from {@code assets/<namespace>/items/<path>.json} on the class path, as
 * the game does. Only the special model form is drawn by the stand-in:
 * <pre>{"model": {"type": "minecraft:special", "model": {"type": "sanctuary:statuary"}}}</pre>
 * The inner "model" object is the special model: its "type" names one of the special model types
 * ({@link SpecialModelRenderers}) and the rest of the object is decoded by that type's codec.
 */
public final class ItemModelResolver {
    private static final Map<Identifier, Optional<SpecialModelRenderer<?>>> BAKED = new HashMap<>();

    private ItemModelResolver() {
    }

    /** The baked special renderer of the stack's item, or null when its definition has none. */
    @SuppressWarnings("unchecked")
    public static <T> SpecialModelRenderer<T> special(ItemStack stack) {
        Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return (SpecialModelRenderer<T>) BAKED.computeIfAbsent(item, ItemModelResolver::bake).orElse(null);
    }

    private static Optional<SpecialModelRenderer<?>> bake(Identifier item) {
        String path = "assets/" + item.getNamespace() + "/items/" + item.getPath() + ".json";
        try (InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("model");
            String type = model.get("type").getAsString();
            if (!Identifier.parse(type).equals(Identifier.withDefaultNamespace("special"))) return Optional.empty();
            JsonObject special = model.getAsJsonObject("model");
            Identifier id = Identifier.parse(special.get("type").getAsString());
            MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec = SpecialModelRenderers.type(id);
            if (codec == null) throw new IllegalStateException("Unknown special model type " + id + " in " + path);
            SpecialModelRenderer.Unbaked<?> unbaked = decode(codec, special);
            return Optional.of(unbaked.bake(new SpecialModelRenderer.BakingContext()));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    private static <U> U decode(MapCodec<U> codec, JsonElement json) {
        return codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }
}
