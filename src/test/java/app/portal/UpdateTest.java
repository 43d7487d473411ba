package app.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.errors.WrappedRuntimeException;
import standin.PortalServer;

class UpdateTest {

	@TempDir
	Path home;

	/**
	 * PortalServer writes Implementation-Build into the manifest of the jar it serves, so this
	 * gives the build the loader last saved.
	 */
	private static String build(File appNpx) throws Exception {
		try (JarFile jar = new JarFile(appNpx)) {
			return jar.getManifest().getMainAttributes().getValue("Implementation-Build");
		}
	}

	/**
	 * Each server keeps its own request log, so this counts the downloads made from that server
	 * only.
	 */
	private static long downloads(PortalServer server) {
		return server.requests.stream().filter(r -> r.equals("GET /app.npx")).count();
	}

	/** Jobs 2 and 3: download when the server's build is newer, else none; then the portal loads. */
	@Test
	void downloadsOnlyANewerPortalAndLoadsIt() throws Exception {
		File appNpx = new File(home.toFile(), "app.npx");
		// Port 0 lets the system choose a free port, and port() gives the one that was bound.
		PortalServer server = new PortalServer(0, "1.0.0", "2", "stubs/users.txt");
		try {
			String url = "http://localhost:" + server.port();
			LoaderRun run = LoaderRun.start(url, home.toFile()).loaded();
			run.close();
			assertEquals(1, downloads(server));
			assertTrue(server.requests.contains("POST /PortalServlet"));
			assertEquals("2", build(appNpx));
			assertEquals("v1.0.0 (build 2)", run.frame.overlayText);
			assertEquals("standin.PortalWindow", run.frame.mainWindow.getClass().getName());
			assertEquals(1.0f, run.frame.statusOverlay.progress, 0.001f);

			// Same home and same server build, so the app.npx saved by the first run must be
			// reused without a new GET.
			run = LoaderRun.start(url, home.toFile()).loaded();
			run.close();
			assertEquals(1, downloads(server), "the same version is not downloaded again");
			assertEquals("standin.PortalWindow", run.frame.mainWindow.getClass().getName());
		} finally {
			server.stop();
		}

		// A new server with build 3 has an empty log, so a count of 1 means the newer build was
		// fetched again over the copy of build 2.
		server = new PortalServer(0, "1.0.0", "3", "stubs/users.txt");
		try {
			LoaderRun run = LoaderRun.start("http://localhost:" + server.port(), home.toFile()).loaded();
			run.close();
			assertEquals(1, downloads(server));
			assertEquals("3", build(appNpx));
			assertEquals("v1.0.0 (build 3)", run.frame.overlayText);
		} finally {
			server.stop();
		}
	}

	@Test
	void failedDownloadShowsTheErrorDialog() throws Exception {
		// app.npx can't be written where a folder of that name stands
		assertTrue(new File(home.toFile(), "app.npx").mkdir());
		PortalServer server = new PortalServer(0, "1.0.0", "2", "stubs/users.txt");
		LoaderRun run = LoaderRun.start("http://localhost:" + server.port(), home.toFile());
		try {
			// The dialogs must be answered in this order: first the update error, then the launch
			// error, whose title carries the version text.
			assertTrue(LoaderRun.answerDialog("Error!").contains("error while updating data files"));
			assertEquals("Error while starting portal.", LoaderRun.answerDialog("Brightleaf Portal (v1.0.0 (build 2))"));
			run.loaded();
			assertNull(run.frame.mainWindow);
			// the launcher's error keeps what went wrong
			assertTrue(assertThrows(WrappedRuntimeException.class, run.frame::gPC).getCause() instanceof IOException);
		} finally {
			run.close();
			server.stop();
		}
	}
}
