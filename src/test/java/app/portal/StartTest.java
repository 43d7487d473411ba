package app.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.prompt.PromptSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.ui.AntialiasedPasswordField;
import app.ui.AntialiasedTextField;

class StartTest {

	/**
	 * JUnit gives each test a new empty folder, passed to the loader as its home, so no run sees
	 * files from another.
	 */
	@TempDir
	Path home;

	/** Job 1, with the unreachable server of job 2: the loader screen's parts and the dialog. */
	@Test
	void loaderScreenShowsItsPartsAndReportsAnUnreachableServer() throws Exception {
		int closedPort;
		// Binding port 0 takes a free port, and closing the socket leaves that port with no
		// listener, so every request to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		LoaderRun run = LoaderRun.start("http://127.0.0.1:" + closedPort, home.toFile());
		try {
			PortalLoginFrame frame = run.frame;
			assertTrue(frame.isUndecorated());
			Rectangle bounds = frame.getBounds();
			// A centred frame has equal margins on both sides, so screen width equals 2x plus the
			// frame width, with 1 pixel allowed for an odd remainder; a 1920 screen with an 800
			// frame gives x 560 and 2·560+800 = 1920.
			assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width, 2 * bounds.x + bounds.width, 1);
			assertEquals(Toolkit.getDefaultToolkit().getScreenSize().height, 2 * bounds.y + bounds.height, 1);
			assertEquals("User ID", PromptSupport.getPrompt(run.component(AntialiasedTextField.class)));
			assertEquals("Password", PromptSupport.getPrompt(run.component(AntialiasedPasswordField.class)));
			assertFalse(frame.loginButton.isEnabled());
			assertEquals("Checking for updates", frame.statusOverlay.label);
			assertEquals(0, frame.flickFlags, "no Flicks to disable off Windows");
			assertTrue(new File(home.toFile(), "data").isDirectory());

			String message = LoaderRun.answerDialog("Unable to launch Portal");
			assertTrue(message.contains("Unable to reach any content servers."), message);
			assertFalse(frame.loginButton.isEnabled());

			// JOGL draws loader.jpg (one plain colour) behind the lighter copyright line
			BufferedImage screen = new Robot().createScreenCapture(bounds);
			Color background = new Color(screen.getRGB(bounds.width / 2, bounds.height / 4));
			assertEquals(0x1f, background.getRed(), 4);
			assertEquals(0x3a, background.getGreen(), 4);
			assertEquals(0x5f, background.getBlue(), 4);
			boolean copyright = false;
			for (int x = bounds.width * 6 / 10; x < bounds.width * 95 / 100; x++) {
				for (int y = bounds.height * 94 / 100; y < bounds.height * 99 / 100; y++) {
					// getRGB packs ARGB, so & 0xff is the blue channel; the background blue is
					// about 0x5f, so a pixel above 0xa0 in this bottom-right area can only come
					// from the lighter text.
					copyright |= (screen.getRGB(x, y) & 0xff) > 0xa0;
				}
			}
			assertTrue(copyright, "the copyright line is drawn");

			// the exit button ends the program
			SwingUtilities.invokeAndWait(run.button(ResumeAction.class)::doClick);
			assertTrue(run.ended());
		} finally {
			run.close();
		}
	}
}
