package app.image.loader;

/**
 * Ranges within an image's box, as fractions from 0 at the left or top to 1 at the right or
 * bottom.
 */
public final class PadBounds {
    /** State of an image whose pixels are loaded. */
    public static final int LOADED = 1;

    public float minX, maxX, minY, maxY;
}
