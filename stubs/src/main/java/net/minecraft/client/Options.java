// Stand-in for the game's client options: the mod only passes them to option screens.
package net.minecraft.client;

public class Options {
}
