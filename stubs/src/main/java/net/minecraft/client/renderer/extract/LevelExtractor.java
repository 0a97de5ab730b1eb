// Stand-in for the game's level extractor, written from the mod's calls.
package net.minecraft.client.renderer.extract;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

/** Keeps the sections (SectionPos longs) to rebuild; the stand-in's rebuild, at the next frame, lists them in {@link #rebuilt()}. */
public class LevelExtractor {
    private final Minecraft minecraft;
    private final Set<Long> dirty = new LinkedHashSet<>();
    private List<Long> rebuilt = List.of();

    public LevelExtractor(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Every section within one block of the changed block (a face on a border shows in the next section). */
    public void blockChanged(BlockPos pos, int flags) {
        for (int x = pos.getX() - 1 >> 4; x <= pos.getX() + 1 >> 4; x++)
            for (int y = pos.getY() - 1 >> 4; y <= pos.getY() + 1 >> 4; y++)
                for (int z = pos.getZ() - 1 >> 4; z <= pos.getZ() + 1 >> 4; z++) setSectionDirty(x, y, z);
    }

    public void allChanged() {
        for (var section : minecraft.levelRenderer.visibleSections()) dirty.add(section.getSectionNode());
    }

    public void setSectionDirty(int x, int y, int z) {
        dirty.add(SectionPos.asLong(x, y, z));
    }

    public void rebuildDirty() {
        rebuilt = List.copyOf(dirty);
        dirty.clear();
    }

    /** The sections rebuilt at the last frame. */
    public List<Long> rebuilt() { return rebuilt; }
}
