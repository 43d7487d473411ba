package app.ui.theme;

import java.awt.Color;

import javax.swing.UIManager;

public final class Launcher {

    /**
     * Makes the palette's accent colour the caret and selection colour of text and password
     * fields. Values put into UIManager outlive a later change of the look and feel.
     */
    public static void setup(int accentNumber) {
        Color accent = ColorPalette.getAccentColor(accentNumber);
        UIManager.put("TextField.caretForeground", accent);
        UIManager.put("TextField.selectionBackground", accent);
        UIManager.put("PasswordField.caretForeground", accent);
        UIManager.put("PasswordField.selectionBackground", accent);
    }
}
