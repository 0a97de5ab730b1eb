// Stand-in for the loader's API: only what the mod and the stand-in call, written from those calls.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.launch.TransformingClassLoader;

/** The mods are the fabric.mod.json files on the class path; the game folder is the run's own. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, Object> instances = new HashMap<>();
    private Path gameDir;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        // Only mods found on the class path count; Fabric also reports built-ins such as minecraft
        // and java as loaded.
        return TransformingClassLoader.mods().stream().anyMatch(mod -> id.equals(mod.get("id").getAsString()));
    }

    /** System property standin.gameDir, else a fresh temporary folder for this JVM. */
    public synchronized Path getGameDir() {
        try {
            if (gameDir == null) {
                String dir = System.getProperty("standin.gameDir");
                gameDir = dir != null ? Files.createDirectories(Path.of(dir)) : Files.createTempDirectory("standin-game");
            }
            return gameDir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path getConfigDir() {
        try {
            return Files.createDirectories(getGameDir().resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : TransformingClassLoader.mods()) entrypoints.addAll(getEntrypoints(mod, key, type));
        return entrypoints;
    }

    /** The entrypoints one mod declares under a key, one instance per class. */
    public synchronized <T> List<T> getEntrypoints(JsonObject mod, String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        for (JsonElement entry : all != null && all.has(key) ? all.getAsJsonArray(key) : List.<JsonElement>of()) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            try {
                if (!instances.containsKey(name)) instances.put(name, Class.forName(name, true, FabricLoader.class.getClassLoader()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                // Fabric reports this failure as its EntrypointException instead.
                throw new IllegalStateException("Cannot create entrypoint " + name, e);
            }
            entrypoints.add(type.cast(instances.get(name)));
        }
        return entrypoints;
    }
}
