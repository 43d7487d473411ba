package app.errors;

/** {@code NotImplementedException} is a basic implementation of "not implemented" exception. */
@SuppressWarnings("serial")
public final class NotImplementedException extends AppRuntimeException {
    public NotImplementedException() {
        super("not implemented");
    }

    /**
     * Appends a suffix, e.g. "save" gives "save not implemented"; a null name gives "null not
     * implemented".
     */
    public NotImplementedException(final String name) {
        super(name + " not implemented");
    }

}
