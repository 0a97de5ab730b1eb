// Stand-in for the mod list screen's configuration button: opens a mod's config screen through its "modmenu" entrypoint.
package standin;

import com.google.gson.JsonObject;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import standin.launch.TransformingClassLoader;

public final class ModList {
    private ModList() {
    }

    /** Creates the mod's configuration screen with the current screen as parent and opens it; returns it. */
    public static Screen openConfig(String modId) {
        for (JsonObject mod : TransformingClassLoader.mods()) {
            if (!modId.equals(mod.get("id").getAsString())) continue;
            for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints(mod, "modmenu", ModMenuApi.class)) {
                Minecraft minecraft = Minecraft.getInstance();
                Screen screen = api.getModConfigScreenFactory().create(minecraft.gui.screen());
                if (screen != null) {
                    minecraft.setScreen(screen);
                    return screen;
                }
            }
            throw new IllegalArgumentException("Mod " + modId + " has no configuration screen");
        }
        throw new IllegalArgumentException("No mod " + modId + " on the class path");
    }
}
