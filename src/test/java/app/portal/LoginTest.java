/*
 * Drives the loader's login through its real fields and buttons against test HTTP servers. It
 * covers failing and succeeding logins, the rules for a successful answer, and how the service
 * client carries its proxy and session cookie when serialized. Each test starts its own server and
 * loader and closes both afterwards.
 */
package app.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import app.net.http.CookieHttpClient;
import app.ui.AntialiasedPasswordField;
import app.ui.AntialiasedTextField;
import standin.PortalServer;
import standin.PortalWindow;
import util.Base64;

class LoginTest {

	@TempDir
	Path home;
	private PortalServer server;
	private LoaderRun run;

	@BeforeEach
	void start() throws Exception {
		server = new PortalServer(0, "1.0.0", "2", "stubs/users.txt");
		// loaded() returns only once the update check has enabled the login button.
		run = LoaderRun.start("http://localhost:" + server.port(), home.toFile()).loaded();
	}

	@AfterEach
	void stop() throws Exception {
		run.close();
		server.stop();
	}

	private void login(String userId, String password, boolean enter) throws Exception {
		JTextField user = run.component(AntialiasedTextField.class);
		JTextField pass = run.component(AntialiasedPasswordField.class);
		// Null means no answer yet, so the wait below notices a new answer even when its text
		// equals the last one.
		run.frame.statusOverlay.label = null;
		SwingUtilities.invokeLater(() -> {
			user.setText(userId);
			pass.setText(password);
			// postActionEvent fires the password field's action listeners, as Enter does.
			if (enter) pass.postActionEvent();
			else run.frame.loginButton.doClick();
		});
		LoaderRun.await("the login's answer", () -> run.frame.statusOverlay.label != null);
		// An empty task waited for on the event thread returns only after the events already
		// queued there have run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Job 4: wrong and empty logins fail and leave the fields usable; the right one hands over, in UTF-8. */
	@Test
	void loginHandsTheSessionToThePortalWindow() throws Exception {
		login("alice", "wrong", false);
		assertEquals("Login FAILED!", run.frame.statusOverlay.label);
		login("", "", true);
		assertEquals("Login FAILED!", run.frame.statusOverlay.label);
		assertTrue(run.component(AntialiasedTextField.class).isEnabled());
		assertTrue(run.component(AntialiasedPasswordField.class).isEnabled());

		// Non-ASCII credentials check that the login travels in UTF-8.
		login("zoë", "crème", true);
		assertEquals("Login SUCCESS", run.frame.statusOverlay.label);
		PortalWindow portal = (PortalWindow) run.frame.mainWindow;
		LoaderRun.await("the portal window", portal::isShowing);
		assertFalse(run.frame.isVisible());
		assertTrue(LoaderRun.all(portal, JLabel.class).stream().anyMatch(l -> l.getText().equals("Logged in as zoë")));
		// The loader's constructor still blocks while the portal window is open.
		assertTrue(run.thread.isAlive(), "the program waits for the portal window");
		// The first button in the portal window closes it, and the loader thread ends with it.
		SwingUtilities.invokeAndWait(LoaderRun.component(portal, JButton.class)::doClick);
		assertTrue(run.ended());
	}

	/** Success needs exactly one Portal element, code "0" and no Error element; a server error is shown. */
	@Test
	void loginAnswerMustBeOnePortalWithCodeZeroAndNoError() throws Exception {
		// Each answer must fail: two Portal elements, an Error child, code "2", and no code
		// attribute at all.
		String[] answers = {
			"<XmlMessage><Portal code=\"0\"/><Portal code=\"0\"/></XmlMessage>",
			"<XmlMessage><Portal code=\"0\"><Error>locked</Error></Portal></XmlMessage>",
			"<XmlMessage><Portal code=\"2\"/></XmlMessage>",
			"<XmlMessage><Portal/></XmlMessage>" };
		HttpServer answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A one-element array lets the handler see each new answer that the test sets.
		final String[] answer = new String[1];
		answering.createContext("/PortalServlet", exchange -> {
			// With no answer set, a POST gets status 500 and no body (length -1), which the frame
			// shows in an error dialog.
			if (answer[0] == null && exchange.getRequestMethod().equals("POST")) {
				exchange.sendResponseHeaders(500, -1);
				return;
			}
			// For any other request, String.valueOf turns a null answer into the text "null".
			byte[] body = String.valueOf(answer[0]).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		answering.start();
		try {
			// Points the frame's client at this server. The full path is already in the URI here,
			// so no path is passed.
			run.frame.serviceClient = new PortalServiceClient(new URI[] {
					new URI("http://127.0.0.1:" + answering.getAddress().getPort() + "/PortalServlet") }, null);
			for (String a : answers) {
				answer[0] = a;
				login("alice", "wonderland", false);
				assertEquals("Login FAILED!", run.frame.statusOverlay.label, a);
			}
			answer[0] = null;
			SwingUtilities.invokeLater(run.frame.loginButton::doClick);
			assertTrue(LoaderRun.answerDialog("Brightleaf Portal (v1.0.0 (build 2))").contains("500"));
			LoaderRun.await("the fields enabled again", () -> run.frame.loginButton.isEnabled());
		} finally {
			answering.stop(0);
		}
	}

	/** The portal receives the client with its proxy and the session cookie of the last login. */
	@Test
	void serializedClientCarriesProxyAndCookies() throws Exception {
		URI uri = new URI("http://localhost:" + server.port() + "/PortalServlet");
		PortalServiceClient client = new PortalServiceClient(new URI[] { new URI("http://localhost:" + server.port()) }, "/PortalServlet");
		String login = "<XmlMessage><Portal action=\"login\"><Login><uid>bob</uid><pwd>builder</pwd></Login></Portal></XmlMessage>";
		assertTrue(client.post(login).contains("code=\"0\""));
		String first = client.cookieHeaderFor(uri);
		assertTrue(client.post(login).contains("code=\"0\""));
		String cookie = client.cookieHeaderFor(uri);
		// A single session cookie that differs from the first shows that the renewed cookie
		// replaced the old one rather than being added to it.
		assertTrue(cookie.startsWith("session=") && !cookie.contains(";") && !cookie.equals(first), "the renewed session replaces the old: " + cookie);
		client.setProxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1080)));

		byte[] stream = Base64.decode(PortalServiceClient.serialize(client));
		// ISO-8859-1 maps each byte to one char, so the cookie text can be searched for in the raw
		// serialized bytes.
		assertTrue(new String(stream, StandardCharsets.ISO_8859_1).contains(cookie), "the cookies travel with it");
		// The Base64 text decodes to a Java serialization stream whose object reads back as a
		// CookieHttpClient.
		CookieHttpClient received = (CookieHttpClient) new ObjectInputStream(new ByteArrayInputStream(stream)).readObject();
		assertEquals(client.getProxy(), received.getProxy());
		assertTrue(received.cookieHeaderFor(uri).contains(cookie));
	}
}
