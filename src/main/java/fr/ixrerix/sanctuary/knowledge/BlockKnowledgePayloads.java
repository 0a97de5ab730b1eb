package fr.ixrerix.sanctuary.knowledge;

import fr.ixrerix.sanctuary.SanctuaryMod;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Payloads that carry the player's block knowledge from the server to the blocodex. */
public final class BlockKnowledgePayloads {
    /**
     * Holds only the nested payload types and is never instantiated.
     */
    private BlockKnowledgePayloads() {}

    /**
     * One part of a knowledge snapshot: the ids of blocks the player knows. A snapshot may come in
     * several parts; the blocodex screen shows every block of every part it receives.
     */
    public record SnapshotPart(List<Identifier> blocks) implements CustomPacketPayload {
        public static final Type<SnapshotPart> TYPE = new Type<>(SanctuaryMod.id("knowledge_snapshot_part"));
        /**
         * Each id travels as its string form and is parsed back with Identifier.parse on decode;
         * the list is written as a count followed by its entries.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SnapshotPart> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.map(Identifier::parse, Identifier::toString)
                        .apply(ByteBufCodecs.list()), SnapshotPart::blocks, SnapshotPart::new);

        @Override
        public Type<SnapshotPart> type() {
            return TYPE;
        }
    }
}
