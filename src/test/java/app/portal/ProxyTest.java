/*
 * Tests the proxy dialog that the loader frame opens. OK saves conf.xml and checks again through
 * the proxy, Cancel and Escape save nothing, conf.xml is read on the next start, and PortField
 * filters and bounds its text. Each test runs a fresh portal server, which also answers requests
 * sent to it as an HTTP proxy.
 */
package app.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.ui.port.PortField;
import standin.PortalServer;

class ProxyTest {

	@TempDir
	Path home;
	private PortalServer server;
	private String url;

	@BeforeEach
	void start() throws Exception {
		server = new PortalServer(0, "1.0.0", "2", "stubs/users.txt");
		url = "http://localhost:" + server.port();
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * invokeLater keeps this thread free if the dialog is modal, since doClick would then not
	 * return until the dialog closes.
	 */
	private void openDialog(LoaderRun run) {
		SwingUtilities.invokeLater(run.button(SaveConfigAction.class)::doClick);
		LoaderRun.await("the proxy dialog", () -> run.frame.loginDialog.isShowing());
	}

	private static JButton dialogButton(LoaderRun run, String text) {
		return LoaderRun.all(run.frame.loginDialog, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	/**
	 * Job 6: OK saves conf.xml and checks again through the proxy; the next start uses it. When a
	 * check through a new proxy fails, the portal loaded before can still be logged in to.
	 */
	@Test
	void savedProxyIsUsedNowAndOnTheNextStart() throws Exception {
		// the stand-in server answers proxy-form requests too, so it serves as the HTTP proxy
		String proxied = "POST " + url + "/PortalServlet";
		LoaderRun run = LoaderRun.start(url, home.toFile()).loaded();
		try {
			openDialog(run);
			SwingUtilities.invokeAndWait(() -> {
				LoaderRun.all(run.frame.loginDialog, JComboBox.class).get(0).setSelectedItem("HTTP");
				// get(0) is the host field, which the dialog adds before the port field.
				LoaderRun.all(run.frame.loginDialog, JTextField.class).get(0).setText("127.0.0.1");
				LoaderRun.component(run.frame.loginDialog, PortField.class).setText(String.valueOf(server.port()));
				dialogButton(run, "OK").doClick();
			});
			// A request line with the full URL shows that the check went through the proxy.
			LoaderRun.await("the check through the proxy", () -> server.requests.contains(proxied));
			run.loaded();
			assertTrue(new String(Files.readAllBytes(home.resolve("conf.xml")), StandardCharsets.UTF_8).contains("type=\"HTTP\""));
		} finally {
			run.close();
		}

		// Cleared so that the checks below count only requests from the second start.
		server.requests.clear();
		LoaderRun next = LoaderRun.start(url, home.toFile()).loaded();
		try {
			// The second start reads the proxy back from conf.xml.
			assertEquals(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())),
					next.frame.serviceClient.getProxy());
			assertTrue(server.requests.contains(proxied), "the same server, through the proxy");
			assertEquals("HTTP", LoaderRun.all(next.frame.loginDialog, JComboBox.class).get(0).getSelectedItem());

			openDialog(next);
			SwingUtilities.invokeAndWait(() -> {
				LoaderRun.all(next.frame.loginDialog, JComboBox.class).get(0).setSelectedItem("SOCKS");
				LoaderRun.component(next.frame.loginDialog, PortField.class).setText("1");
				dialogButton(next, "OK").doClick();
			});
			LoaderRun.answerDialog("Unable to launch Portal");
			next.loaded();
		} finally {
			next.close();
		}
	}

	/** Cancel and Escape in the dialog save nothing; Escape there only hides the dialog. */
	@Test
	void cancelAndEscapeSaveNothing() throws Exception {
		LoaderRun run = LoaderRun.start(url, home.toFile()).loaded();
		try {
			openDialog(run);
			SwingUtilities.invokeAndWait(() -> {
				LoaderRun.all(run.frame.loginDialog, JComboBox.class).get(0).setSelectedItem("SOCKS");
				dialogButton(run, "Cancel").doClick();
			});
			LoaderRun.await("the dialog hidden", () -> !run.frame.loginDialog.isShowing());

			openDialog(run);
			// Escape in the dialog hides only the dialog, unlike Escape in the loader frame, which
			// ends the program.
			LoaderRun.clickAndType(LoaderRun.all(run.frame.loginDialog, JTextField.class).get(0), KeyEvent.VK_ESCAPE);
			LoaderRun.await("the dialog hidden", () -> !run.frame.loginDialog.isShowing());
			assertTrue(run.thread.isAlive() && !run.frame.cancelled, "the loader stays");
			assertFalse(new File(home.toFile(), "conf.xml").exists());
			// The client keeps no proxy.
			assertEquals(Proxy.NO_PROXY, run.frame.serviceClient.getProxy());
		} finally {
			run.close();
		}
	}

	/** A saved SOCKS proxy is read back as SOCKS; a port that is no number gives no proxy. */
	@Test
	void confXmlIsReadBackOrIgnored() throws Exception {
		Path conf = home.resolve("conf.xml");
		Files.write(conf, ("<?xml version=\"1.0\"?><PortalConf><ProxySettings type=\"SOCKS\" host=\"127.0.0.1\" port=\"1\">"
				+ "SOCKS @ /127.0.0.1:1</ProxySettings></PortalConf>").getBytes(StandardCharsets.UTF_8));
		// No loaded() here, because the check through the SOCKS proxy ends in the error dialog
		// answered below.
		LoaderRun run = LoaderRun.start(url, home.toFile());
		try {
			assertEquals(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)), run.frame.serviceClient.getProxy());
			assertEquals("SOCKS", LoaderRun.all(run.frame.loginDialog, JComboBox.class).get(0).getSelectedItem());
			LoaderRun.answerDialog("Unable to launch Portal");
		} finally {
			run.close();
		}

		// A port of "http" is not a number, so these settings give no proxy.
		Files.write(conf, ("<?xml version=\"1.0\"?><PortalConf><ProxySettings type=\"HTTP\" host=\"127.0.0.1\" port=\"http\">"
				+ "HTTP @ /127.0.0.1:http</ProxySettings></PortalConf>").getBytes(StandardCharsets.UTF_8));
		run = LoaderRun.start(url, home.toFile()).loaded();
		try {
			assertEquals(Proxy.NO_PROXY, run.frame.serviceClient.getProxy());
			// A request line with only the path, not a full URL, shows that the server was reached
			// directly.
			assertTrue(server.requests.contains("POST /PortalServlet"), "reached directly");
		} finally {
			run.close();
		}
	}

	/** PortField keeps digits only and holds the port within 1 to 65535. */
	@Test
	void portFieldKeepsDigitsWithinBounds() throws Exception {
		PortField field = new PortField();
		// Letters are dropped, so "80a8x0" keeps "8080".
		field.setText("80a8x0");
		assertEquals("8080", field.getText());
		// 0 is raised to 1, and 70000 is lowered to 65535.
		field.setText("0");
		assertEquals("1", field.getText());
		field.setText("70000");
		assertEquals("65535", field.getText());
		field.setText("655");
		// Inserting "36" into "655" at offset 3 would give 65536, which is held to 65535.
		field.getDocument().insertString(3, "36", null);
		assertEquals("65535", field.getText());
	}
}
