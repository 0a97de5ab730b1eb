// Stand-in for the game's level extractor, written from the mod's calls.
package net.minecraft.client.renderer.extract;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class LevelExtractor {
    private final Minecraft minecraft;
    private final Set<Long> dirty = new LinkedHashSet<>();
    private List<Long> rebuilt = List.of();

    public LevelExtractor(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void blockChanged(BlockPos pos, int flags) {
        for (int x = pos.getX() - 1 >> 4; x <= pos.getX() + 1 >> 4; x++)
            for (int y = pos.getY() - 1 >> 4; y <= pos.getY() + 1 >> 4; y++)
                for (int z = pos.getZ() - 1 >> 4; z <= pos.getZ() + 1 >> 4; z++)
                    setSectionDirty(x, y, z);
    }

    public void allChanged() {
        if (minecraft.level == null) return;
        for (var section : minecraft.levelRenderer.visibleSections()) dirty.add(section.getSectionNode());
    }

    public void setSectionDirty(int x, int y, int z) {
        dirty.add(SectionPos.asLong(x, y, z));
    }

    public void rebuildDirty() {
        rebuilt = List.copyOf(new ArrayList<>(dirty));
        dirty.clear();
    }

    public List<Long> rebuilt() { return rebuilt; }
    public Set<Long> dirty() { return dirty; }
}
