package fr.ixrerix.sanctuary.boats;

import fr.ixrerix.sanctuary.SanctuaryMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The chicken boat settings a server sends to its clients. The mod has no boat entity and reads
 * no setting, so the settings carry none.
 */
public final class ChickenBoat {
    /** Set by the Sync receiver on the client thread, put back to DEFAULT on disconnect. */
    public static Settings clientSettings = Settings.DEFAULT;

    private ChickenBoat() {}

    /**
     * With no components, every Settings equals DEFAULT.
     */
    public record Settings() {
        public static final Settings DEFAULT = new Settings();
    }

    public record Sync(Settings settings) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(SanctuaryMod.id("chicken_boat_sync"));
        /**
         * The codec writes no bytes and decodes to a fresh empty Settings, so the payload is empty
         * on the wire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.of(
                (buffer, sync) -> {}, buffer -> new Sync(new Settings()));

        @Override
        public Type<Sync> type() {
            return TYPE;
        }
    }
}
