// Stand-in for the game's widgets: only what the mod calls, written from those calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean active = true;
    public boolean visible = true;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** A click on the widget. */
    public abstract void onPress();
}
