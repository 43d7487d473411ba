package app.errors;

/**
 * {@code PlainRuntimeException} is a basic implementation of runtime exception.
 */
@SuppressWarnings("serial")
public final class PlainRuntimeException extends AppRuntimeException {
    public PlainRuntimeException() {
    }

    /**
     * Only a message can be given; this class has no constructor taking a cause.
     */
    public PlainRuntimeException(final String message) {
        super(message);
    }

}
