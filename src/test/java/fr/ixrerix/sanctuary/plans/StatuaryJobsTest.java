/*
 * Drives the statuary features through Host as a player would: opening the clay workshop and
 * carving a choice, placing the carving with a facing and an anchor, keeping the sculpture through
 * pick, save and reload, and break, preserving data of an unknown schema, and counting the quads
 * drawn. The helpers wrap each use in a Host.tick, because the server applies actions on its tick.
 * cells and exposedFaces turn a shape or a model into cell keys x | y << 4 | z << 8, so placed
 * shapes and face counts can be compared with numbers taken from the model. StatuaryRulesTest
 * reuses WORKSHOP and openWorkshop.
 */
package fr.ixrerix.sanctuary.plans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixrerix.sanctuary.client.ClayWorkshopScreen;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ClientDriver;
import standin.Host;

/** The statuary jobs as a player meets them in the stand-in host. */
class StatuaryJobsTest {
    /**
     * Within reach of the player's usual position; StatuaryRulesTest also uses this position.
     */
    static final BlockPos WORKSHOP = new BlockPos(2, 1, 0);

    @BeforeEach
    void world() {
        Host.start();
        Host.openWorld();
    }

    /** Sets up the workshop block next to the player and uses it. */
    static ClayWorkshopMenu openWorkshop() {
        Host.level().setBlockAndUpdate(WORKSHOP, Statuary.WORKSHOP.defaultBlockState());
        Host.useBlock(WORKSHOP);
        Host.tick();
        // Returns null when the use opened no ClayWorkshopMenu, for example out of reach, so
        // callers can assert on the result.
        return Host.player().containerMenu instanceof ClayWorkshopMenu menu ? menu : null;
    }

    /** Places the item on the face of the block at {@code against}; returns where the statuary lands. */
    static BlockPos place(ItemStack item, BlockPos against, Direction face) {
        // Replaces whatever the main hand held.
        Host.player().setItemInHand(InteractionHand.MAIN_HAND, item);
        Host.useItemOn(against, face);
        Host.tick();
        // The position is computed, not read from the level, so it names the target cell even when
        // the placement is refused.
        return against.relative(face);
    }

    /** The cells of a block-local shape, as x | y << 4 | z << 8. */
    static Set<Integer> cells(VoxelShape shape) {
        Set<Integer> cells = new HashSet<>();
        for (AABB box : shape.toAabbs()) {
            // Bounds are scaled to sixteenths and rounded so that double error cannot drop a cell.
            // For example, a box from 0.375 to 0.5 covers x = 6 and 7. Each axis gets 4 bits,
            // which fits 0..15.
            for (int x = (int) Math.round(box.minX * 16); x < Math.round(box.maxX * 16); x++)
                for (int y = (int) Math.round(box.minY * 16); y < Math.round(box.maxY * 16); y++)
                    for (int z = (int) Math.round(box.minZ * 16); z < Math.round(box.maxZ * 16); z++)
                        cells.add(x | y << 4 | z << 8);
        }
        return cells;
    }

    /** Cell faces whose neighbour is empty, counted from the model alone. */
    static int exposedFaces(VoxelSculpture sculpture) {
        Set<Integer> filled = new HashSet<>();
        for (VoxelSculpture.Cell cell : sculpture.cells()) filled.add(cell.key());
        int faces = 0;
        int[][] steps = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (VoxelSculpture.Cell cell : sculpture.cells()) {
            for (int[] s : steps) {
                int x = cell.x() + s[0], y = cell.y() + s[1], z = cell.z() + s[2];
                // A neighbour outside the model counts as open. Negative coordinates are tested
                // first, because -1 has every bit set and its packed key could match a filled
                // cell. One lone cell gives 6 faces; two touching cells give 10.
                if (x < 0 || y < 0 || z < 0 || !filled.contains(x | y << 4 | z << 8)) faces++;
            }
        }
        return faces;
    }

    @Test
    void workshopScreenListsTheCatalogueAndSelectGivesTheCarving() {
        ClayWorkshopMenu menu = openWorkshop();
        assertNotNull(menu);
        ClayWorkshopScreen screen = assertInstanceOf(ClayWorkshopScreen.class, Host.screen());
        // The client's menu must carry the same container id and view as the server's.
        ClayWorkshopMenu client = assertInstanceOf(ClayWorkshopMenu.class, Minecraft.getInstance().player.containerMenu);
        assertEquals(menu.containerId, client.containerId);
        assertEquals(menu.view, client.view);
        // The labels are joined and searched for substrings, so a label marked with the selection
        // markers still matches.
        String labels = String.join("|", screen.children().stream().map(w -> w.getMessage().getString()).toList());
        for (String text : List.of("Sculptures", "Owl", "Tower", "Materials", "Clay", "Terracotta", "Marble",
                "Palettes", "Plain", "Glazed", "Earth", "Carve")) {
            assertTrue(labels.contains(text), text + " in " + labels);
        }

        ClientDriver.click("Tower");
        ClientDriver.click("Marble");
        ClientDriver.click("Glazed");
        assertTrue(Host.screen().children().stream().anyMatch(w -> w.getMessage().getString().equals("» Tower «")));
        ClientDriver.click("Carve");
        // The click only sends the choice; the hand stays empty until the next tick.
        assertTrue(Host.player().getMainHandItem().isEmpty(), "the server applies the choice on its tick");
        Host.tick();

        ItemStack held = Host.player().getMainHandItem();
        assertTrue(held.is(Statuary.ITEM));
        VoxelSculpture tower = StatuaryEntity.sculpture(held);
        assertEquals("tower", tower.modelId());
        assertEquals(List.of(6, 6, 6), List.of(tower.width(), tower.height(), tower.depth()));
        // The tower's base is palette colour 1 (#FFE8A0) tinting marble (#F0EEE8).
        assertEquals(0xFFF0D891, tower.cells().getFirst().color());
        // Carving the same three ids again must give an equal sculpture, so carving is
        // deterministic.
        assertEquals(WorkshopCatalogue.get().carve("tower", "marble", "glazed"), tower);
    }

    @Test
    void placementFollowsFacingAndAnchorAndRefusesWhereAnEntityStands() {
        VoxelSculpture owl = WorkshopCatalogue.get().carve("owl", "clay", "plain");

        // On the floor, looking east: facing east, centred; the owl (5 wide, 3 deep) turns so its
        // front row (north in the model) faces west, back toward the player.
        Host.teleport(0.5, 1, 0.5, -90);
        BlockPos floor = place(StatuaryEntity.item(owl), new BlockPos(3, 0, 0), Direction.UP);
        BlockState state = Host.level().getBlockState(floor);
        assertTrue(state.is(Statuary.BLOCK));
        assertEquals(Direction.EAST, state.getValue(Statuary.FACING));
        assertEquals(SculptureAnchor.CENTER, state.getValue(Statuary.ANCHOR));
        assertTrue(Host.player().getMainHandItem().isEmpty());
        Set<Integer> expected = new HashSet<>();
        // Centred and facing east, model z maps to X = 6 + z and model x maps to Z = 9 - x. For a
        // 3-deep, 5-wide owl the origins are 6 and 5. Model cell (0,0,0) lands at X 6, Z 9.
        for (VoxelSculpture.Cell c : owl.cells()) expected.add((6 + c.z()) | c.y() << 4 | (5 + 4 - c.x()) << 8);
        assertEquals(expected, cells(state.getShape(Host.level(), floor)));

        // Against the east face of a wall, looking west: the carving leans on the wall (west side).
        BlockPos wall = new BlockPos(5, 1, 3);
        Host.level().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        Host.teleport(8.5, 1, 3.5, 90);
        BlockPos leaning = place(StatuaryEntity.item(owl), wall, Direction.EAST);
        state = Host.level().getBlockState(leaning);
        assertEquals(Direction.WEST, state.getValue(Statuary.FACING));
        assertEquals(SculptureAnchor.WEST, state.getValue(Statuary.ANCHOR));
        expected.clear();
        // Leaning west maps model z to X = 2 - z, so the back row z = 2 touches X = 0. Model x
        // maps to Z = 5 + x, centred.
        for (VoxelSculpture.Cell c : owl.cells()) expected.add((2 - c.z()) | c.y() << 4 | (5 + c.x()) << 8);
        assertEquals(expected, cells(state.getShape(Host.level(), leaning)));

        // A small entity inside the carving's cells refuses the placement; one in the block's empty
        // part (the owl leaves x > 3/16 free when leaning west) does not.
        BlockPos target = new BlockPos(5, 1, -3);
        Host.level().setBlockAndUpdate(target.west(), Blocks.STONE.defaultBlockState());
        Entity inside = new Entity(Host.level(), 0.1, 0.2);
        // At +0.1 the entity sits at 1.6 sixteenths, inside the columns 0..2 the leaning owl
        // fills. At +0.8 it sits at 12.8 sixteenths, which is empty.
        inside.setPos(target.getX() + 0.1, target.getY(), target.getZ() + 0.5);
        Host.level().addFreshEntity(inside);
        place(StatuaryEntity.item(owl), target.west(), Direction.EAST);
        assertTrue(Host.level().getBlockState(target).isAir());
        assertTrue(Host.player().getMainHandItem().is(Statuary.ITEM), "a refused placement keeps the item");
        inside.setPos(target.getX() + 0.8, target.getY(), target.getZ() + 0.5);
        // The stack kept from the refused placement is placed again.
        place(Host.player().getMainHandItem(), target.west(), Direction.EAST);
        assertTrue(Host.level().getBlockState(target).is(Statuary.BLOCK));
    }

    @Test
    void breakingPickingSavingAndTheClientKeepTheSculpture() {
        VoxelSculpture tower = WorkshopCatalogue.get().carve("tower", "terracotta", "earth");
        BlockPos pos = place(StatuaryEntity.item(tower), new BlockPos(0, 0, 3), Direction.UP);
        // After one tick, both the server's and the client's block entity must hold the same
        // sculpture.
        assertEquals(tower, ((StatuaryEntity) Host.level().getBlockEntity(pos)).sculpture());
        assertEquals(tower, ((StatuaryEntity) Host.clientLevel().getBlockEntity(pos)).sculpture());

        // Picking the block must give a stack carrying the sculpture and put it in the main hand.
        assertEquals(tower, StatuaryEntity.sculpture(Host.pickBlock(pos)));
        assertEquals(tower, StatuaryEntity.sculpture(Host.player().getMainHandItem()));

        Host.saveAndReload();
        assertEquals(tower, ((StatuaryEntity) Host.level().getBlockEntity(pos)).sculpture());
        assertEquals(tower, ((StatuaryEntity) Host.clientLevel().getBlockEntity(pos)).sculpture());

        // Breaking must drop one single item that carries the sculpture, and must clear both the
        // block and its block entity on the client.
        List<ItemStack> drops = Host.breakBlock(pos);
        assertEquals(1, drops.size());
        assertEquals(1, drops.getFirst().getCount());
        assertEquals(tower, StatuaryEntity.sculpture(drops.getFirst()));
        assertTrue(Host.clientLevel().getBlockState(pos).isAir());
        assertNull(Host.clientLevel().getBlockEntity(pos));
    }

    @Test
    void anUnknownSchemaIsKeptByteForByte() {
        // Schema 2 is not decodable here, so the placed entity reports no sculpture. Its bytes are
        // captured first, so the test can check that they survive save, break, placing again and a
        // second save unchanged.
        CompoundTag future = new CompoundTag();
        future.putInt("schema", 2);
        future.putString("model", "sanctuary:bust");
        future.putIntArray("voxels", new int[] {7, 0, -1});
        CompoundTag data = new CompoundTag();
        data.put("sculpture", future);
        ItemStack item = new ItemStack(Statuary.ITEM);
        item.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(Statuary.TYPE, data));
        byte[] bytes = NbtIo.toBytes(future);

        BlockPos pos = place(item, new BlockPos(0, 0, 3), Direction.UP);
        StatuaryEntity entity = (StatuaryEntity) Host.level().getBlockEntity(pos);
        assertNull(entity.sculpture());
        Host.saveAndReload();
        List<ItemStack> drops = Host.breakBlock(pos);
        assertEquals(1, drops.size());
        pos = place(drops.getFirst(), new BlockPos(0, 0, 3), Direction.UP);
        Host.saveAndReload();
        CompoundTag saved = Host.level().getBlockEntity(pos).saveWithoutMetadata(Host.level().registryAccess());
        // The serialised bytes must be equal, not just equivalent, so every key and value
        // survives.
        assertArrayEquals(bytes, NbtIo.toBytes(saved.getCompound("sculpture").orElseThrow()));
    }

    @Test
    void theClientDrawsOnlyExposedFacesForTheBlockAndTheItem() {
        VoxelSculpture owl = WorkshopCatalogue.get().carve("owl", "marble", "earth");
        VoxelSculpture tower = WorkshopCatalogue.get().carve("tower", "clay", "plain");
        Host.teleport(0.5, 1, 0.5, -90);
        place(StatuaryEntity.item(owl), new BlockPos(3, 0, 0), Direction.UP);
        Host.renderFrame();
        int owlFaces = exposedFaces(owl);
        // Fewer faces than six per cell shows that faces between touching cells are hidden.
        assertTrue(owlFaces < owl.cells().size() * 6);
        assertEquals(owlFaces, ClientDriver.collector().quads());

        place(StatuaryEntity.item(tower), new BlockPos(0, 0, 4), Direction.UP);
        Host.renderFrame();
        // Each frame counts every visible statuary, so the second frame counts both the owl and
        // the tower.
        assertEquals(owlFaces + exposedFaces(tower), ClientDriver.collector().quads());

        assertEquals(exposedFaces(tower), ClientDriver.renderItem(StatuaryEntity.item(tower)));
        // A statuary item with no data draws no quads.
        assertEquals(0, ClientDriver.renderItem(new ItemStack(Statuary.ITEM)), "no sculpture, nothing drawn");
    }
}
