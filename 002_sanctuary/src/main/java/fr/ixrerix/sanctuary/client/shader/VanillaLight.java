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
 * Shader preferences are loaded lazily from a JSON file on first use. Every getter and setter
 * calls enabled() first so preferences is never null.
 */
public final class VanillaLight {
	public static final Identifier EFFECT = Identifier.fromNamespaceAndPath("sanctuary", "vanilla_light");
	/**
	 * The shader stays inactive whenever one of these rendering mods is installed.
	 */
	private static final boolean EXTERNAL_ENGINE = FabricLoader.getInstance().isModLoaded("iris")
			|| FabricLoader.getInstance().isModLoaded("oculus")
			|| FabricLoader.getInstance().isModLoaded("canvas");
	private static Preferences preferences;

	private VanillaLight() {}

	private static final class Preferences {
		boolean enabled = true;
		int saturation = 142;
		boolean pixelShadows;
		int shadowPixels = 16;
		int shadowDistance = 32;
	}

	private static Path path() {
		return FabricLoader.getInstance().getConfigDir().resolve("sanctuary-shaders.json");
	}

	public static boolean enabled() {
		if (preferences == null) {
			try {
				if (Files.isRegularFile(path())) {
					preferences = new GsonBuilder().create().fromJson(Files.readString(path()),
							Preferences.class);
				}
			} catch (Exception e) {
				SanctuaryMod.LOGGER.warn("Cannot read Sanctuary shader preference", e);
			}
			if (preferences == null) {
				preferences = new Preferences();
			}
			preferences.saturation = Math.clamp(preferences.saturation, 0, 200);
			preferences.shadowPixels = normalizeShadowValue(preferences.shadowPixels, 8, 16, 32);
			preferences.shadowDistance = normalizeShadowValue(preferences.shadowDistance, 16, 32, 64);
		}
		return preferences.enabled;
	}

	public static boolean externalEngine() {
		return EXTERNAL_ENGINE;
	}

	public static boolean active() {
		return ProgressionClient.active() && !EXTERNAL_ENGINE && enabled();
	}

	public static int saturation() {
		enabled();
		return preferences.saturation;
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

	public static void setSaturation(int saturation) {
		enabled();
		preferences.saturation = Math.clamp(saturation, 0, 200);
		save();
	}

	public static void setPixelShadows(boolean enabled) {
		enabled();
		preferences.pixelShadows = enabled;
		save();
	}

	public static void setShadowPixels(int shadowPixels) {
		enabled();
		preferences.shadowPixels = normalizeShadowValue(shadowPixels, 8, 16, 32);
		save();
	}

	public static void setShadowDistance(int shadowDistance) {
		enabled();
		preferences.shadowDistance = normalizeShadowValue(shadowDistance, 16, 32, 64);
		save();
	}

	public static void setEnabled(boolean enabled) {
		enabled();
		preferences.enabled = enabled;
		save();
	}

	/**
	 * Snaps to the nearest of three values, with ties going up. For example, with 16, 32, 64:
	 * below 24 gives 16, 24..47 gives 32, and 48 or more gives 64.
	 */
	private static int normalizeShadowValue(int value, int low, int middle, int high) {
		if (value < (low + middle) / 2) {
			return low;
		}
		return value < (middle + high) / 2 ? middle : high;
	}

	/**
	 * Writes a temporary file and then atomically replaces the config, so a crash mid-write cannot
	 * leave a truncated file. Failures are only logged, and the in-memory value is kept.
	 */
	private static void save() {
		try {
			Files.createDirectories(path().getParent());
			Path temporary = path().resolveSibling(path().getFileName() + ".tmp");
			Files.writeString(temporary, new GsonBuilder().setPrettyPrinting().create().toJson(preferences));
			Files.move(temporary, path(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			SanctuaryMod.LOGGER.warn("Cannot save Sanctuary shader preference", e);
		}
	}
}
