package util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * Static utility for encoding and decoding arrays of bytes using the Base 64 encoding scheme.
 * Encoded output is broken into lines; blanks, tabs and line separators in encoded input are ignored.
 */
public final class Base64 {

    private static boolean verbose = false;

    private static String lineSeparator = "\n";
    private static int lineLength = 76;

    // static defaults
    private static int defaultLineLength = 76;

    /**
     * The setting is static, so it applies to every later encode call in the process.
     */
    private static void setDefaultLineLength(int length) {
        defaultLineLength = length;
    }

    private static int getDefaultLineLength() {
        return defaultLineLength;
    }

    /**
     * Decode an array of UTF-8 bytes presumed to be in a Base 64 Encoding.
     */
    private static byte[] decodeUtf8Bytes(byte[] utf8ByteSource) throws Base64DecodeException {
        byte[] bytes = null;
        try {
            // Every Java platform supports UTF-8, so the null return is not reached in practice.
            bytes = decode(new String(utf8ByteSource, "UTF-8")); // source bytes here in UTF-8
        } catch (UnsupportedEncodingException uee) {
            // returns null
        }
        return (bytes);
    }

    /**
     * Decodes a byte array from Base 64 format and ignores line separators, tabs and blanks.
     * CR, LF, Tab and Space characters are ignored in the input data.
     */
    public static byte[] decode(String source) throws Base64DecodeException {
        byte[] b = null;

        try {
            /*********************************************************************
             * ignore newlines and whitespace characters in the source data.
             *********************************************************************/
            StringTokenizer si = new StringTokenizer(source, " \n\r\t" /* no token returns */, false);
            // A null source throws NullPointerException from the tokenizer. Only space, LF, CR and
            // tab are removed.
            StringBuffer temp = new StringBuffer(source.length());
            while (si.hasMoreElements()) {
                temp.append(si.nextToken());
            }
            source = temp.toString();

            // check the pad length
            int padLength = 0;
            // Counts trailing '=' but stops before index 0. "TWE=" gives a pad length of 1, so the
            // buffer holds 4 / 4 * 3 - 1 = 2 bytes.
            for (int i = source.length() - 1; i > 0 && source.charAt(i) == '='; i--) {
                padLength++;
            }

            b = new byte[source.length() / 4 * 3 - padLength]; // buffer to be returned

            // Input whose length is not a multiple of 4 reads past its end on the last group. That
            // IndexOutOfBoundsException becomes a Base64DecodeException below.
            for (int i = 0, j = 0; i < source.length(); i += 4, j += 3) {
                // four 6-bit values make up three bytes
                int e = (fromBase64Char(source.charAt(i)) << 18)
                + (fromBase64Char(source.charAt(i + 1)) << 12)
                + (fromBase64Char(source.charAt(i + 2)) << 6)
                + (fromBase64Char(source.charAt(i + 3)) << 0);

                // The lowest byte goes to the highest index first. Indices at or past b.length
                // belong to padding and are skipped.
                for (int x = 2; x >= 0; x--) {
                    // bytes past the end of the buffer come from pad characters and are dropped
                    if (j + x < b.length) {
                        b[j + x] = (byte) e; // keep the lowest 8 bits
                    }
                    e = e >> 8; // shift over to the next 8 bits
                }
            }
        } catch (IndexOutOfBoundsException ioobe) {
            throw new Base64DecodeException("utils.Base64.IllegalBitlength");
        }

        return (b);
    }


    /**
     * Encodes any byte array into Base 64 format, broken into lines of the default line length.
     */
    public static String encode(byte[] data) {
        // With the default of 76, each line holds 19 four-character groups.
        return encodeWithLength(data, defaultLineLength);
    }

    /**
     * Encodes a String in Base64, using the platform's default charset
     */
    private static String encodeString(String aString) {
        // The platform default charset means the same string may encode to different bytes on
        // different platforms.
        return encodeWithLength(aString.getBytes(), defaultLineLength);
    }

    private static String encodeDouble(Double aDouble) {
        return encodeWithLength(aDouble.toString().getBytes(), defaultLineLength);
    }

    /**
     * Encodes a byte array into Base 64 format and breaks the output into lines.
     *
     * @param data       The bytes to encode
     * @param lineLength The output is separated by newlines at this frequency, rounded down to a multiple of 4;
     *                   values below 4 disable line breaks
     * @return A String that is the BASE 64 encoding of the source bytes
     */
    private static String encodeWithLength(byte[] data, int lineLength) {

        //
        // Estimated output size, counting possible line breaks.
        //
        int units = (data.length + 2) / 3; // # of Base64 units to encode: (24 bits :: 3 x 8 bit bytes) --> 4 6-bit values
        // 10 bytes give 4 units and 16 characters.
        int capacity = units << 2; // units * 4
        int lineLen = lineLength;
        if (lineLen > 3) { // Number of chars per line
            // 78 is lowered to 76, so a line holds only whole groups. decodeReader relies on this
            // because it decodes each line alone.
            lineLen = lineLen - (lineLen % 4); // adjust (lower) lineLen to nearest unit boundary
            // Leaves room for two characters per line, although only "\n" is appended.
            capacity += 2 * (capacity / lineLen); // add in 2 chars per line for line breaks
        } else {
            lineLen = Integer.MAX_VALUE; // allow rows to be really long
        }

        StringBuffer buffer = new StringBuffer(capacity);

        int effectiveByteLen = data.length;
        // Only whole 3-byte groups go through encodeBlock here. The 1 or 2 bytes left over are
        // encoded below.
        int b = (effectiveByteLen / 3) * 3;        // 16 --> 15
        int lineChars = 0;

        /*
         * Iterate for every operation's worth of bytes, encoding 3 bytes (0x, 0y, 0z) => abcd
         */
        for (int s = 0; s < b; s += 3) {

            // append newline if we overrun line length
            if (lineChars + 4 > lineLen) {
                buffer.append("\n");
                lineChars = 0;
            }

            // encode a block of 3 bytes of source bytes
            char[] block = encodeBlock(data, s);
            buffer.append(block);
            lineChars += 4; // # of chars this block consumes on this line
        }

        // add the last newline if exactly on boundary
        if (lineChars >= lineLen) {
            // At 76 characters per line, 57 bytes fill exactly one line and end with this newline
            // even though there is no tail. This keeps the tail from pushing a line past lineLen.
            buffer.append("\n");
        }

        // encode the remaining 1 or 2 bytes
        if (b < effectiveByteLen) {
            char[] block = encodeTail(data, b);
            buffer.append(block);
        }

        return (buffer.toString());
    }

    /**
     * Each line is decoded on its own, so every line must be a whole number of 4-character groups.
     */
    private static byte[] decodeReader(BufferedReader bufferedreader) throws Base64DecodeException, IOException {
        String s;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        for (; null != (s = bufferedreader.readLine()); bytearrayoutputstream.write(decode(s)))
            ;
        return (bytearrayoutputstream.toByteArray());
    }

    /**
     * Encodes the last 1 or 2 bytes from <code>j</code> on into 4 characters, padded with '='.
     */
    private static char[] encodeTail(byte[] buf, int j) {

        int value = 0;
        // 0 means one byte is left, giving two '='. 1 means two bytes are left, giving one '='.
        int bytesAfter = (buf.length - j - 1); // bytes left after j
        //
        for (int i = 0; i < 3; i++) {
            int b = (j + i < buf.length ? buf[j + i] : 0);
            // Bytes are signed in Java. Adding 256 maps -1 to 255 so the sign does not spread into
            // the higher bits.
            b = (b < 0 ? b + 256 : b); // b is explicitly 0-255
            value = (value << 8) + b; // tack each byte on the right
        }

        char[] dest = new char[4];
        //
        for (int i = 3; i >= 0; i--) {
            dest[i] = toBase64Char((value & 0x3F));
            value >>= 6;
        }

        // The single byte 0x4D becomes "TQ==".
        if (bytesAfter <= 0) dest[2] = '=';
        if (bytesAfter < 2) dest[3] = '=';

        return (dest);
    }

    /**
     * 3 bytes can be broken evenly into 4 symbolic 6-bit sequences.
     */
    private static char[] encodeBlock(byte[] buf, int j) {

        // The caller must make sure j + 2 is within the array. The & 0xFF masks stop negative
        // bytes from spreading their sign. "Man" becomes "TWFu".
        int value = ((buf[j + 0] & 0xFF) << 16)
         + ((buf[j + 1] & 0xFF) << 8)
         + (buf[j + 2] & 0xFF);

        char[] dest = new char[4];

        int d;
        d = (value & 0x3F);
        dest[3] = toBase64Char(d);
        value >>= 6;

        d = (value & 0x3F);
        dest[2] = toBase64Char(d);
        value >>= 6;

        d = (value & 0x3F);
        dest[1] = toBase64Char(d);
        value >>= 6;

        d = (value & 0x3F);
        dest[0] = toBase64Char(d);

        return (dest);
    }

    /**
     * 0 .. 25 are upper case "A" through "Z"
     * 26 .. 51 are lower case "a" through "z"
     * 52 .. 61 are numbers "0" through "9"
     * 62 is "+"
     * 63 is "/"
     * anything else is "?"
     */
    private static char toBase64Char(int value) {
        // Callers mask with 0x3F, so only 0 to 63 arrive here, and '?' is never produced while
        // encoding.
        if (value >= 0 && value < 26) {            // A-Z
            return (char) (value + 65);
        } else if (value >= 26 && value < 52) {    // a-z
            return (char) (97 + (value - 26));
        } else if (value >= 52 && value < 62) {    // 0-9
            return (char) (48 + (value - 52));
        } else if (value == 62) {                // +
            return (char) 43;
        } else if (value == 63) {                // /
            return (char) 47;
        } else {
            return (char) 63;                    // ? unknown value for decoding map
        }
    }

    private static int fromBase64Char(char base64char) {

        // A-Z
        if (base64char >= 'A' && base64char <= 'Z') {
            return ((int) base64char - 65);

            // a-z
        } else if (base64char >= 'a' && base64char <= 'z') {
            return ((int) base64char - 97 + 26);

            // 0-9
        } else if (base64char >= '0' && base64char <= '9') {
            return ((int) base64char - 48 + 52);

            // +
        } else if (base64char == '+') {
            return 62;

            // /
        } else if (base64char == '/') {
            return 63;

        } else if (base64char == '=') {
            // Padding counts as zero bits. The bytes it yields lie past the buffer end and are
            // dropped by decode.
            return 0;

            // ? unknown value for decoding map
        } else {
            return -1;
        }
    }
}
