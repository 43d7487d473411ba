package util;

/**
 * Hex digits for byte arrays and escaping of text for XML.
 */
public final class HexEncoder {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Gives each byte as two lower-case hex digits, e.g. {0x0f, (byte) 0xa0} gives "0fa0".
     */
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0x0f]);
            sb.append(DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Escapes &amp;, &lt;, &gt;, &quot; and &apos; for use in XML text and attribute values.
     */
    public static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
