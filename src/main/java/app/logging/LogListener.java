package app.logging;

/**
 * {@code LogListener} is the interface a class must implement if it wants to monitor log
 * messages.
 */
public interface LogListener {

    /** 
     * Notifies about a new log message. */
    void handle();
}
