package app.image;

import org.imgscalr.Scalr;

/**
 * Scaling qualities for ImageScaler.
 */
public final class ScaleQuality {

    public static final Scalr.Method ULTRA_QUALITY = Scalr.Method.ULTRA_QUALITY;
}
