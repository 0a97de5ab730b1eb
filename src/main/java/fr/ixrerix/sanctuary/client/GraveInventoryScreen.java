package fr.ixrerix.sanctuary.client;

/** Called by the client entrypoint; its register registers nothing on the client. */
public final class GraveInventoryScreen {
    public static void register() {}
}
