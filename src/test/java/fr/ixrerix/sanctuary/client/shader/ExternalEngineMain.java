package fr.ixrerix.sanctuary.client.shader;

import fr.ixrerix.sanctuary.client.ProgressionClient;

import net.minecraft.client.OptionInstance;
import standin.Host;
import standin.ModList;

/** Started by ShaderPreferencesTest in a JVM whose class path also holds a mod "iris": prints what the user would see. */
public final class ExternalEngineMain {
    public static void main(String[] args) {
        Host.start();
        Host.openWorld();
        ModList.openConfig("sanctuary");
        // The first row is the master switch, and its tooltip is the one that says another shader
        // engine is loaded.
        OptionInstance<?> first = ((ShaderOptionsScreen) Host.screen()).list().rows().get(0);
        System.out.println("tooltip=" + first.getTooltip().getString());
        System.out.println("progression=" + ProgressionClient.active() + " enabled=" + VanillaLight.enabled()
                + " active=" + VanillaLight.active());
        // Exits with 0 once both lines are printed, because the parent test checks the exit value
        // and reads all output until the process ends.
        System.exit(0);
    }
}
