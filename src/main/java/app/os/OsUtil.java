package app.os;

/**
 * Static utility methods to query the operating system.
 */
public final class OsUtil {
	
	private static final String WINDOWS_PREFIX = "Windows";
	
	/**
	 * @return true if the underlying operating system is Windows.
	 */
	public static boolean isWindows() {
		String osName = System.getProperty("os.name");
		// The null check treats a missing os.name property as not Windows.
		if(osName != null && osName.startsWith(WINDOWS_PREFIX)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return true if the operating system name contains the letter x or X.
	 */
	private static boolean containsLetterX() {
		String osName = System.getProperty("os.name");
		for(int i = 0; i < osName.length(); i++) {
			if((osName.charAt(i) == 'x') || (osName.charAt(i) == 'X')) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isMacOs() {
		String osName = System.getProperty("os.name");
		// Only names containing "OS X" match. A missing os.name property throws here.
		if(osName.contains("OS X")) {
			return true;
		}
		else {
			return false;
		}
	}
}
