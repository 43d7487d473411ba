package app.errors;

/** {@code WrappedRuntimeException} is class for wrapping checked exceptions into Runtime Exceptions. */
@SuppressWarnings("serial")
public final class WrappedRuntimeException extends AppRuntimeException {
    public WrappedRuntimeException() {
        super("");
    }

    /**
     * Private, so code outside this class cannot create an instance with a custom message.
     */
    private WrappedRuntimeException(final String message) {
        super(message);
    }

    public WrappedRuntimeException(final Exception ex) {
        super(ex);
    }
}
