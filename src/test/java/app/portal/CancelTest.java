/*
 * For each of three key combinations, starts the loader against a test portal server and types the
 * keys into the user field. It then expects the loader thread to end with the frame marked
 * cancelled.
 */
package app.portal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import app.ui.AntialiasedTextField;
import standin.PortalServer;

class CancelTest {

	@TempDir
	static Path home;
	private static PortalServer server;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the server pick a free port, which port() reports.
		server = new PortalServer(0, "1.0.0", "2", "stubs/users.txt");
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** Job 5: Escape, Ctrl+Q and Ctrl+W end the program while the loader shows. */
	@ParameterizedTest
	@ValueSource(strings = { "Escape", "Ctrl+Q", "Ctrl+W" })
	void keyEndsTheProgram(String keys) throws Exception {
		LoaderRun run = LoaderRun.start("http://localhost:" + server.port(), home.toFile()).loaded();
		try {
			int key = keys.equals("Escape") ? KeyEvent.VK_ESCAPE : keys.endsWith("Q") ? KeyEvent.VK_Q : KeyEvent.VK_W;
			if (keys.startsWith("Ctrl")) {
				// Control is pressed first and released last.
				LoaderRun.clickAndType(run.component(AntialiasedTextField.class), KeyEvent.VK_CONTROL, key);
			} else {
				LoaderRun.clickAndType(run.component(AntialiasedTextField.class), key);
			}
			assertTrue(run.ended());
			assertTrue(run.frame.cancelled);
		} finally {
			// Also ends the run when an assertion has failed.
			run.close();
		}
	}
}
