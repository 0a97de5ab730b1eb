// Stand-in for the game's entity, written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.*;

public class Entity {
    private final Level level;
    private final double width, height;
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;

    public Entity(Level level, double width, double height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public Level level() { return level; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /**
     * Eyes sit at 0.9 of the height for every entity here, so a player's 1.8 gives 1.62 as in the
     * game, whose default for other entities is 0.85.
     */
    public double getEyeY() { return y + height * 0.9; }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public AABB getBoundingBox() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }

    public double distanceToSqr(Vec3 p) { return p.distanceToSqr(new Vec3(x, y, z)); }

    public boolean isAlive() { return !removed; }

    public void discard() { removed = true; }

    public boolean isSpectator() { return false; }

    public boolean blocksBuilding() { return !removed && !isSpectator(); }
}
