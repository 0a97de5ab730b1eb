// Stand-in for the game's client, written from the mod's calls.
package net.minecraft.client;

import java.util.ArrayDeque;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    private final LevelExtractor levelExtractor = new LevelExtractor(this);
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager(textureManager);
    private final BlockColors blockColors = new BlockColors();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private int width = 854;
    private int height = 480;

    public Minecraft() {
        instance = this;
    }

    /** The one client, made on first use if the host has not made it. */
    public static Minecraft getInstance() {
        // Vanilla never builds a client here and gives null before one exists.
        if (instance == null) new Minecraft();
        return instance;
    }

    public void setScreen(Screen screen) {
        Screen old = gui.screen();
        gui.screen = screen;
        if (old != null && old != screen) old.removed();
        // Vanilla swaps a null screen for the title screen when no level is loaded; this stub
        // keeps null.
        if (screen != null) screen.init(this, width, height);
    }

    /** Queues a task for the client thread; the host's tick runs the queue ({@link #runTasks()}). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** The window changes size: the main target and the open screen follow. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        gameRenderer.mainRenderTarget().resize(width, height);
        if (gui.screen() != null) gui.screen().init(this, width, height);
    }

    public LevelExtractor levelExtractor() { return levelExtractor; }
    public ModelManager getModelManager() { return modelManager; }
    public BlockColors getBlockColors() { return blockColors; }
    public TextureManager getTextureManager() { return textureManager; }
}
