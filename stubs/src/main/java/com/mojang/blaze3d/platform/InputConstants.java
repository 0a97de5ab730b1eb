// Stand-in for the game's input constants, written from the mod's calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYBOARD, MOUSE
    }
}
