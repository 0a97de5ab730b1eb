// Stand-in for the game's input constants: only what the mod calls, written from those calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYBOARD, MOUSE
    }
}
