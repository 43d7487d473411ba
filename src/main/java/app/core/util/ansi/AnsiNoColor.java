package app.core.util.ansi;

import app.ui.ansi.AnsiCodes;

/**
 * Replaces every colour code with the empty string, so that log output has no colours.
 */
public final class AnsiNoColor extends AnsiCodes {
    public AnsiNoColor() {
        blue = "";
        yellow = "";
        cyan = "";
        darkGray = "";
        green = "";
        brightBlue = "";
        brightGreen = "";
        brightMagenta = "";
        brightRed = "";
        reset = "";
        magenta = "";
        red = "";
        brightWhite = "";
        brightYellow = "";
    }
}
