/*
 * Wraps one AnsiCodes instance, and creating it resets the shared static color codes.
 */
package app.ui.ansi;

public final class AnsiSettings {
    public AnsiCodes codes;
    private static String escape;

    public AnsiSettings() {
        codes = new AnsiCodes();
    }

    static {
        AnsiSettings.escape = "\u001b";
    }
}
