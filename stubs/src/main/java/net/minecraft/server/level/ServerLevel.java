// Stand-in for the game's server level: only what the mod calls, written from those calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

/** The server's level; every block change and block entity update is passed on to the client's level. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private Level client;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The client level that mirrors this one (null for none). */
    public void setClientLevel(Level client) {
        this.client = client;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        if (client == null) return;
        if (client.getBlockState(pos) != now) client.setBlock(pos, now, flags);
        BlockEntity entity = getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = entity == null ? null : entity.getUpdatePacket();
        if (packet != null) send(packet);
    }

    /** What the client does with the packet: its block entity of that type at that position loads the tag. */
    private void send(ClientboundBlockEntityDataPacket packet) {
        BlockEntity target = client.getBlockEntity(packet.pos());
        if (target != null && target.getType() == packet.type())
            target.loadWithComponents(new ValueInput(packet.tag(), client.registryAccess()));
    }
}
