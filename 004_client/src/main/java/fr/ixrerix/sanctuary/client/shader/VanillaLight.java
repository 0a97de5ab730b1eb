package fr.ixrerix.sanctuary.client.shader;

import com.google.gson.GsonBuilder;

import fr.ixrerix.sanctuary.SanctuaryMod;
import fr.ixrerix.sanctuary.client.ProgressionClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

public final class VanillaLight {
    public static final Identifier EFFECT = Identifier.fromNamespaceAndPath("sanctuary", "vanilla_light");

    /**
     * Checked once at class load; mods loaded later are not seen.
     */
    private static final boolean EXTERNAL_ENGINE = FabricLoader.getInstance().isModLoaded("iris")
        || FabricLoader.getInstance().isModLoaded("oculus") || FabricLoader.getInstance().isModLoaded("canvas");

    private static Preferences preferences;

    private VanillaLight() {}

    /**
     * Field names are the JSON keys in the config file; renaming one drops the user's saved value
     * for it. Field initialisers are the defaults when no file exists.
     */
    private static final class Preferences {
        boolean enabled = true;
        int saturation = 142;
        boolean pixelShadows = false;
        boolean edgeHighlights = false;
        int edgeIntensity = 30;
        int edgeDistance = 32;
        int shadowPixels = 16;
        int shadowDistance = 32;
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("sanctuary-shaders.json");
    }

    /**
     * Also the lazy loader: every other accessor calls this first so preferences is never null
     * afterwards. A missing, unreadable or malformed file falls back to defaults; only a warning
     * is logged.
     */
    public static boolean enabled() {
        if (preferences == null) {
            try {
                if (Files.isRegularFile(path())) preferences =
                    new GsonBuilder().create().fromJson(Files.readString(path()), Preferences.class);
            }
            catch (Exception exception) { SanctuaryMod.LOGGER.warn("Cannot read Sanctuary shader preference", exception); }
            // Gson returns null for an empty file, so defaults are needed here as well as after an
            // exception.
            if (preferences == null) preferences = new Preferences();
            // Hand-edited files can hold any number; values are clamped or snapped to the same
            // ranges the setters enforce.
            preferences.edgeIntensity = Math.clamp(preferences.edgeIntensity, 0, 100);
            preferences.edgeDistance = normalizeShadowDistance(preferences.edgeDistance);
            preferences.saturation = Math.clamp(preferences.saturation, 0, 200);
            preferences.shadowPixels = normalizeShadowValue(preferences.shadowPixels, 8, 16, 32);
            preferences.shadowDistance = normalizeShadowDistance(preferences.shadowDistance);
        }
        return preferences.enabled;
    }

    public static boolean externalEngine() { return EXTERNAL_ENGINE; }
    public static boolean active() { return ProgressionClient.active() && !EXTERNAL_ENGINE && enabled(); }
    public static int saturation() { enabled(); return preferences.saturation; }
    public static boolean edgeHighlights() { enabled(); return preferences.edgeHighlights; }
    public static int edgeDistance() { enabled(); return preferences.edgeDistance; }
    public static void setEdgeDistance(int value) { enabled(); preferences.edgeDistance = normalizeShadowDistance(value); save(); }
    public static int edgeIntensity() { enabled(); return preferences.edgeIntensity; }
    public static void setEdgeHighlights(boolean value) { enabled(); preferences.edgeHighlights = value; save(); }
    public static void setEdgeIntensity(int value) { enabled(); preferences.edgeIntensity = Math.clamp(value, 0, 100); save(); }

    public static boolean pixelShadows() {
        enabled();
        return preferences.pixelShadows;
    }
    public static int shadowPixels() { enabled(); return preferences.shadowPixels; }
    public static int shadowDistance() { enabled(); return preferences.shadowDistance; }
    public static void setSaturation(int value) { enabled(); preferences.saturation = Math.clamp(value, 0, 200); save(); }

    public static void setPixelShadows(boolean value) {
        enabled();
        preferences.pixelShadows = value;
        save();
    }

    public static void setShadowPixels(int value) {
        enabled();
        preferences.shadowPixels = normalizeShadowValue(value, 8, 16, 32);
        save();
    }

    public static void setShadowDistance(int value) {
        enabled();
        preferences.shadowDistance = normalizeShadowDistance(value);
        save();
    }

    public static void setEnabled(boolean value) {
        enabled();
        preferences.enabled = value;
        save();
    }

    /**
     * Snaps to the nearest of three steps using midpoints, e.g. for 8, 16, 32 the cut points are
     * 12 and 24, so 12 gives 16 and 24 gives 32.
     */
    private static int normalizeShadowValue(int value, int low, int middle, int high) {
        if (value < (low + middle) / 2) return low;
        return value < (middle + high) / 2 ? middle : high;
    }

    /**
     * Snaps to the nearest power-of-two step 16 to 256 using midpoints 24, 48, 96 and 192; e.g.
     * 100 gives 128, 1000 gives 256, negatives give 16.
     */
    private static int normalizeShadowDistance(int value) {
        if (value < 24) return 16;
        if (value < 48) return 32;
        if (value < 96) return 64;
        return value < 192 ? 128 : 256;
    }

    /**
     * Failures are logged and otherwise ignored, so the in-memory value stays changed even when
     * the file is not updated.
     */
    private static void save() {
        try {
            Files.createDirectories(path().getParent());
            // Writing to a sibling temp file and then moving it keeps a crash mid-write from
            // leaving a truncated config; ATOMIC_MOVE throws if the file system cannot do it,
            // which lands in the catch.
            Path temporary = path().resolveSibling(path().getFileName() + ".tmp");
            Files.writeString(temporary, new GsonBuilder().setPrettyPrinting().create().toJson(preferences));
            Files.move(temporary, path(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (Exception exception) { SanctuaryMod.LOGGER.warn("Cannot save Sanctuary shader preference", exception); }
    }

}
