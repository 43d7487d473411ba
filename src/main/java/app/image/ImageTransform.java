package app.image;

/**
 * Available transformations: clockwise rotations and horizontal or vertical mirroring.
 */
public enum ImageTransform {

    /**
     * Reordering these constants changes their ordinal() values and values() order.
     */
    CW_90, CW_180, CW_270, FLIP_HORZ, FLIP_VERT
}
