/*
 * Describes one update entry: source URI, local file, expected size, expected hex hash and whether
 * to verify it. UpdateDownloader reads the package-private fields directly. Static helpers test
 * the os.name system property.
 */
package app.update.download;

import java.io.File;
import java.net.URI;

public class UpdateFile {

    File file;

    URI url;

    /**
     * Compared with the number of bytes transferred to detect a short download.
     */
    int size;

    /**
     * Hex SHA-256 of the content after the XOR stream, compared ignoring case.
     */
    String hash;

    boolean verify;

    public UpdateFile(URI url, File file, int size, String hash, boolean verify) {
        super();
        this.url = url;
        this.file = file;
        this.size = size;
        this.hash = hash;
        this.verify = verify;
    }

    public UpdateFile() {
    }

    private static final String WINDOWS_NAME = "Windows";

    private static boolean isWindows() {
        String os;
        return (os = System.getProperty("os.name")) != null && os.startsWith(WINDOWS_NAME);
    }

    private static boolean osNameHasX() {
        String name = System.getProperty("os.name");
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == 'x' || name.charAt(i) == 'X') {
                return true;
            }
        }
        return false;
    }

    public static boolean isMacOs() {
        String currentOs = System.getProperty("os.name");
        // Matches any OS name that contains "OS X".
        return currentOs.contains("OS X");
    }

}
