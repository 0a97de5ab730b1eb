/*
 * Holds the user's shader preferences: it loads them lazily from a JSON file in the Fabric config
 * directory and rewrites the file after every change. enabled() is also the loader, since its
 * first call reads the file or falls back to defaults and then clamps or snaps each numeric field.
 * Every getter and setter calls it first, so preferences is non-null before any field is touched.
 * Setters store the clamped or snapped value and then save. active() combines game progression,
 * detection of Iris, Oculus or Canvas, and the user's toggle.
 */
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
     * Evaluated once at class initialisation, so externalEngine and active always see the same
     * value.
     */
    private static final boolean EXTERNAL_ENGINE = FabricLoader.getInstance().isModLoaded("iris")
            || FabricLoader.getInstance().isModLoaded("oculus")
            || FabricLoader.getInstance().isModLoaded("canvas");
    /**
     * Stays null until the first call to enabled.
     */
    private static Preferences preferences;

    private VanillaLight() {}

    /**
     * Defaults used on first launch and for any field missing from the stored file; intensities
     * span 0 to 100 and saturation 0 to 200.
     * Field names are the JSON keys in the config file; renaming one drops the user's saved value
     * for it. Field initialisers are the defaults when no file exists.
     */
    private static final class Preferences {
        boolean enabled = true;
        int saturation = 142;
        boolean pixelShadows = true;
        boolean bloom = true;
        int bloomIntensity = 35;
        int bloomRadius = 50;
        boolean oreEmission = true;
        int oreIntensity = 50;
        /**
         * The only feature toggle that defaults to off.
         */
        boolean ssgi;
        int ssgiIntensity = 35;
        boolean pbr = true;
        int pbrIntensity = 50;
        boolean edgeHighlights = true;
        int edgeIntensity = 30;
        int edgeDistance = 32;
        /**
         * Defaults for shadowPixels, edgeDistance and shadowDistance are already normalized steps.
         */
        int shadowPixels = 16;
        int shadowDistance = 128;
    }

    private static Path path() {
        // Both load and save go through this one file name.
        return FabricLoader.getInstance().getConfigDir().resolve("sanctuary-shaders.json");
    }

    public static boolean enabled() {
        if (preferences == null) {
            try {
                if (Files.isRegularFile(path())) {
                    // Gson returns null for an empty file, which the fallback below handles.
                    preferences = new GsonBuilder().create().fromJson(Files.readString(path()),
                            Preferences.class);
                }
            } catch (Exception e) {
                // Any read or parse failure is logged and the defaults are used, so the game keeps
                // running.
                SanctuaryMod.LOGGER.warn("Cannot read Sanctuary shader preference", e);
            }
            if (preferences == null) preferences = new Preferences();
            // Fixes out-of-range values from an edited file: a saturation of 250 becomes 200, and
            // -5 intensity becomes 0.
            preferences.ssgiIntensity = Math.clamp(preferences.ssgiIntensity, 0, 100);
            preferences.pbrIntensity = Math.clamp(preferences.pbrIntensity, 0, 100);
            preferences.bloomIntensity = Math.clamp(preferences.bloomIntensity, 0, 100);
            preferences.bloomRadius = Math.clamp(preferences.bloomRadius, 0, 100);
            preferences.oreIntensity = Math.clamp(preferences.oreIntensity, 0, 100);
            preferences.edgeIntensity = Math.clamp(preferences.edgeIntensity, 0, 100);
            // Edge distance is snapped with the same steps as shadow distance: 40 becomes 32.
            preferences.edgeDistance = normalizeShadowDistance(preferences.edgeDistance);
            preferences.saturation = Math.clamp(preferences.saturation, 0, 200);
            preferences.shadowPixels = normalizePrecision(preferences.shadowPixels);
            preferences.shadowDistance = normalizeShadowDistance(preferences.shadowDistance);
        }
        return preferences.enabled;
    }

    /** Whether Iris, Oculus or Canvas is loaded; the vanilla post shaders stay off then. */
    public static boolean externalEngine() {
        return EXTERNAL_ENGINE;
    }

    public static boolean active() {
        // Short-circuits: if progression is inactive, this call does not load the file.
        return ProgressionClient.active() && !EXTERNAL_ENGINE && enabled();
    }

    public static int saturation() {
        // Called only for its loading side effect; the result is ignored.
        enabled();
        return preferences.saturation;
    }

    public static boolean edgeHighlights() {
        enabled();
        return preferences.edgeHighlights;
    }

    public static int edgeDistance() {
        enabled();
        return preferences.edgeDistance;
    }

    public static void setEdgeDistance(int value) {
        enabled();
        // Like every setter, writes the whole file even when the value is unchanged.
        preferences.edgeDistance = normalizeShadowDistance(value);
        save();
    }

    public static int edgeIntensity() {
        enabled();
        return preferences.edgeIntensity;
    }

    public static void setEdgeHighlights(boolean value) {
        enabled();
        preferences.edgeHighlights = value;
        save();
    }

    public static void setEdgeIntensity(int value) {
        enabled();
        preferences.edgeIntensity = Math.clamp(value, 0, 100);
        save();
    }

    public static boolean ssgi() {
        enabled();
        return preferences.ssgi;
    }

    public static int ssgiIntensity() {
        enabled();
        return preferences.ssgiIntensity;
    }

    public static void setSsgi(boolean value) {
        enabled();
        preferences.ssgi = value;
        save();
    }

    public static void setSsgiIntensity(int value) {
        enabled();
        preferences.ssgiIntensity = Math.clamp(value, 0, 100);
        save();
    }

    public static boolean pbr() {
        enabled();
        return preferences.pbr;
    }

    public static int pbrIntensity() {
        enabled();
        return preferences.pbrIntensity;
    }

    public static void setPbr(boolean value) {
        enabled();
        preferences.pbr = value;
        save();
    }

    public static void setPbrIntensity(int value) {
        enabled();
        preferences.pbrIntensity = Math.clamp(value, 0, 100);
        save();
    }

    public static boolean bloom() {
        enabled();
        return preferences.bloom;
    }

    public static int bloomIntensity() {
        enabled();
        return preferences.bloomIntensity;
    }

    public static int bloomRadius() {
        enabled();
        return preferences.bloomRadius;
    }

    public static boolean oreEmission() {
        enabled();
        return preferences.oreEmission;
    }

    public static int oreIntensity() {
        enabled();
        return preferences.oreIntensity;
    }

    public static void setBloom(boolean value) {
        enabled();
        preferences.bloom = value;
        save();
    }

    public static void setBloomIntensity(int value) {
        enabled();
        preferences.bloomIntensity = Math.clamp(value, 0, 100);
        save();
    }

    public static void setBloomRadius(int value) {
        enabled();
        preferences.bloomRadius = Math.clamp(value, 0, 100);
        save();
    }

    public static void setOreEmission(boolean value) {
        enabled();
        preferences.oreEmission = value;
        save();
    }

    public static void setOreIntensity(int value) {
        enabled();
        preferences.oreIntensity = Math.clamp(value, 0, 100);
        save();
    }

    public static boolean pixelShadows() {
        enabled();
        return preferences.pixelShadows;
    }

    public static int shadowPixels() {
        enabled();
        return preferences.shadowPixels;
    }

    public static int shadowDistance() {
        enabled();
        return preferences.shadowDistance;
    }

    public static void setSaturation(int value) {
        enabled();
        preferences.saturation = Math.clamp(value, 0, 200);
        save();
    }

    public static void setPixelShadows(boolean value) {
        enabled();
        preferences.pixelShadows = value;
        save();
    }

    public static void setShadowPixels(int value) {
        enabled();
        preferences.shadowPixels = normalizePrecision(value);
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

    private static int normalizePrecision(int value) {
        // Each threshold sits midway between two steps: 20 becomes 16, 100 becomes 128, and
        // anything below 12, negatives included, becomes 8.
        if (value < 12) return 8;
        if (value < 24) return 16;
        if (value < 48) return 32;
        if (value < 96) return 64;
        return 128;
    }

    private static int normalizeShadowDistance(int value) {
        // Midpoint thresholds 24, 48, 96 and 192: 200 becomes 256 and 0 becomes 16.
        if (value < 24) return 16;
        if (value < 48) return 32;
        if (value < 96) return 64;
        if (value < 192) return 128;
        return 256;
    }

    private static void save() {
        try {
            Files.createDirectories(path().getParent());
            // The temporary file sits in the same directory, as an atomic move needs.
            Path temporary = path().resolveSibling(path().getFileName() + ".tmp");
            Files.writeString(temporary, new GsonBuilder().setPrettyPrinting().create().toJson(preferences));
            // Replaces the old file in one step, so a reader sees either the old file or the new
            // one. If the file system cannot move atomically, the exception is caught below.
            Files.move(temporary, path(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            // On failure the new value stays in memory for this session but is not kept on disk.
            SanctuaryMod.LOGGER.warn("Cannot save Sanctuary shader preference", e);
        }
    }
}
