// Stand-in for the game loader's start: calls the entrypoints every fabric.mod.json on the class path names.
package standin.launch;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/** Calls every main entrypoint, then every client one, once per JVM, and remembers what it called. */
public final class Launch {
    private static final List<String> CALLED = new ArrayList<>();
    private static boolean started;

    private Launch() {
    }

    public static synchronized void start() {
        if (started) return;
        if (!(Launch.class.getClassLoader() instanceof TransformingClassLoader)) {
            throw new IllegalStateException("Mixins are not applied: run with -Djava.system.class.loader=" + TransformingClassLoader.class.getName());
        }
        started = true;
        // Only main and client entrypoints run here, and the Fabric loader also calls preLaunch
        // ones before these.
        for (ModInitializer main : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            main.onInitialize();
            CALLED.add("main " + main.getClass().getName());
        }
        for (ClientModInitializer client : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            client.onInitializeClient();
            CALLED.add("client " + client.getClass().getName());
        }
    }

    /** The entrypoints called, in order, as "main <class>" or "client <class>". */
    public static synchronized List<String> called() {
        return List.copyOf(CALLED);
    }

    /** Every mixin applied so far, as "config:Mixin -> target class"; a mixin applies when its target class loads. */
    public static List<String> appliedMixins() {
        return TransformingClassLoader.applied();
    }
}
