package fr.ixrerix.sanctuary.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import fr.ixrerix.sanctuary.client.shader.ShaderOptionsScreen;

/** The mod list's configuration button opens the shader options over the current screen. */
public final class SanctuaryModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The factory is given the mod list screen, which becomes the parent of the options
        // screen.
        return ShaderOptionsScreen::new;
    }
}
