package app.errors;

/**
 * {@code ServiceException} reports a failed exchange with the portal server. Its message is
 * what the user is shown.
 */
@SuppressWarnings("serial")
public final class ServiceException extends AppRuntimeException {
    public ServiceException(final String message, final String code, final String detail) {
        super(message);
    }
}
