// Stand-in for the game's level extractor: only what the mod hooks, written from those hooks.
package net.minecraft.client.renderer.extract;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

/**
 * Keeps which sections need their geometry rebuilt. The stand-in's "rebuild" of a section is plain:
 * it is taken off the dirty set at the next frame and listed in {@link #rebuilt()}.
 */
public class LevelExtractor {
    private final Minecraft minecraft;
    private final Set<Long> dirty = new LinkedHashSet<>();
    private List<Long> rebuilt = List.of();

    public LevelExtractor(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A block changed: every section within one block of it is dirty (a face on a border shows in the next one). */
    public void blockChanged(BlockPos pos, int flags) {
        for (int x = pos.getX() - 1 >> 4; x <= pos.getX() + 1 >> 4; x++)
            for (int y = pos.getY() - 1 >> 4; y <= pos.getY() + 1 >> 4; y++)
                for (int z = pos.getZ() - 1 >> 4; z <= pos.getZ() + 1 >> 4; z++)
                    setSectionDirty(x, y, z);
    }

    /** Everything is rebuilt: every section of the loaded level around the camera. */
    public void allChanged() {
        if (minecraft.level == null) return;
        for (var section : minecraft.levelRenderer.visibleSections()) dirty.add(section.getSectionNode());
    }

    public void setSectionDirty(int x, int y, int z) {
        dirty.add(SectionPos.asLong(x, y, z));
    }

    /** Rebuilds the dirty sections (called once per frame before the level is drawn). */
    public void rebuildDirty() {
        rebuilt = List.copyOf(new ArrayList<>(dirty));
        dirty.clear();
    }

    /** The sections (SectionPos longs) rebuilt at the last frame. */
    public List<Long> rebuilt() { return rebuilt; }
    public Set<Long> dirty() { return dirty; }
}
