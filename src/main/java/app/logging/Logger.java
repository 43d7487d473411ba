package app.logging;

import app.errors.WrappedRuntimeException;
import util.TimestampFormatter;
import app.ui.ansi.AnsiSettings;
import app.ui.ansi.AnsiCodes;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/** {@code Logger} is the abstract base class for all loggers in the system. */
public abstract class Logger {
    // Turn off logging to log files.
    private static boolean screenOnly =
            Boolean.getBoolean("com.turkia.logging.Log.ScreenOnly");
    /**
     * Shared by every logger; LogImpl.configure replaces its codes when color is disabled, which
     * affects all later output.
     */
    public static AnsiSettings consoleSink = new AnsiSettings();

    /**
     * Level numbers equal the indices of levelNames, and larger means more detailed. A message
     * goes to a target only when its number is at most that target's threshold.
     */
    private static int levelNone        = 0;
    private static int levelSevere      = 1;
    private static int levelWarning     = 2;
    private static int levelInfo        = 3;
    private static int levelConfig      = 4;
    private static int levelFine        = 5;
    private static int levelFiner       = 6;
    private static int levelFinest      = 7;

    /** The names of the log levels. */
    protected final static String[] levelNames = {
        "NONE",
        "SEVERE",
        "WARNING",
        "INFO",
        "CONFIG",
        "FINE",
        "FINER",
        "FINEST"
    };

    /** The file the ordinary log messages are written into. */
    private static RandomAccessFile logFile = null;

    /** The file the session log messages are written into. */
    private static RandomAccessFile sessionFile = null;

    /** The listeners wanting to know when there's a new log message. */
    protected static ArrayList listeners = new ArrayList<>();


    /** Open the log files. */
    private static void openLogFiles(String name) {
        // Earlier handles are closed before reopening, so repeated calls do not keep old files
        // open. Close failures are ignored because both fields are replaced below.
        if (logFile != null) {
            try {
                logFile.close();
            }
            catch (IOException ex) {
                // ignore
            }
        }

        if (sessionFile != null) {
            try {
                sessionFile.close();
            }
            catch (IOException ex) {
                // ignore
            }
        }

        // The suffix check ignores case: "app" becomes "app.log", "x.LOG" stays as it is, and any
        // name shorter than four characters gets the suffix.
        if (name != null && (name.length() < 4 || !".log".equalsIgnoreCase(name.substring(name.length() - 4)))) {
            // add .log to end of name
            name += ".log";
        }

        File f = new File(name);
        // The session file is the log name plus ".session", e.g. "app.log.session".
        File s = new File(name + ".session");

        // An open failure is logged through a fresh "init" logger, then rethrown unchecked so
        // callers need no throws clause.
        try {
            logFile = new RandomAccessFile(f, "rw");
            sessionFile = new RandomAccessFile(s, "rw");
        }
        catch (IOException ex) {
            getNamedLogger("init").logException(ex);
            throw new WrappedRuntimeException(ex);
        }

        // The session log is emptied on every open. The continuous log keeps earlier content, and
        // new writes go after its end.
        try {
            // cancel session content
            sessionFile.setLength(0);

            // prevent from clearing but append instead
            if (f.exists()) {
                logFile.seek(logFile.length());
            }
        }
        catch (IOException ex) {
            getNamedLogger("init").logException(ex);
            throw new WrappedRuntimeException(ex);
        }

        Logger log = getNamedLogger("init");
        // The banner uses the INFO level number without a call location, so it reaches only
        // targets whose threshold is INFO or above.
        log.logMessage("\n", AnsiCodes.green + "--- Logs opened ---" + AnsiCodes.reset, levelInfo, false);
        log.logMessage("", AnsiCodes.green + "--- continuous: " + AnsiCodes.brightYellow + f.getName() + AnsiCodes.reset, levelInfo, false);
        log.logMessage("", AnsiCodes.green + "--- session   : " + AnsiCodes.brightYellow + s.getName() + AnsiCodes.reset, levelInfo, false);
    }


    /** 
     *Print the message to STDERR with the current system date and time prepended.
     *Return true always.
     */
    protected static boolean printToStderr(Object out) {
        // A null argument is printed as the text "null" rather than failing.
        if (out == null) {
            out = "null";
        }

        System.err.println(TimestampFormatter.now() + "  " + out);
        return true;
    }


    /** 
     * Write the provided byte array to file, return false on failure.
     */
    protected static boolean writeToLog(byte[] data) {
        // Files are opened lazily. A null logFile raises NullPointerException, which triggers
        // opening from the filename property ("default" when unset, so "default.log"), followed by
        // one retry. An IOException returns false without a retry.
        try {
            logFile.write(data);
        }
        catch (IOException ex) {
            return false;
        }
        catch (NullPointerException ex) {
            // open the file descriptor and write again
            if (!screenOnly) {
                // With screenOnly set, nothing is opened, so the retry fails and the method
                // returns false.
                openLogFiles(System.getProperty("com.turkia.logging.Log.filename", "default"));
            }

            try {
                logFile.write(data);
            }
            catch (Exception ex2) {
                return false;
            }
        }

        return true;
    }


    /**
     * Write the provided byte array to the session log, return false on failure.
     */
    protected static boolean writeToSession(byte[] data) {
        // Same lazy-open scheme as writeToLog; opening from either method opens both files.
        try {
            sessionFile.write(data);
        }
        catch (IOException ex) {
            return false;
        }
        catch (NullPointerException ex) {
            // open the file descriptor and write again
            if (!screenOnly) {
                openLogFiles(System.getProperty("com.turkia.logging.Log.filename", "default"));
            }

            try {
                sessionFile.write(data);
            }
            catch (Exception ex2) {
                return false;
            }
        }

        return true;
    }


    /**
     * Log the message to the continuous and session logs and to stderr.
     */
    protected abstract boolean logMessage(String label, String message, int levelToCompare, boolean timestamped);


    /**
     * Return an unnamed logger.
     */
    public static Logger getLogger() {
        // A new instance is built on each call, and no loggers are cached.
        return new LogImpl(null);
    }


    /**
     * Return a logger with the given name.
     */
    private static Logger getNamedLogger(String name) {
        return new LogImpl(name);
    }


    /**
     * Return a new named logger with the given (default) debug level and continuous
     * and session logs switched off.
     */
    private static Logger getLogger(String name, int debugLevel) {
        // Threshold 0 is NONE: only messages at level 0 or below, such as logDebug's -1, still
        // reach those targets.
        return new LogImpl(name, debugLevel, 0, 0);
    }


    /**
     * Return a new named logger with the given (default) debug and continuous log
     * levels and session log switched off.
     */
    private static Logger getLogger(String name, int debugLevel, int continuousLevel) {
        return new LogImpl(name, debugLevel, continuousLevel, 0);
    }


    /**
     * Return a new named logger with the given (default) debug, continuous and session
     * levels.
     */
    private static Logger getLogger(String name, int debugLevel, int continuousLevel,
                                   int sessionLevel) {
        return new LogImpl(name, debugLevel, continuousLevel, sessionLevel);
    }


    /**
     * Add new listener for log messages.
     */
    private static void addListener(LogListener listener) {
        // Listeners are held in one plain ArrayList shared by all loggers.
        listeners.add(listener);
    }


    /**
     * Remove listener from the list of log listeners.
     */
    private static void removeListener(LogListener listener) {
        // Removal uses equals and drops only the first matching entry.
        listeners.remove(listener);
    }


    /**
     * Reset the transaction id of this logger.
     */
    public abstract void clearTransaction(Object object);


    /**
     * Enable or disable the logger.
     */
    public abstract void setEnabled(boolean enabled);


    /**
     * Reset the context ID of this logger.
     */
    public abstract void clearContext(Object context);


    /** 
     * Adds a message to the log and indicates that a severe failure has occurred.
     */
    public abstract boolean logSevere(String message);


    /** 
     * Adds a message to the log and indicates that the subsystem is in an unexpected
     * state environment or has some error.
     */
    public abstract boolean logWarning(String message);


    /**
     * Logs a normal operation message.
     */
    public abstract boolean logInfo(String message);


    /**
     * Logs a configuration infrmation that might help debug configuration related
     * problems.
     */
    public abstract boolean logConfig(String message);


    /** 
     * Logs quite detailed info for debugging purposes.
     */
    public abstract boolean logFine(String message);


    /**
     * Logs very detailed info.
     */
    public abstract boolean logFiner(String message);


    /** 
     * Logs info normally not needed in normal work.
     */
    public abstract boolean logFinest(String message);


    /**
     * Invokes the object's toString() method and logs its return value.
     */
    public abstract boolean logDebug(Object msg);


    /**
     * Logs the stack trace at the current point in code.
     */
    public abstract boolean logStackTrace();


    /**
     * Logs the current stack trace at the current point in code with a label.
     */
    public abstract boolean logStackTraceWith(String label);


    /**
     * Logs an Exception or Error, and the stack trace.
     */
    public abstract boolean logException(Object ex);


    public abstract boolean logFixme(String message);

}
