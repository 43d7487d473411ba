package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in portal server on this machine, for trying and testing the loader. GET /PortalServlet
 * answers 200; POST /PortalServlet answers the loader's "versionCheck" with the version, build,
 * size and SHA-256 of the app.npx it serves, and its "login" by the users file (a user id and a
 * password on each line), with a session cookie when they are right. GET /app.npx gives app.npx,
 * a jar that holds PortalWindow and names it as Main-Class.
 *
 * Usage: PortalServer PORT VERSION BUILD [USERS_FILE, default stubs/users.txt]
 */
public final class PortalServer {

	/** The request lines seen, "METHOD target", in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;
	private final byte[] appNpx;
	private final Map<String, String> users = new HashMap<String, String>();

	public static void main(String[] args) throws Exception {
		new PortalServer(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : "stubs/users.txt");
		System.out.println("Portal stand-in serving version " + args[1] + " build " + args[2] + " on port " + args[0]);
	}

	public PortalServer(int port, String version, String build, String usersFile) throws Exception {
		for (String line : Files.readAllLines(Paths.get(usersFile), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2) users.put(fields[0], fields[1]);
		}
		appNpx = buildAppNpx(version, build);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/PortalServlet", this::servlet);
		server.createContext("/app.npx", exchange -> {
			log(exchange);
			send(exchange, 200, null, appNpx);
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A jar of PortalWindow whose manifest gives the version, the build and the Main-Class. */
	private static byte[] buildAppNpx(String version, String build) throws IOException {
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		attributes.putValue("Implementation-Build", build);
		attributes.put(Attributes.Name.MAIN_CLASS, PortalWindow.class.getName());
		String entry = PortalWindow.class.getName().replace('.', '/') + ".class";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes, manifest);
				InputStream in = PortalServer.class.getClassLoader().getResourceAsStream(entry)) {
			jar.putNextEntry(new JarEntry(entry));
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) jar.write(buffer, 0, n);
			jar.closeEntry();
		}
		return bytes.toByteArray();
	}

	private void log(HttpExchange exchange) {
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
	}

	private void servlet(HttpExchange exchange) throws IOException {
		log(exchange);
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 200, null, "<html><body>Portal</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		try {
			Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
			Element portal = (Element) request.getElementsByTagName("Portal").item(0);
			String action = portal.getAttribute("action");
			if ("versionCheck".equals(action)) {
				Attributes manifest = new JarInputStream(new ByteArrayInputStream(appNpx)).getManifest().getMainAttributes();
				send(exchange, 200, null, ("<?xml version=\"1.0\"?><XmlMessage><Portal><Software version=\""
						+ manifest.getValue(Attributes.Name.IMPLEMENTATION_VERSION) + "\" build=\""
						+ manifest.getValue("Implementation-Build") + "\" size=\"" + appNpx.length + "\" hash=\""
						+ sha256(appNpx) + "\"><UpdatePath>/app.npx</UpdatePath></Software></Portal></XmlMessage>")
						.getBytes(StandardCharsets.UTF_8));
			} else if ("login".equals(action)) {
				String uid = text(request, "uid"), pwd = text(request, "pwd");
				if (!uid.isEmpty() && pwd.equals(users.get(uid))) {
					send(exchange, 200, "session=" + UUID.randomUUID() + "; Path=/",
							"<?xml version=\"1.0\"?><XmlMessage><Portal code=\"0\"/></XmlMessage>".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, null, ("<?xml version=\"1.0\"?><XmlMessage><Portal code=\"1\">"
							+ "<Error>Wrong user ID or password</Error></Portal></XmlMessage>").getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(exchange, 400, null, ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 400, null, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String text(Document document, String tag) {
		return document.getElementsByTagName(tag).getLength() == 0 ? "" : document.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static String sha256(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static void send(HttpExchange exchange, int status, String cookie, byte[] body) throws IOException {
		if (cookie != null) exchange.getResponseHeaders().add("Set-Cookie", cookie);
		exchange.getResponseHeaders().add("Content-Type", "text/xml;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
