package fr.ixrerix.sanctuary.client.panorama;

/**
 * Whether a panorama is being captured. The render effects skip such frames, so the captured
 * faces show the level as drawn.
 */
public final class PanoramaCapture {
    /**
     * Starts false. If it is left true, Bloom skips every frame.
     */
    private static boolean rendering;

    private PanoramaCapture() {}

    public static boolean rendering() {
        return rendering;
    }

    /** Set by whoever captures, true for the frames of the capture and false after. */
    public static void setRendering(boolean value) {
        rendering = value;
    }
}
