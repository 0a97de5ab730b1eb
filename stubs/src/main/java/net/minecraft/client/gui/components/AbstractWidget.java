// Stand-in for the game's widgets: only what the mod calls, written from those calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    private Component message;

    protected AbstractWidget(Component message) {
        this.message = message;
    }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }

    /** A click on the widget. */
    public abstract void onPress();
}
