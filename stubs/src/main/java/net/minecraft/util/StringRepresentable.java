// Stand-in for the game's serialized-name interface: only what the mod calls, written from those calls.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
