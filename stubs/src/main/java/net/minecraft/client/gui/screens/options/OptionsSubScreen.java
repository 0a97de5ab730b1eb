// Stand-in for the game's options sub-screens, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class OptionsSubScreen extends Screen {
    protected final Screen lastScreen;
    protected final Options options;
    protected OptionsList list;

    public OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        list = new OptionsList();
        addOptions();
        for (OptionInstance<?> option : list.rows()) addRenderableWidget(option.createButton());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose()).build());
    }

    protected abstract void addOptions();

    public OptionsList list() { return list; }

    /**
     * The game's options sub-screen also saves the options when it is removed; this stub never
     * saves them.
     */
    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
