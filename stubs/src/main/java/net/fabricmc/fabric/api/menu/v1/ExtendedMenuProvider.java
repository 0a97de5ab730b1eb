// Stand-in for the loader API's menu provider with opening data: only what the mod calls, written from those calls.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

/** Its opening data is encoded with the menu type's codec and sent to the client, which builds its menu from it. */
public interface ExtendedMenuProvider<D> extends MenuProvider {
    D getScreenOpeningData(ServerPlayer player);
}
