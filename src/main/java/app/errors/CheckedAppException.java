package app.errors;

/** {@code CheckedAppException} is a basic implementation of checked exception. */ 
@SuppressWarnings("serial")
public final class CheckedAppException extends AppException {

    /** Constructs instances and delegates all to parent. */
    public CheckedAppException() {
    }

    /**
     * Checked, so callers must declare or catch it, unlike the runtime variants here.
     */
    public CheckedAppException(final String message) {
        super(message);
    }

}
