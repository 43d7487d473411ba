/*
 * Keeps terminal color escape sequences as public static, mutable strings that every user of the
 * class shares. Each construction writes the fourteen preset colors back to their starting values,
 * so any that were changed are restored. The four fields without initializers are never set in
 * this class and read null until something assigns them.
 */
package app.ui.ansi;

public class AnsiCodes {
    /**
     * Has no initializer and is not written by the constructor, so it stays null unless assigned.
     */
    public static String customCode;
    public static String blue = "\u001b[0;34m";
    public static String yellow = "\u001b[0;33m";
    public static String cyan = "\u001b[0;36m";
    public static String darkGray = "\u001b[1;30m";
    public static String green = "\u001b[0;32m";
    public static String brightBlue = "\u001b[1;34m";
    public static String extraCode;
    public static String userCode;
    public static String brightGreen = "\u001b[1;32m";
    public static String brightMagenta = "\u001b[1;35m";
    public static String brightRed = "\u001b[1;31m";
    /**
     * Clears every color and bold attribute; print it after a colored run so later output stays
     * plain.
     */
    public static String reset = "\u001b[0m";
    public static String magenta = "\u001b[0;35m";
    public static String red = "\u001b[0;31m";
    public static String brightWhite = "\u001b[1;37m";
    public static String brightYellow = "\u001b[1;33m";
    public static String spareCode;

    /**
     * Only touches static fields, so creating any instance resets the colors seen by all callers.
     */
    public AnsiCodes() {
        blue = "\u001b[0;34m";
        yellow = "\u001b[0;33m";
        cyan = "\u001b[0;36m";
        darkGray = "\u001b[1;30m";
        green = "\u001b[0;32m";
        brightBlue = "\u001b[1;34m";
        brightGreen = "\u001b[1;32m";
        brightMagenta = "\u001b[1;35m";
        brightRed = "\u001b[1;31m";
        reset = "\u001b[0m";
        magenta = "\u001b[0;35m";
        red = "\u001b[0;31m";
        brightWhite = "\u001b[1;37m";
        brightYellow = "\u001b[1;33m";
    }
}
