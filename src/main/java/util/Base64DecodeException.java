package util;

/**
 * Whenever a Base64 base syntax error is encountered, this exception is thrown
 */
public final class Base64DecodeException extends Exception {
    public Base64DecodeException() {
    }

    /**
     * Base64.decode passes a key-style string as the message.
     */
    public Base64DecodeException(String s) {
        super(s);
    }
}
