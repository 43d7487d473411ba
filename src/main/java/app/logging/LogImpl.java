/*
 * Implements the leveled logger: each call builds a labeled, ANSI-colored line and sends it to up
 * to three sinks (stderr, the continuous log file and the session log file), each with its own
 * enable flag and threshold. A message reaches a sink when its level number is at or below that
 * sink's threshold, lower numbers being more severe. Each call also records the caller's file and
 * line in a bounded per-instance history.
 */
package app.logging;

import util.TimestampFormatter;
import app.ui.ansi.AnsiCodes;
import app.core.util.ansi.AnsiNoColor;

import java.io.Serializable;
import java.util.LinkedList;

public final class LogImpl extends Logger implements Serializable {
    /**
     * If {@code lineLength} is bigger than zero, the messages printed to stderr longer than
     * that will be truncated. */
    private final static int lineLength = Integer.parseInt(System.getProperty("D_LINE_LENGTH", "0"));
    /**
     * Each sink is on unless its property equals no, ignoring case, so an absent property leaves
     * it on.
     */
    private final static boolean debugEnabled = !("no".equalsIgnoreCase(System.getProperty("DEBUG")));
    private final static boolean continuousEnabled = !("no".equalsIgnoreCase(System.getProperty("LOG_CONTINUOUS")));
    private final static boolean sessionEnabled = !("no".equalsIgnoreCase(System.getProperty("LOG_SESSION")));
    /**
     * Shared by all instances; configure overwrites all three, so the most recently built logger
     * sets the thresholds for every logger.
     */
    private static int debugLevel = 4; // Log up to level CONFIG
    private static int continuousLevel = 2; // Log up to level WARNING
    private static int sessionLevel = 7; // Log up to level FINEST

    /**
     * The name of the logger.
     */
    private Object name = "";

    /**
     * The transaction of the logger.
     */
    private Object transaction = "";


    private Object subsystem = "";
    private boolean closed;

    /**
     * Once the history reaches this size, each new entry evicts the oldest.
     */
    private static int maxHistorySize = 250;
    private LinkedList history = new LinkedList<>();


    /**
     * Create a new logger with the given name.
     * @param objectName the name of the object
     */
    public LogImpl(Object objectName) {
        int dbgLevel = 4;
        int contLevel = 2;
        int sessLevel = 7;

        String dll = System.getProperty("D_LOG_LEVEL");
        String cll = System.getProperty("C_LOG_LEVEL");
        String sll = System.getProperty("S_LOG_LEVEL");

        // Matches each property against the eight level names, ignoring case, so C_LOG_LEVEL=info
        // gives continuous level 3. The change is logged only when it differs from the current
        // shared value, and that call runs before configure, with this instance's initial empty
        // name.
        for (int i = 0; i < 8; i++) {
            if (levelNames[i].equalsIgnoreCase(dll)) {
                if (debugLevel != i) {
                    logConfig("DEBUG log level changed to " + levelNames[i]);
                }
                dbgLevel = i;
            }
            if (levelNames[i].equalsIgnoreCase(cll)) {
                if (continuousLevel != i) {
                    logConfig("CONTINUOUS log level changed to " + levelNames[i]);
                }
                contLevel = i;
            }
            if (levelNames[i].equalsIgnoreCase(sll)) {
                if (sessionLevel != i) {
                    logConfig("SESSION log level changed to " + levelNames[i]);
                }
                sessLevel = i;
            }
        }
        configure(objectName, dbgLevel, contLevel, sessLevel);
    }


    /**
     * Takes thresholds as given, bypassing the level properties; a threshold of 0 still admits
     * logDebug messages, whose level is -1.
     */
    public LogImpl(Object objectName, int dbgLevel, int contLevel, int sessLevel) {
        configure(objectName, dbgLevel, contLevel, sessLevel);
    }


    private void configure(Object objectName, int dbgLevel, int contLevel, int sessLevel) {
        // When that property is true, the shared consoleSink gets a no-color code set.
        if ("true".equalsIgnoreCase(System.getProperty("com.turkia.logging.Log.disableColor"))) {
            consoleSink.codes = new AnsiNoColor();
        }

        // A null name, or one whose toString returns null, becomes the empty string so later
        // toString calls in formatLine succeed.
        if (objectName == null || objectName.toString() == null) {
            objectName = "";
        }
        name = objectName;
        // Sets the transaction to no_tx and the subsystem to empty; both methods ignore their
        // argument.
        clearTransaction(null);
        clearContext(null);

        debugLevel = dbgLevel;
        continuousLevel = contLevel;
        sessionLevel = sessLevel;
    }


    @Override
    public final void clearTransaction(Object transId) {
        transaction = "no_tx";
    }


    @Override
    public final void setEnabled(boolean enabled) {
    }


    @Override
    public final void clearContext(Object context) {
        subsystem = "";
    }


    @Override
    protected final boolean logMessage(String label, String message, int levelToCompare, boolean stackTrace) {
        boolean writeSuccess = true;
        // FORMAT
        //
        //  * [subsystem.]transaction.name.timestamp  some text terminated by newline.
        //
        // The `* ' marks the beginning of a new log entry.

        String logData = null;

        // With stackTrace set, the caller's bracketed file and line go between the label and the
        // text.
        if (stackTrace) {
            logData = formatLine(label + formatLocation(captureLocation(null, null)) + message);
        }
        else {
            logData = formatLine(label + message);
        }

        String editedMessage;
        if (stackTrace) {
            editedMessage = label + formatLocation(captureLocation(null, null)) + message;
        }
        else {
            editedMessage = label + message;
        }

        // A logDebug call, level -1, passes any threshold of zero or more; logInfo, level 3,
        // passes the default stderr threshold 4 and session threshold 7 but not the continuous
        // threshold 2.
        if (debugEnabled && levelToCompare <= debugLevel) {
            String formedMessage = editedMessage; // Contains ansi-codes
            // Keeps at most lineLength visible characters, with escape codes added to the count.
            int printedLength = printableLength(editedMessage);
            formedMessage = formedMessage.substring(0, printedLength);

            if (formedMessage == null) {
                formedMessage = "null";
            }
            // print the chosen parts
            System.err.println(TimestampFormatter.now() + "  " + formedMessage);
        }
        // The file text uses the platform default charset; a failed write to either file makes the
        // result false, while stderr output never does.
        if (continuousEnabled && levelToCompare <= continuousLevel && !writeToLog(logData.getBytes())) {
            writeSuccess = false;
        }

        if (sessionEnabled && levelToCompare <= sessionLevel && !writeToSession(logData.getBytes())) {
            writeSuccess = false;
        }

        // LinkedList is not thread-safe, so access is synchronized on it; polling before offering
        // keeps the size at or below maxHistorySize. The stored CallSite holds only file and line,
        // not the message or label.
        synchronized (this.history) {
            if (this.history.size() >= maxHistorySize) {
                this.history.poll();
            }
            this.history.offer(captureLocation(message, label));
        }

        return writeSuccess;
    }


    @Override
    public final boolean logException(Object o) {
        // An argument that is not an Exception throws ClassCastException here.
        Exception ex = (Exception)o;

        // Walks the listeners without notifying them.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i);
        }

        String context_id = name.toString();

        return logExceptionDetails(context_id, ex);
    }


    @Override
    public final boolean logFixme(String label) {
        return logMessage(AnsiCodes.brightYellow + "WARNING" + AnsiCodes.reset + "-- " + AnsiCodes.red + "fixme " + AnsiCodes.reset, label, 2, true);
    }


    /**
     * Logs, each at level 2, the exception class with its trimmed message, the context id, then
     * one line per stack frame. Only the frame lines decide the result, so an empty stack trace
     * returns false.
     */
    private boolean logExceptionDetails(String context_id, Exception ex) {
        boolean r = false;
        StackTraceElement[] arr = ex.getStackTrace();

        logMessage(AnsiCodes.red + "EXCEPT" + AnsiCodes.reset + " -- "
                , formatLocation(captureLocation(null, null))
                + AnsiCodes.brightRed + ex.getClass().getName() + AnsiCodes.reset
                + " " + AnsiCodes.brightYellow + "(" + AnsiCodes.reset + (ex.getMessage() != null ? ex.getMessage().trim() : "null") + AnsiCodes.brightYellow + ")" + AnsiCodes.reset
                , 2
                , false);

        logMessage(AnsiCodes.red + "EXCEPT" + AnsiCodes.reset + " -- "
                , formatLocation(captureLocation(null, null))
                + AnsiCodes.brightBlue + context_id + AnsiCodes.reset
                , 2
                , false);


        for (int i = 0; i < arr.length; i++) {
            if (logMessage(AnsiCodes.red + "EXCEPT" + AnsiCodes.reset + " -- "
                    , arr[i].toString()
                    , 2
                    , false)) {
                r = true;
            }
        }

        return r;
    }


    @Override
    public final boolean logSevere(String label) {
        return logMessage(AnsiCodes.brightRed + "SEVERE ** " + AnsiCodes.reset, label, 1, true);
    }


    @Override
    public final boolean logWarning(String label) {
        return logMessage(AnsiCodes.brightYellow + "WARNING" + AnsiCodes.reset + "-- ", label, 2, true);
    }


    @Override
    public final boolean logInfo(String label) {
        return logMessage(AnsiCodes.green + "INFO" + AnsiCodes.reset + "   -- ", label, 3, true);
    }


    @Override
    public final boolean logConfig(String label) {
        return logMessage(AnsiCodes.cyan + "CONFIG" + AnsiCodes.reset + " -- ", label, 4, true);
    }


    @Override
    public final boolean logFine(String label) {
        return logMessage(AnsiCodes.brightWhite + "FINE" + AnsiCodes.reset + "   -- ", label, 5, true);
    }


    @Override
    public final boolean logFiner(String label) {
        return logMessage(AnsiCodes.yellow + "FINER" + AnsiCodes.reset + "  -- ", label, 6, true);
    }


    @Override
    public final boolean logFinest(String label) {
        return logMessage(AnsiCodes.darkGray + "FINEST" + AnsiCodes.reset + " -- ", label, 7, true);
    }


    @Override
    public final boolean logDebug(Object o) {
        if (!debugEnabled) {
            return false;
        }
        String label = o != null ? o.toString() : "null";
        // When DEBUG is no, nothing is logged and false is returned, even if a file sink would
        // accept the message.
        return logMessage(AnsiCodes.brightWhite + "DEBUG" + AnsiCodes.reset + "  -- ", label, -1, true);
    }


    @Override
    public final boolean logStackTrace() {
        return logCallStack("");
    }

    @Override
    public final boolean logStackTraceWith(String label) {
        return logCallStack(label);
    }


    /**
     * Frame 0 is this method and frame 1 the public method that called it, so output starts at
     * their caller. Each frame is logged at level 3 with the label prefixed; true means at least
     * one line succeeded.
     */
    private boolean logCallStack(String label) {
        boolean r = false;
        Exception ex = new Exception();
        StackTraceElement[] arr = ex.getStackTrace();

        for (int i = 2; i < arr.length; i++) {
            if (logMessage(AnsiCodes.magenta + "STACK" + AnsiCodes.reset + "  -- "
                    , label + arr[i].toString()
                    , 3
                    , false)) {
                r = true;
            }
        }
        return r;
    }


    /**
     * Returns the number of characters to print so that at most {@code lineLength}
     * visible characters remain, counting the escape sequences on top.
     */
    private static int printableLength(String str) {
        // Removes each sequence from ESC to the next m and adds its length to sequenceLength; an
        // ESC with no later m ends the scan. With lineLength 3, ESC[31mABCDE has a 5-character
        // sequence and 5 visible characters, so the result is 3 + 5 = 8 and the caller keeps
        // ESC[31mABC. With lineLength 0 or less the result is the full string length.
        int sequenceLength = 0;
        int startpos;
        int endpos;
        StringBuffer sb = new StringBuffer(str);
        while ((startpos = sb.indexOf("\u001b")) >= 0
                && (startpos <= lineLength || lineLength > 0)) {

            endpos = sb.indexOf("m", startpos + 1);
            if (endpos < 0) {
                break;
            }
            sb.delete(startpos, endpos + 1);
            sequenceLength += endpos - startpos + 1;
        }

        if (sb.length() > lineLength && lineLength > 0) {
            sequenceLength = lineLength + sequenceLength;
        } else {
            sequenceLength = sb.length() + sequenceLength;
        }

        return sequenceLength;
    }


    /**
     * Builds the file entry: the star marker, the subsystem and a dot only when the subsystem is
     * non-empty, then transaction, name and current timestamp joined by dots, two spaces, the text
     * and a newline. For a logger named db it starts with no_tx.db.
     */
    private String formatLine(String label) {
        StringBuffer sb = new StringBuffer(AnsiCodes.brightRed + "* " + AnsiCodes.reset);
        if (subsystem.toString().length() > 0) {
            sb.append(subsystem.toString());
            sb.append(".");
        }
        sb.append(transaction.toString());
        sb.append(".");
        sb.append(name.toString());
        sb.append(".");
        sb.append(TimestampFormatter.now());
        sb.append("  ");
        sb.append(label);
        sb.append("\n");
        return sb.toString();
    }


    /**
     * Produces a colored prefix such as [Main.java:42] plus a space from the captured file name
     * and line.
     */
    private static String formatLocation(CallSite cs) {
        StringBuffer sb = new StringBuffer();
        sb.append(AnsiCodes.blue);
        sb.append("[");
        sb.append(AnsiCodes.magenta);
        sb.append(cs.fileName);
        sb.append(AnsiCodes.blue);
        sb.append(":");
        sb.append(AnsiCodes.brightMagenta);
        sb.append(cs.lineNumber);
        sb.append(AnsiCodes.blue);
        sb.append("] ");
        sb.append(AnsiCodes.reset);
        return sb.toString();
    }


    private CallSite captureLocation(String message, String label) {
        int i;
        Exception ex = new Exception();
        StackTraceElement[] arr = ex.getStackTrace();

        // Stops at the first frame whose class is neither LogImpl nor matches ^build.Log$, and
        // takes that frame as the caller.
        for (i = 0; i < arr.length; i++) {
            // Skip the logger's own frames.
            if (arr[i].getClassName().equals(LogImpl.class.getName())
                    || arr[i].getClassName().matches("^build.Log$")) {
                continue;
            }

            break;
        }
        CallSite cs = new CallSite(this);
        new TimestampFormatter();
        cs.fileName = arr[i].getFileName();
        cs.lineNumber = arr[i].getLineNumber();
        return cs;
    }

}
