// Stand-in for the game's play-phase byte buffer: only what the codecs call, written from those calls.
package net.minecraft.network;

/** The buffer play payloads are written to; the stand-in's registries are global, so it adds nothing. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
