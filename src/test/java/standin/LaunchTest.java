/*
 * Drives Host through start, openWorld, tick and renderFrame under the transforming class loader,
 * then checks two results. First, Launch must have recorded exactly the main entry point and then
 * the client entry point, in that order. Second, the mixins Launch reports as applied must equal
 * the ones listed under "client" in sanctuary.mixins.json. Both mixin sets are TreeSets, so that
 * comparison ignores order and duplicates.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import standin.launch.Launch;
import standin.launch.TransformingClassLoader;

class LaunchTest {
    @Test
    void appliesEveryConfiguredMixinAndCallsMainThenClient() throws Exception {
        assertInstanceOf(TransformingClassLoader.class, getClass().getClassLoader());
        Host.start();
        Host.openWorld();
        Host.tick();
        Host.renderFrame();

        assertEquals(List.of("main fr.ixrerix.sanctuary.SanctuaryMod",
                "client fr.ixrerix.sanctuary.client.SanctuaryKnowledgeClient"), Launch.called());

        JsonObject config;
        try (var in = getClass().getClassLoader().getResourceAsStream("sanctuary.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Set<String> configured = new TreeSet<>();
        for (JsonElement mixin : config.getAsJsonArray("client")) configured.add("sanctuary.mixins.json:" + mixin.getAsString());
        Set<String> applied = new TreeSet<>();
        // Each applied entry is taken to look like "config:mixin -> target", so keeping the text
        // before " -> " makes it comparable with the prefixed names built above; an entry without
        // " -> " gives indexOf -1, and substring then throws.
        for (String mixin : Launch.appliedMixins()) applied.add(mixin.substring(0, mixin.indexOf(" -> ")));
        assertEquals(configured, applied);
    }
}
