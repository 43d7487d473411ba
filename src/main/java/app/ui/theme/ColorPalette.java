/*
 * Defines eight fixed colors as private statics. Only vermilion can be reached from outside,
 * through getAccentColor.
 */
package app.ui.theme;

import java.awt.Color;

public final class ColorPalette {
    /**
     * Arguments are red, green and blue in the range 0 to 255; a value outside that range makes
     * Color throw IllegalArgumentException.
     */
    private static Color gold = new Color(255, 217, 16);
    private static Color vermilion = new Color(254, 90, 29);
    private static Color emerald = new Color(0, 128, 78);
    private static Color cobalt = new Color(10, 71, 157);
    private static Color crimson = new Color(247, 0, 72);
    private static Color indigo = new Color(65, 14, 130);
    private static Color brick = new Color(178, 24, 17);
    private static Color teal = new Color(19, 72, 52);

    // Returns the same color whatever number is passed.
    public static Color getAccentColor(int accentNumber) {
        return vermilion;
    }

}
