/*
 * Checks the rules beneath the statuary features: how VoxelSculpture turns, where SculptureAnchor
 * puts a model's origin and how anchors turn and mirror with block states, which bounds
 * SculptureGeometry gives for each facing and anchor, how voxels pack and decode, and which
 * workshop Select messages the server accepts. Host starts once for the whole class; only the
 * Select test opens a world, and it borrows StatuaryJobsTest's workshop helpers.
 */
package fr.ixrerix.sanctuary.plans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The rules the statuary jobs rest on: turning, anchoring, shape bounds, decoding and the workshop's checks. */
class StatuaryRulesTest {
    /** An L of three cells on a 2 x 1 x 3 box: (0,0,0), (0,0,1), (1,0,2). */
    static final VoxelSculpture L = new VoxelSculpture("l", "L", 2, 1, 3, List.of(
            new VoxelSculpture.Cell(1, 0, 2, 0xFF0000FF),
            new VoxelSculpture.Cell(0, 0, 0, 0xFFFF0000),
            new VoxelSculpture.Cell(0, 0, 1, 0xFF00FF00)));

    @BeforeAll
    static void start() {
        Host.start();
    }

    /**
     * Every voxel gets the same opaque grey, so the box is completely filled.
     */
    static VoxelSculpture filled(int width, int height, int depth) {
        int[] voxels = new int[width * height * depth];
        java.util.Arrays.fill(voxels, 0xFF808080);
        return VoxelSculpture.unpack("box", "Box", width, height, depth, voxels);
    }

    @Test
    void rotationTurnsSouthToWestAndAnchorsTurnWithTheBlock() {
        // Width and depth swap, so 2 x 1 x 3 becomes 3 x 1 x 2. The red cell at (0,0,0) moves to x
        // = 3 - 1 - 0 = 2, z = 0.
        VoxelSculpture turned = L.rotate();
        assertEquals(List.of(3, 1, 2), List.of(turned.width(), turned.height(), turned.depth()));
        // (x, z) -> (depth - 1 - z, x): the south end (z = 2) goes west (x = 0).
        assertEquals(Set.of(List.of(2, 0, 0xFFFF0000), List.of(1, 0, 0xFF00FF00), List.of(0, 1, 0xFF0000FF)),
                Set.copyOf(turned.cells().stream().map(c -> List.of(c.x(), c.z(), c.color())).toList()));
        // Four quarter turns must give back a sculpture equal to the original.
        assertEquals(L, L.rotate().rotate().rotate().rotate());
        assertEquals(Direction.WEST, Rotation.CLOCKWISE_90.rotate(Direction.SOUTH));
        // SculptureGeometry counts WEST as one turn: its placed model is the one-turn model.
        assertEquals(turned, SculptureGeometry.place(L, Direction.WEST, SculptureAnchor.CENTER).sculpture());

        // Centring floors half the free space: width 2 gives (16 - 2) / 2 = 7 and depth 3 gives 6.
        // Anchors on the other axis centre, so EAST.originZ(3) is 6. EAST puts the model at 16 - 2
        // = 14 and SOUTH at 16 - 3 = 13.
        assertEquals(7, SculptureAnchor.CENTER.originX(2));
        assertEquals(0, SculptureAnchor.WEST.originX(2));
        assertEquals(14, SculptureAnchor.EAST.originX(2));
        assertEquals(6, SculptureAnchor.EAST.originZ(3));
        assertEquals(0, SculptureAnchor.NORTH.originZ(3));
        assertEquals(13, SculptureAnchor.SOUTH.originZ(3));
        // Anchors turn the way directions do. CENTER is unchanged by rotation. LEFT_RIGHT swaps
        // north and south, and FRONT_BACK swaps east and west.
        assertEquals(SculptureAnchor.WEST, SculptureAnchor.SOUTH.rotate(Rotation.CLOCKWISE_90));
        assertEquals(SculptureAnchor.CENTER, SculptureAnchor.CENTER.rotate(Rotation.CLOCKWISE_180));
        assertEquals(SculptureAnchor.SOUTH, SculptureAnchor.NORTH.mirror(Mirror.LEFT_RIGHT));
        assertEquals(SculptureAnchor.WEST, SculptureAnchor.EAST.mirror(Mirror.FRONT_BACK));
        assertEquals("west", SculptureAnchor.WEST.getSerializedName());

        // Structure rotation and mirroring of a placed block's state turn facing and anchor together,
        // and the turned state's shape is the first one turned about the block's centre.
        BlockState state = Statuary.BLOCK.defaultBlockState()
                .setValue(Statuary.FACING, Direction.SOUTH).setValue(Statuary.ANCHOR, SculptureAnchor.EAST);
        BlockState rotated = state.rotate(Rotation.CLOCKWISE_90);
        assertEquals(Direction.WEST, rotated.getValue(Statuary.FACING));
        assertEquals(SculptureAnchor.SOUTH, rotated.getValue(Statuary.ANCHOR));
        // Even sizes centre exactly, at 7 and 6. With an odd size the floor would leave the turned
        // box one sixteenth off from the first box turned about the centre.
        VoxelSculpture even = filled(2, 1, 4);
        AABB before = SculptureGeometry.shape(even, Direction.SOUTH, SculptureAnchor.EAST).bounds();
        AABB after = SculptureGeometry.shape(even, Direction.WEST, SculptureAnchor.SOUTH).bounds();
        assertEquals(new AABB(1 - before.maxZ, before.minY, before.minX, 1 - before.minZ, before.maxY, before.maxX), after);
        // FRONT_BACK leaves a south facing as it is but turns the east anchor to west.
        BlockState mirrored = state.mirror(Mirror.FRONT_BACK);
        assertEquals(Direction.SOUTH, mirrored.getValue(Statuary.FACING));
        assertEquals(SculptureAnchor.WEST, mirrored.getValue(Statuary.ANCHOR));
    }

    @Test
    void shapesStayInsideTheBlockForEveryFacingAndAnchor() {
        VoxelSculpture full = filled(16, 16, 16);
        // A full 16-cube fills the whole block, whatever the facing and anchor.
        assertEquals(new AABB(0, 0, 0, 1, 1, 1), SculptureGeometry.shape(full, Direction.EAST, SculptureAnchor.NORTH).bounds());
        VoxelSculpture slab = filled(16, 2, 3);
        for (Direction facing : List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST)) {
            for (SculptureAnchor anchor : SculptureAnchor.values()) {
                AABB box = SculptureGeometry.shape(slab, facing, anchor).bounds();
                assertTrue(box.minX >= 0 && box.minZ >= 0 && box.maxX <= 1 && box.maxZ <= 1, facing + " " + anchor + " " + box);
                assertEquals(2 / 16.0, box.maxY);
                // A north or south facing keeps the 16-wide side along X; an east or west facing
                // turns it along Z.
                boolean alongX = facing.getStepZ() != 0;
                assertEquals(alongX ? 1 : 3 / 16.0, box.maxX - box.minX, 1e-9);
                assertEquals(alongX ? 3 / 16.0 : 1, box.maxZ - box.minZ, 1e-9);
                if (anchor == SculptureAnchor.SOUTH) assertEquals(1, box.maxZ);
                if (anchor == SculptureAnchor.WEST) assertEquals(0, box.minX);
            }
        }
        // The anchor places the cells' bounds, not the model's box.
        VoxelSculpture dot = new VoxelSculpture("dot", "Dot", 16, 16, 16, List.of(new VoxelSculpture.Cell(15, 3, 15, -1)));
        // The single cell lands at X 0 for the west anchor. Centring its one cell gives (16 - 1) /
        // 2 = 7, so Z runs from 7/16 to 8/16, and Y stays at 3.
        assertEquals(new AABB(0, 3 / 16.0, 7 / 16.0, 1 / 16.0, 4 / 16.0, 8 / 16.0), SculptureGeometry.shape(dot, Direction.SOUTH, SculptureAnchor.WEST).bounds());
    }

    @Test
    void packingRoundTripsAndBadDataFailsToDecode() {
        // The fixed seed makes the data repeat on every run. About one voxel in three is 0, and `|
        // 1` makes every other voxel odd, so only the zeros are empty.
        Random random = new Random(3);
        int[] voxels = new int[5 * 7 * 3];
        for (int i = 0; i < voxels.length; i++) voxels[i] = random.nextInt(3) == 0 ? 0 : random.nextInt() | 1;
        VoxelSculpture sculpture = VoxelSculpture.unpack("m", "M", 5, 7, 3, voxels);
        assertArrayEquals(voxels, sculpture.packed());
        assertEquals(sculpture, StatuaryEntity.decode(StatuaryEntity.encode(sculpture)));
        VoxelSculpture.Cell last = sculpture.cells().getLast();
        // The packed index is x + width * (y + height * z), so x changes fastest, then y, then z.
        assertEquals(voxels[last.x() + 5 * (last.y() + 7 * last.z())], last.color());

        // These are refused: a zero size, a size over 16, an array of 7 for a 2 x 2 x 2 box, and a
        // cell at x = 2 in a model 2 wide.
        assertThrows(IllegalArgumentException.class, () -> VoxelSculpture.unpack("m", "M", 0, 1, 1, new int[0]));
        assertThrows(IllegalArgumentException.class, () -> VoxelSculpture.unpack("m", "M", 17, 1, 1, new int[17]));
        assertThrows(IllegalArgumentException.class, () -> VoxelSculpture.unpack("m", "M", 2, 2, 2, new int[7]));
        assertThrows(IllegalArgumentException.class, () -> new VoxelSculpture("m", "M", 2, 1, 1, List.of(new VoxelSculpture.Cell(2, 0, 0, -1))));
        CompoundTag tag = StatuaryEntity.encode(sculpture);
        // Depth 4 would need 140 voxels for the 105 stored.
        tag.putInt("depth", 4);
        assertThrows(IllegalArgumentException.class, () -> StatuaryEntity.decode(tag));
        // Depth is reset so that the unknown schema is the only fault.
        tag.putInt("depth", 3);
        tag.putInt("schema", 2);
        assertThrows(IllegalArgumentException.class, () -> StatuaryEntity.decode(tag));

        // An item with undecodable data carries no sculpture, so it draws and checks nothing.
        CompoundTag data = new CompoundTag();
        // This tag still holds schema 2.
        data.put("sculpture", tag);
        ItemStack item = new ItemStack(Statuary.ITEM);
        item.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(Statuary.TYPE, data));
        assertNull(StatuaryEntity.sculpture(item));
        assertNull(StatuaryEntity.sculpture(new ItemStack(Statuary.ITEM)));
        // An unknown palette id carves nothing.
        assertNull(WorkshopCatalogue.get().carve("owl", "clay", "rainbow"));
    }

    @Test
    void selectNeedsTheMenusIdTokenReachAndAKnownChoice() {
        // Opened here because @BeforeAll only starts Host.
        Host.openWorld();
        ClayWorkshopMenu menu = StatuaryJobsTest.openWorkshop();
        UUID token = menu.view.token();
        int id = menu.containerId;
        // Each message differs from a valid choice in one field: the token, the container id, the
        // sculpture, the material or the palette. All five are sent before a single tick, and the
        // empty hand shows that none was accepted.
        List<ClayWorkshopMenu.Select> refused = List.of(
                new ClayWorkshopMenu.Select(id, UUID.randomUUID(), "owl", "clay", "plain"),
                new ClayWorkshopMenu.Select(id + 1, token, "owl", "clay", "plain"),
                new ClayWorkshopMenu.Select(id, token, "dragon", "clay", "plain"),
                new ClayWorkshopMenu.Select(id, token, "owl", "gold", "plain"),
                new ClayWorkshopMenu.Select(id, token, "owl", "clay", "neon"));
        for (ClayWorkshopMenu.Select select : refused) ClientPlayNetworking.send(select);
        Host.tick();
        assertTrue(Host.player().getMainHandItem().isEmpty());

        // Each opening has a fresh token: the first one's is refused by the second menu.
        Host.useBlock(StatuaryJobsTest.WORKSHOP);
        ClayWorkshopMenu second = assertInstanceOf(ClayWorkshopMenu.class, Host.player().containerMenu);
        assertNotEquals(token, second.view.token());
        ClientPlayNetworking.send(new ClayWorkshopMenu.Select(second.containerId, token, "owl", "clay", "plain"));
        Host.tick();
        assertTrue(Host.player().getMainHandItem().isEmpty());

        // Out of reach: the open menu closes on the server's tick, and a use from there opens nothing.
        Host.teleport(12.5, 1, 0.5, 90);
        // The id and token are correct here, so only distance causes the refusal.
        ClientPlayNetworking.send(new ClayWorkshopMenu.Select(second.containerId, second.view.token(), "owl", "clay", "plain"));
        Host.tick();
        assertTrue(Host.player().getMainHandItem().isEmpty());
        assertTrue(!(Host.player().containerMenu instanceof ClayWorkshopMenu));
        Host.useBlock(StatuaryJobsTest.WORKSHOP);
        Host.tick();
        assertTrue(!(Host.player().containerMenu instanceof ClayWorkshopMenu));
        assertNull(Host.screen());

        // Back in reach, the same choice with the right id and token gives the owl.
        Host.teleport(0.5, 1, 0.5, 0);
        ClayWorkshopMenu third = StatuaryJobsTest.openWorkshop();
        ClientPlayNetworking.send(new ClayWorkshopMenu.Select(third.containerId, third.view.token(), "owl", "clay", "plain"));
        Host.tick();
        assertEquals(WorkshopCatalogue.get().carve("owl", "clay", "plain"), StatuaryEntity.sculpture(Host.player().getMainHandItem()));
    }
}
