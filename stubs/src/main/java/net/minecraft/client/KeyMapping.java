// Stand-in for the game's key mappings, written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final InputConstants.Type type;
    private final int code;
    private final Category category;
    private int clicks;

    /**
     * Unlike the game's constructor, this one adds nothing to ALL; click reaches only mappings put
     * there elsewhere.
     */
    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    public static void click(InputConstants.Type type, int code) {
        for (KeyMapping mapping : ALL) if (mapping.type == type && mapping.code == code) mapping.clicks++;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
