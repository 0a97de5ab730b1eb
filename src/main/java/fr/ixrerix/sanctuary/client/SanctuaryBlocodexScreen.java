package fr.ixrerix.sanctuary.client;

import fr.ixrerix.sanctuary.knowledge.BlockKnowledgePayloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The blocodex: lists, by name, every block that the knowledge snapshot parts received while it is
 * open carry.
 */
public final class SanctuaryBlocodexScreen extends Screen {
    private final Screen parent;
    private final List<Identifier> blocks = new ArrayList<>();

    public SanctuaryBlocodexScreen(Screen parent) {
        super(Component.translatable("sanctuary.blocodex.title"));
        this.parent = parent;
    }

    /** Gathers one part of the snapshot; the parts are shown in the order they arrive. */
    public void accept(BlockKnowledgePayloads.SnapshotPart part) {
        // Parts are appended, so a block sent in two parts is listed twice. Only a new screen
        // starts empty.
        blocks.addAll(part.blocks());
    }

    /** The text the screen shows: one line per known block, or a notice while none has arrived. */
    public List<Component> lines() {
        if (blocks.isEmpty()) return List.of(Component.translatable("sanctuary.blocodex.empty"));
        List<Component> lines = new ArrayList<>();
        for (Identifier block : blocks) {
            // Each identifier becomes its block translation key, so minecraft:stone shows as
            // block.minecraft.stone.
            lines.add(Component.translatable("block." + block.getNamespace() + "." + block.getPath()));
        }
        return lines;
    }

    @Override
    public void onClose() {
        // With a null parent this closes back to the game.
        minecraft.setScreen(parent);
    }
}
