package game.birdhunt;

/**
 * Represents the screen size
 *
 */
public final class ScreenSize {
    /**
     * Logical drawing area; on taller canvases the part below screenHeight is painted black.
     */
    static int screenWidth = 320;
    static int screenHeight = 240;
}
