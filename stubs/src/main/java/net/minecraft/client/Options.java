// Stand-in for the game's client options, written from the mod's calls.
package net.minecraft.client;

public class Options {
}
