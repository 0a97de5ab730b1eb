// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.blaze3d.platform;

/** ARGB pixels; closing frees them. */
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /**
     * The zero flag is ignored here: pixels always start at 0, whereas the game's flag chooses
     * zeroed memory.
     */
    public NativeImage(int width, int height, boolean zero) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPixel(int x, int y) { return pixels[index(x, y)]; }
    public void setPixel(int x, int y, int argb) { pixels[index(x, y)] = argb; }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException(x + "," + y + " outside " + width + "x" + height);
        return y * width + x;
    }

    @Override
    public void close() { pixels = null; }
}
