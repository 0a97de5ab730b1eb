// Stand-in for the game's server level, written from the mod's calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

/** The server's level; each block change and block entity update is passed on to the client's level. */
public class ServerLevel extends Level {
    private Level client;

    public ServerLevel() { super(false); }

    public void setClientLevel(Level client) { this.client = client; }

    /**
     * Copies the change straight into the client level instead of sending packets.
     */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        if (client == null) return;
        client.setBlock(pos, now, flags);
        BlockEntity entity = getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = entity == null ? null : entity.getUpdatePacket();
        if (packet != null) receive(client, packet);
    }

    public static void receive(Level client, ClientboundBlockEntityDataPacket packet) {
        BlockEntity target = client.getBlockEntity(packet.pos());
        if (target != null && target.getType() == packet.type()) target.loadWithComponents(new ValueInput(packet.tag()));
    }
}
