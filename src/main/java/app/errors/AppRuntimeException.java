/*
 * Abstract unchecked base exception whose constructors pass nothing, a message or a wrapped cause
 * to RuntimeException.
 */
package app.errors;

@SuppressWarnings("serial")
public abstract class AppRuntimeException extends RuntimeException {
    private Exception cause;

    public AppRuntimeException() {
    }

    public AppRuntimeException(final String message) {
        super(message);
    }

    public AppRuntimeException(final Exception ex) {
        super(ex);
    }
}
