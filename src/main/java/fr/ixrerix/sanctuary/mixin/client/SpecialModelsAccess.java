package fr.ixrerix.sanctuary.mixin.client;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reaches the special model types, so the statuary item renderer can add its own. */
@Mixin(SpecialModelRenderers.class)
public interface SpecialModelsAccess {
    @Accessor("TYPES")
    static Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> sanctuary$types() {
        // Mixin replaces this body with a read of the static TYPES field; the throw runs only if
        // the accessor was never applied.
        throw new AssertionError();
    }
}
