// Stand-in for the loader API's menu type with opening data: only what the mod and the stand-in call, written from those calls.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** A menu type whose client menu is built from data the server sends when it opens the menu. */
public class ExtendedMenuType<M extends AbstractContainerMenu, D> extends MenuType<M> {
    private final ExtendedFactory<M, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> codec;

    public ExtendedMenuType(ExtendedFactory<M, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> codec) {
        super((id, inventory) -> {
            throw new UnsupportedOperationException("An extended menu is created with its opening data");
        });
        this.factory = factory;
        this.codec = codec;
    }

    public M create(int containerId, Inventory inventory, D data) {
        return factory.create(containerId, inventory, data);
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, D> getStreamCodec() {
        return codec;
    }

    public interface ExtendedFactory<M extends AbstractContainerMenu, D> {
        M create(int containerId, Inventory inventory, D data);
    }
}
