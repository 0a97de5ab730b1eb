// Stand-in for the game's options list: only what the mod calls, written from those calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.OptionInstance;

public class OptionsList {
    private final List<OptionInstance<?>> rows = new ArrayList<>();

    /** One full-width row. */
    public void addBig(OptionInstance<?> option) {
        rows.add(option);
    }

    public List<OptionInstance<?>> rows() {
        return rows;
    }
}
