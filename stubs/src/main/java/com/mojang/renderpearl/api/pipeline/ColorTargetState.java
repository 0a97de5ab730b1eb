// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.GpuFormat;
import java.util.Optional;

public record ColorTargetState(Optional<BlendFunction> blend, GpuFormat format, int writeMask) {}
