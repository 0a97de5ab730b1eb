/*
 * Tests how VanillaLight stores shader preferences in sanctuary-shaders.json under the Fabric
 * config directory, how it clamps and snaps their values, and how ShaderOptionsScreen shows and
 * edits them. Each test begins and ends with no file and a null preferences field, so the next
 * getter reads the file again as a new start would. GETTERS ties each options row, through the
 * tail of its caption key, to the VanillaLight getter for that preference, so a row's value can be
 * checked against what was stored. The last test runs a second JVM with an extra mod descriptor on
 * its class path and reads that JVM's printed output.
 */
package fr.ixrerix.sanctuary.client.shader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.ModList;

/** Shader preferences: the JSON file, its rules, the options screen reached from the mod list, an external engine. */
class ShaderPreferencesTest {
    /**
     * Keys are caption keys with the "sanctuary.shaders." prefix removed. They differ from the
     * JSON field names, for example "precision" here and "shadowPixels" in the file. The 17
     * entries must match the screen's 17 rows one for one, because the row count is checked
     * against this map's size.
     */
    private static final Map<String, Supplier<Object>> GETTERS = Map.ofEntries(
            Map.entry("vanilla_light", VanillaLight::enabled), Map.entry("saturation", VanillaLight::saturation),
            Map.entry("precision", VanillaLight::shadowPixels), Map.entry("ssgi", VanillaLight::ssgi),
            Map.entry("ssgi_intensity", VanillaLight::ssgiIntensity), Map.entry("bloom", VanillaLight::bloom),
            Map.entry("bloom_intensity", VanillaLight::bloomIntensity), Map.entry("bloom_radius", VanillaLight::bloomRadius),
            Map.entry("ore_emission", VanillaLight::oreEmission), Map.entry("ore_intensity", VanillaLight::oreIntensity),
            Map.entry("pbr", VanillaLight::pbr), Map.entry("pbr_intensity", VanillaLight::pbrIntensity),
            Map.entry("edge_highlights", VanillaLight::edgeHighlights), Map.entry("edge_intensity", VanillaLight::edgeIntensity),
            Map.entry("edge_distance", VanillaLight::edgeDistance), Map.entry("pixel_shadows", VanillaLight::pixelShadows),
            Map.entry("shadow_distance", VanillaLight::shadowDistance));

    /**
     * Resolved afresh in each test from the Fabric config directory, after Host.start has run.
     */
    private Path file;

    @BeforeEach
    void freshStart() throws Exception {
        Host.start();
        file = FabricLoader.getInstance().getConfigDir().resolve("sanctuary-shaders.json");
        // Deleting the file before the reset means the first read in every test finds no file and
        // uses the defaults.
        Files.deleteIfExists(file);
        restart();
    }

    @AfterEach
    void defaults() throws Exception {
        // The screen is cleared before the file and the field are reset, so no options screen open
        // at the end of one test carries into the next.
        Minecraft.getInstance().setScreen(null);
        Files.deleteIfExists(file);
        restart();
    }

    /** What a new start does: the preferences are read again from the file on first use. */
    private static void restart() throws ReflectiveOperationException {
        // This must match the private static field name exactly. A rename makes getDeclaredField
        // throw NoSuchFieldException. Because the field is static, set takes null as its receiver.
        Field preferences = VanillaLight.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    private static Object getter(OptionInstance<?> row) {
        // Strips the 18-character prefix, so "sanctuary.shaders.bloom_radius" becomes
        // "bloom_radius" and calls VanillaLight::bloomRadius. A caption key with no entry makes
        // GETTERS.get return null, and the call then throws NullPointerException.
        return GETTERS.get(row.getCaption().getKey().substring("sanctuary.shaders.".length())).get();
    }

    @Test
    void preferencesAreSavedToTheFileAndReadBackOnTheNextStart() throws Exception {
        // No restart happens before the file is read, so each setter must write the file at once.
        // Saturation 250 is stored as 200, the upper bound.
        VanillaLight.setSaturation(250);
        VanillaLight.setBloom(false);
        VanillaLight.setShadowDistance(256);
        VanillaLight.setShadowPixels(64);
        VanillaLight.setPbr(false);
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(200, json.get("saturation").getAsInt());
        assertFalse(json.get("bloom").getAsBoolean());
        assertEquals(256, json.get("shadowDistance").getAsInt());
        assertEquals(64, json.get("shadowPixels").getAsInt());
        assertFalse(json.get("pbr").getAsBoolean());
        // A save must leave no .tmp sibling behind.
        assertFalse(Files.exists(file.resolveSibling("sanctuary-shaders.json.tmp")));

        // After the reset, the five changed values come back from the file, and pbrIntensity,
        // which was never set, comes back as its default of 50.
        restart();
        assertEquals(List.of(200, false, 256, 64, false, 50), List.of(VanillaLight.saturation(), VanillaLight.bloom(),
                VanillaLight.shadowDistance(), VanillaLight.shadowPixels(), VanillaLight.pbr(), VanillaLight.pbrIntensity()));
    }

    @Test
    void theModListOpensTheScreenWhoseRowsShowAndEditEveryPreference() throws Exception {
        Host.openWorld();
        // An anonymous Screen stands in as the parent, so that closing the options screen can be
        // checked to return to this exact instance.
        Screen modList = new Screen(Component.literal("Mods")) {};
        Minecraft.getInstance().setScreen(modList);
        VanillaLight.setSaturation(180);
        VanillaLight.setSsgi(true);
        VanillaLight.setPbrIntensity(70);
        // The values set just above must show on the screen that opens, which proves the screen
        // reads the live preferences.
        ModList.openConfig("sanctuary");
        ShaderOptionsScreen screen = assertInstanceOf(ShaderOptionsScreen.class, Host.screen());
        assertEquals("Sanctuary Shaders", screen.getTitle().getString());
        List<OptionInstance<?>> rows = screen.list().rows();
        // The rows come in this fixed order. Saturation 180, GI ON and Material Intensity 70 come
        // from the setters; every other row shows its default.
        assertEquals(List.of("Shader Effects: ON", "Saturation: 180", "Shadow Precision: 16", "Global Illumination: ON",
                "GI Intensity: 35", "Bloom: ON", "Bloom Intensity: 35", "Bloom Radius: 50", "Ore Emission: ON",
                "Ore Intensity: 50", "Block Materials: ON", "Material Intensity: 70", "Edge Highlights: ON",
                "Edge Intensity: 30", "Edge Distance: 32 blocks", "Pixel Shadows: ON", "Shadow Distance: 128 blocks"),
                rows.stream().map(row -> row.getMessage().getString()).toList());
        assertEquals(GETTERS.keySet().size(), rows.size());
        for (OptionInstance<?> row : rows) {
            // A tooltip that still begins with "sanctuary." would be a raw translation key shown
            // in place of text.
            assertFalse(row.getTooltip().getString().startsWith("sanctuary."), row.getCaption().getKey());
        }
        assertEquals("Turns every Sanctuary lighting effect on or off.", rows.get(0).getTooltip().getString());

        // Each press moves a row to its next choice; the setter keeps exactly what the row shows.
        List<AbstractWidget> buttons = screen.children();
        List<Object> shown = new ArrayList<>();
        // Buttons are matched to rows by index, so the screen's children must follow the row
        // order. After five presses a boolean row ends opposite to its start, and the getter must
        // agree with the row after every single press.
        for (int i = 0; i < rows.size(); i++) {
            for (int press = 0; press < 5; press++) {
                buttons.get(i).onPress();
                assertEquals(rows.get(i).get(), getter(rows.get(i)), rows.get(i).getCaption().getKey());
            }
            assertEquals(rows.get(i).getMessage().getString(), buttons.get(i).getMessage().getString());
            shown.add(rows.get(i).get());
        }
        // Reading the values back after a reset proves that every press also reached the file.
        restart();
        assertEquals(shown, rows.stream().map(ShaderPreferencesTest::getter).toList());
        screen.onClose();
        assertSame(modList, Host.screen());
    }

    @Test
    void valuesAreClampedAndSnappedOnLoadAndInTheSetters() throws Exception {
        // Every value is out of range or off its grid. Saturation 999 becomes 200, shadowPixels 20
        // becomes 16, shadowDistance 100 becomes 128, edgeDistance -4 becomes 16, and each
        // intensity or radius ends inside 0..100.
        Files.writeString(file, """
                {"saturation": 999, "shadowPixels": 20, "shadowDistance": 100, "edgeDistance": -4, "ssgiIntensity": 150,
                 "bloomIntensity": -5, "bloomRadius": 101, "oreIntensity": 1000, "edgeIntensity": -1, "pbrIntensity": 300}""");
        restart();
        assertEquals(List.of(200, 16, 128, 16, 100, 0, 100, 100, 0, 100), List.of(VanillaLight.saturation(),
                VanillaLight.shadowPixels(), VanillaLight.shadowDistance(), VanillaLight.edgeDistance(),
                VanillaLight.ssgiIntensity(), VanillaLight.bloomIntensity(), VanillaLight.bloomRadius(),
                VanillaLight.oreIntensity(), VanillaLight.edgeIntensity(), VanillaLight.pbrIntensity()));

        // The setters follow the same rules as loading: saturation -3 becomes 0, shadowPixels 30
        // becomes 32, shadowDistance 200 becomes 256, edgeDistance 47 becomes 32, and each
        // intensity ends at 0 or 100.
        VanillaLight.setSaturation(-3);
        VanillaLight.setShadowPixels(30);
        VanillaLight.setShadowDistance(200);
        VanillaLight.setEdgeDistance(47);
        VanillaLight.setSsgiIntensity(-1);
        VanillaLight.setBloomIntensity(101);
        VanillaLight.setBloomRadius(-20);
        VanillaLight.setOreIntensity(140);
        VanillaLight.setEdgeIntensity(555);
        VanillaLight.setPbrIntensity(-9);
        assertEquals(List.of(0, 32, 256, 32, 0, 100, 0, 100, 100, 0), List.of(VanillaLight.saturation(),
                VanillaLight.shadowPixels(), VanillaLight.shadowDistance(), VanillaLight.edgeDistance(),
                VanillaLight.ssgiIntensity(), VanillaLight.bloomIntensity(), VanillaLight.bloomRadius(),
                VanillaLight.oreIntensity(), VanillaLight.edgeIntensity(), VanillaLight.pbrIntensity()));
        // The oversized value is set first so that the next call really changes the stored value.
        // 11 then snaps down to 8.
        VanillaLight.setShadowPixels(1000);
        VanillaLight.setShadowPixels(11);
        assertEquals(8, VanillaLight.shadowPixels());
    }

    @Test
    void anUnreadableFileGivesTheDefaultsAndAWarning() throws Exception {
        Files.writeString(file, "{\"saturation\": [not json");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Preferences are read only on first use, so the getter must run inside the try while
        // System.err is captured. The finally block restores the stream even when an assertion
        // fails.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            restart();
            assertTrue(VanillaLight.enabled());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("Cannot read Sanctuary shader preference"), log::toString);
        // The defaults apply after a parse failure: saturation 142, precision 16, shadow distance
        // 128, GI off, materials on, material intensity 50.
        assertEquals(List.of(142, 16, 128, false, true, 50), List.of(VanillaLight.saturation(), VanillaLight.shadowPixels(),
                VanillaLight.shadowDistance(), VanillaLight.ssgi(), VanillaLight.pbr(), VanillaLight.pbrIntensity()));
    }

    /** EXTERNAL_ENGINE is read once per start, so a start with a mod "iris" on the class path runs in its own JVM. */
    @Test
    void anExternalShaderEngineRulesTheEffectsOut(@TempDir Path iris) throws Exception {
        // This temporary directory is added to the child's class path, so the child's loader finds
        // a mod declared by this minimal fabric.mod.json.
        Files.writeString(iris.resolve("fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"iris\", \"version\": \"1\"}");
        // Surefire's test class path is used when it is set; otherwise the JVM's own class path is
        // used.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The child is started with the same java binary and with
        // standin.launch.TransformingClassLoader as its system class loader, so that loader
        // handles the classes ExternalEngineMain uses.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.system.class.loader=standin.launch.TransformingClassLoader",
                "-cp", classPath + File.pathSeparator + iris, ExternalEngineMain.class.getName())
                .redirectErrorStream(true).start();
        // Standard error is merged into standard output. The whole stream is read before waitFor,
        // so the child never stalls on a full pipe.
        String output = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(child.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, child.exitValue(), output);
        assertTrue(output.contains("tooltip=Another shader engine is loaded, so Sanctuary's effects stay off."), output);
        // The printed line shows the preference still enabled while the effects are inactive.
        assertTrue(output.contains("progression=true enabled=true active=false"), output);
    }
}
