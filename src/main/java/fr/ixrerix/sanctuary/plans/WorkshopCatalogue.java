package fr.ixrerix.sanctuary.plans;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the clay workshop offers, read once from {@code data/sanctuary/clay_workshop.json}. Map
 * order is the file's order.
 */
public record WorkshopCatalogue(Map<String, Sculpture> sculptures, Map<String, Material> materials,
                                Map<String, Palette> palettes) {
    /** Horizontal layers from the bottom; rows north to south; characters west to east. */
    public record Sculpture(String name, List<List<String>> layers) {}

    public record Material(String name, String color) {}

    public record Palette(String name, List<String> colors) {}

    public static final String PATH = "/data/sanctuary/clay_workshop.json";
    /**
     * Set only after a successful read; if reading throws it stays null, and the next call tries
     * again.
     */
    private static WorkshopCatalogue loaded;

    public static WorkshopCatalogue get() {
        if (loaded == null) {
            try (InputStream in = WorkshopCatalogue.class.getResourceAsStream(PATH)) {
                // getResourceAsStream returns null for a missing resource; this sends that case
                // out as the same UncheckedIOException.
                if (in == null) throw new IOException("missing " + PATH);
                loaded = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), WorkshopCatalogue.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return loaded;
    }

    /**
     * The sculpture carved in the material: '.' is empty, a digit picks that palette colour, which
     * tints the material's colour. Null when any of the three is not in the catalogue.
     */
    public VoxelSculpture carve(String sculpture, String material, String palette) {
        Sculpture model = sculptures.get(sculpture);
        Material base = materials.get(material);
        Palette tints = palettes.get(palette);
        if (model == null || base == null || tints == null) return null;
        int baseColor = color(base.color());
        List<VoxelSculpture.Cell> cells = new ArrayList<>();
        List<List<String>> layers = model.layers();
        for (int y = 0; y < layers.size(); y++) {
            for (int z = 0; z < layers.get(y).size(); z++) {
                String row = layers.get(y).get(z);
                for (int x = 0; x < row.length(); x++) {
                    char c = row.charAt(x);
                    if (c == '.') continue;
                    // A digit picks a palette entry and wraps around: with 3 colours, '4' picks
                    // index 1.
                    int tint = color(tints.colors().get((c - '0') % tints.colors().size()));
                    cells.add(new VoxelSculpture.Cell(x, y, z, multiply(baseColor, tint)));
                }
            }
        }
        // The box takes its width from the first row of the first layer, its height from the layer
        // count, and its depth from the first layer's row count. The constructor rejects any cell
        // outside it.
        return new VoxelSculpture(sculpture, model.name(), layers.getFirst().getFirst().length(),
                layers.size(), layers.getFirst().size(), cells);
    }

    private static int color(String hex) {
        // The first character is skipped, as in "#336699". Alpha is forced opaque, so the result
        // is never 0, as Cell requires.
        return 0xFF000000 | Integer.parseInt(hex.substring(1), 16);
    }

    private static int multiply(int a, int b) {
        int color = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            // Each channel is a product scaled back to 0..255: 128 * 255 / 255 = 128 and 200 * 100
            // / 255 = 78. Alpha stays 0xFF.
            color |= ((a >> shift & 0xFF) * (b >> shift & 0xFF) / 255) << shift;
        }
        return color;
    }
}
