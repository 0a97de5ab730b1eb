package fr.ixrerix.sanctuary.client;

import fr.ixrerix.sanctuary.plans.ClayWorkshopMenu;
import fr.ixrerix.sanctuary.plans.Statuary;
import fr.ixrerix.sanctuary.plans.WorkshopCatalogue;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The clay workshop: one column each for the sculptures, materials and palettes of the catalogue,
 * the chosen entry of each marked, and a button that asks the server to carve the choice.
 */
public final class ClayWorkshopScreen extends AbstractContainerScreen<ClayWorkshopMenu> {
    /**
     * Each catalogue map must hold at least one entry. On an empty map next() throws and the
     * screen cannot be built. The starting choice is the first key in the map's iteration order.
     */
    private final WorkshopCatalogue catalogue = WorkshopCatalogue.get();
    private String sculpture = catalogue.sculptures().keySet().iterator().next();
    private String material = catalogue.materials().keySet().iterator().next();
    private String palette = catalogue.palettes().keySet().iterator().next();

    public ClayWorkshopScreen(ClayWorkshopMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    public static void register() {
        MenuScreens.register(Statuary.MENU, ClayWorkshopScreen::new);
    }

    @Override
    protected void init() {
        // The three columns, 100 wide and 110 apart, span 320 pixels centred on the screen. A
        // width of 480 gives columns at 80, 190 and 300, ending at 400.
        int left = width / 2 - 160;
        column(left, "sculptures", catalogue.sculptures(), WorkshopCatalogue.Sculpture::name, sculpture, id -> sculpture = id);
        column(left + 110, "materials", catalogue.materials(), WorkshopCatalogue.Material::name, material, id -> material = id);
        column(left + 220, "palettes", catalogue.palettes(), WorkshopCatalogue.Palette::name, palette, id -> palette = id);
        addRenderableWidget(Button.builder(Component.translatable("sanctuary.clay_workshop.carve"), button -> carve())
                .bounds(width / 2 - 50, height - 30, 100, 20).build());
    }

    /** A header, then one button per entry; pressing one chooses it and lays the screen out again. */
    private <T> void column(int x, String header, Map<String, T> entries, Function<T, String> name, String chosen,
                            Consumer<String> choose) {
        Button heading = addRenderableWidget(Button.builder(Component.translatable("sanctuary.clay_workshop." + header), button -> {})
                .bounds(x, 20, 100, 20).build());
        // Inactive, the heading shows as a label and its empty handler never runs.
        heading.active = false;
        // Rows start under the heading at 20 and step 22: a 20-pixel button plus a 2-pixel gap.
        int y = 44;
        for (Map.Entry<String, T> entry : entries.entrySet()) {
            Component label = Component.literal(name.apply(entry.getValue()));
            if (entry.getKey().equals(chosen)) label = Component.translatable("sanctuary.clay_workshop.chosen", label);
            addRenderableWidget(Button.builder(label, button -> {
                choose.accept(entry.getKey());
                // Clearing first and calling init again rebuilds all three columns and the carve
                // button, so the mark moves to the new choice without doubling the widgets.
                clearWidgets();
                init();
            }).bounds(x, y, 100, 20).build());
            y += 22;
        }
    }

    /** Sends the choice with this menu's container id and token; the server gives the carving. */
    private void carve() {
        // The current choice is sent as it stands, so the first entries go out when nothing was
        // pressed.
        ClientPlayNetworking.send(new ClayWorkshopMenu.Select(menu.containerId, menu.view.token(), sculpture, material, palette));
    }
}
