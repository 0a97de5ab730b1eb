package fr.ixrerix.sanctuary.client.shader;

import com.google.gson.GsonBuilder;

import fr.ixrerix.sanctuary.SanctuaryMod;
import fr.ixrerix.sanctuary.client.ProgressionClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

/**
 * Lighting preferences, loaded lazily from one JSON file in the config directory and rewritten on
 * every change.
 */
public final class VanillaLight {
    public static final Identifier EFFECT = Identifier.fromNamespaceAndPath("sanctuary", "vanilla_light");
    /**
     * With one of these shader engines loaded, active() is always false, whatever the saved toggle
     * says.
     */
    private static final boolean EXTERNAL_ENGINE = FabricLoader.getInstance().isModLoaded("iris")
        || FabricLoader.getInstance().isModLoaded("oculus")
        || FabricLoader.getInstance().isModLoaded("canvas");
    private static Preferences preferences;

    private VanillaLight() {}

    /**
     * Field defaults apply both when the file is missing and to any field the JSON leaves out.
     */
    private static final class Preferences {
        boolean enabled = true;
        int saturation = 142;
        boolean pixelShadows = true;
        boolean bloom = true;
        /**
         * This switch is off by default, unlike the other effect toggles.
         */
        boolean ssgi;
        int ssgiIntensity = 35;
        int bloomIntensity = 35;
        int bloomRadius = 50;
        boolean oreEmission = true;
        int oreIntensity = 50;
        boolean pbr = true;
        int pbrIntensity = 50;
        boolean edgeHighlights = true;
        int edgeIntensity = 30;
        int edgeDistance = 32;
        int shadowPixels = 16;
        int shadowDistance = 128;
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("sanctuary-shaders.json");
    }

    /**
     * Doubles as the lazy loader; every getter and setter calls it first so that preferences is
     * never null afterwards.
     */
    public static boolean enabled() {
        if (preferences == null) {
            try {
                if (Files.isRegularFile(path()))
                    preferences = new GsonBuilder().create()
                        .fromJson(Files.readString(path()), Preferences.class);
            } catch (Exception e) {
                SanctuaryMod.LOGGER.warn("Cannot read Sanctuary shader preference", e);
            }
            if (preferences == null) preferences = new Preferences();
            // Values edited by hand are brought back into the same ranges the setters enforce.
            preferences.ssgiIntensity = Math.clamp(preferences.ssgiIntensity, 0, 100);
            preferences.bloomIntensity = Math.clamp(preferences.bloomIntensity, 0, 100);
            preferences.bloomRadius = Math.clamp(preferences.bloomRadius, 0, 100);
            preferences.oreIntensity = Math.clamp(preferences.oreIntensity, 0, 100);
            preferences.pbrIntensity = Math.clamp(preferences.pbrIntensity, 0, 100);
            preferences.edgeIntensity = Math.clamp(preferences.edgeIntensity, 0, 100);
            // Edge distance shares the shadow-distance steps, 16 to 256.
            preferences.edgeDistance = normalizeShadowDistance(preferences.edgeDistance);
            preferences.saturation = Math.clamp(preferences.saturation, 0, 200);
            preferences.shadowPixels = normalizePrecision(preferences.shadowPixels);
            preferences.shadowDistance = normalizeShadowDistance(preferences.shadowDistance);
        }
        return preferences.enabled;
    }

    public static boolean externalEngine() { return EXTERNAL_ENGINE; }
    public static boolean active() { return ProgressionClient.active() && !EXTERNAL_ENGINE && enabled(); }
    public static int saturation() { enabled(); return preferences.saturation; }
    public static boolean edgeHighlights() { enabled(); return preferences.edgeHighlights; }
    public static int edgeDistance() { enabled(); return preferences.edgeDistance; }

    public static void setEdgeDistance(int value) {
        enabled();
        preferences.edgeDistance = normalizeShadowDistance(value);
        save();
    }

    public static int edgeIntensity() { enabled(); return preferences.edgeIntensity; }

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

    public static boolean ssgi() { enabled(); return preferences.ssgi; }
    public static int ssgiIntensity() { enabled(); return preferences.ssgiIntensity; }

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

    public static boolean bloom() { enabled(); return preferences.bloom; }
    public static int bloomIntensity() { enabled(); return preferences.bloomIntensity; }
    public static int bloomRadius() { enabled(); return preferences.bloomRadius; }
    public static boolean oreEmission() { enabled(); return preferences.oreEmission; }
    public static int oreIntensity() { enabled(); return preferences.oreIntensity; }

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

    public static boolean pbr() { enabled(); return preferences.pbr; }
    public static int pbrIntensity() { enabled(); return preferences.pbrIntensity; }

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

    public static boolean pixelShadows() { enabled(); return preferences.pixelShadows; }
    public static int shadowPixels() { enabled(); return preferences.shadowPixels; }
    public static int shadowDistance() { enabled(); return preferences.shadowDistance; }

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

    /**
     * Snaps to the nearest power of two from 8 to 128 using midpoints: 20 gives 16, 30 gives 32,
     * and anything 96 or more gives 128.
     */
    private static int normalizePrecision(int value) {
        return value < 12 ? 8 : value < 24 ? 16 : value < 48 ? 32
            : value < 96 ? 64 : 128;
    }

    /**
     * Same midpoint snapping over 16 to 256: 100 gives 128, 200 gives 256, negative values give
     * 16.
     */
    private static int normalizeShadowDistance(int value) {
        return value < 24 ? 16 : value < 48 ? 32 : value < 96 ? 64
            : value < 192 ? 128 : 256;
    }

    private static void save() {
        try {
            Files.createDirectories(path().getParent());
            // The JSON is written to a sibling temporary file and then moved over the real one in
            // a single atomic step, so a crash never leaves a half-written file.
            var temporary = path().resolveSibling(path().getFileName() + ".tmp");
            Files.writeString(temporary, new GsonBuilder().setPrettyPrinting()
                .create().toJson(preferences));
            Files.move(temporary, path(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            SanctuaryMod.LOGGER.warn("Cannot save Sanctuary shader preference", e);
        }
    }
}
