package fr.ixrerix.sanctuary.client;

/** The first commit holds none of this feature: only the call the client entrypoint makes. */
public final class CrewBoatClient {
    public static void register() {}
}
