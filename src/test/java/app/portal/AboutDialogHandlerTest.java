/*
 * Builds the About handler by reflection through its public no-argument constructor and checks
 * that it shows a dialog titled "About" with the expected message.
 */
package app.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AboutDialogHandlerTest {

	/** Job 8 (macOS): the handler that registerAboutHandler installs shows the About message. */
	@Test
	void aboutHandlerShowsTheAboutMessage() throws Exception {
		Object handler = Class.forName("app.portal.AboutDialogHandler").getConstructor().newInstance();
		// Runs on its own thread so that this thread can find and answer the dialog.
		Thread about = new Thread(() -> ((AboutDialogHandler) handler).handleAbout(null));
		about.start();
		assertEquals("Brightwell Learning Press educational portal.", LoaderRun.answerDialog("About"));
		about.join(10000);
	}
}
