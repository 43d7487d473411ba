package app.errors;

/**
 * {@code AppException} is a base for checked exceptions.
 */
@SuppressWarnings("serial")
public abstract class AppException extends Exception {
    private Exception cause;

    public AppException() {
    }

    /**
     * Passes the message to Exception, so getMessage returns it unchanged.
     */
    public AppException(final String message) {
        super(message);
    }

    private AppException(final Exception ex) {
        // do not delegate
    }
}
