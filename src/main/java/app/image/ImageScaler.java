package app.image;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

import org.imgscalr.Scalr;

/**
 * Scales images with imgscalr.
 */
public final class ImageScaler {

    /** Antialiasing applied after scaling. */
    public static final BufferedImageOp DEFAULT_HINT = Scalr.OP_ANTIALIAS;

    /**
     * Scales the image, keeping its proportions, so that its larger side is the given size.
     */
    public static BufferedImage scale(BufferedImage image, Scalr.Method quality, int size, BufferedImageOp hint) {
        return Scalr.resize(image, quality, size, hint);
    }
}
