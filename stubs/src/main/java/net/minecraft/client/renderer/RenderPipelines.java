// Stand-in for the game's renderer, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import standin.Gpu;

public final class RenderPipelines {
    private RenderPipelines() {}

    public static RenderPipeline register(RenderPipeline pipeline) {
        Gpu.registered.add(pipeline);
        return pipeline;
    }
}
