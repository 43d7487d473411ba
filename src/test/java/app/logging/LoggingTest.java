/*
 * Tests the logger by sending stderr into a buffer and reading the two log files it writes in a
 * temporary folder. It checks the line format and the caller's place, a per-target level property
 * and the colour switch. Properties set by a test and the redirected stderr are restored after
 * each test.
 */
package app.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.ui.ansi.AnsiCodes;

class LoggingTest {

	/**
	 * Static, so the one log file name set in logFiles holds for every test, and the files collect
	 * the output of all tests in this class.
	 */
	@TempDir
	static Path folder;
	private final ByteArrayOutputStream stderr = new ByteArrayOutputStream();

	@BeforeAll
	static void logFiles() {
		System.setProperty("com.turkia.logging.Log.filename", folder.resolve("portal").toString());
	}

	@AfterEach
	void restore() {
		// Points System.err back at the process's real standard error.
		System.setErr(new PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.err)));
		System.clearProperty("C_LOG_LEVEL");
		System.clearProperty("S_LOG_LEVEL");
		System.clearProperty("com.turkia.logging.Log.disableColor");
		// AnsiNoColor's constructor blanks the shared static colour fields, so AnsiCodes'
		// constructor is run again here before the next test.
		new AnsiCodes();
	}

	private String capture(Runnable logging) {
		System.setErr(new PrintStream(stderr, true));
		logging.run();
		return new String(stderr.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String read(String suffix) throws Exception {
		return new String(Files.readAllBytes(folder.resolve("portal" + suffix)), StandardCharsets.UTF_8);
	}

	/** Job 10: a log call writes a timestamped line with the caller's place to every target. */
	@Test
	void logLineReachesStderrAndBothFilesWithTheCallersPlace() throws Exception {
		System.setProperty("C_LOG_LEVEL", "INFO");
		// The log call must stay on the very next line, because the expected place is this line's
		// number plus one.
		int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
		String err = capture(() -> Logger.getLogger().logInfo("first light"));
		// In the output the colour codes sit between the name, the colon and the number. Blank
		// codes leave a plain "LoggingTest.java:" followed by the number.
		String place = "LoggingTest.java" + AnsiCodes.blue + ":" + AnsiCodes.brightMagenta + (line);
		assertTrue(Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}  .*first light").matcher(err).find(), err);
		assertTrue(err.contains(place), err);
		assertTrue(read(".log").contains(place) && read(".log").contains("first light"));
		assertTrue(read(".log.session").contains(place) && read(".log.session").contains("first light"));
	}

	@Test
	void levelPropertyKeepsLowerLevelsOutOfItsTarget() throws Exception {
		System.setProperty("S_LOG_LEVEL", "WARNING");
		capture(() -> {
			Logger.getLogger().logInfo("chatter");
			Logger.getLogger().logWarning("alarm");
		});
		assertFalse(read(".log.session").contains("chatter"));
		assertTrue(read(".log.session").contains("alarm"));
	}

	@Test
	void colourSwitchRemovesTheEscapeCodes() {
		System.setProperty("com.turkia.logging.Log.disableColor", "true");
		String err = capture(() -> Logger.getLogger().logWarning("plain"));
		assertTrue(err.contains("plain"));
		assertFalse(err.contains("\u001b"), err);
	}
}
