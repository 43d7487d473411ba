/*
 * Runs the program in a child JVM whose OpenGL lacks a texture extension and checks that it exits
 * with status 1 after showing the error. main runs in that child, answers the dialog on a side
 * thread and prints its message into the output that the test reads.
 */
package app.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MissingExtensionTest {

	@TempDir
	Path home;

	/**
	 * Job 7: without GL_ARB_texture_non_power_of_two the program shows "Unavailable extension" and
	 * exits with status 1. Run as its own process, with Mesa hiding the extension.
	 */
	public static void main(String[] args) throws Exception {
		Thread answer = new Thread(() -> {
			try {
				System.out.println(LoaderRun.answerDialog("Unavailable extension"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread, so it cannot keep the child JVM running.
		answer.setDaemon(true);
		answer.start();
		PortalLoginFrame.main(args);
	}

	@Test
	void missingExtensionEndsWithStatusOne() throws Exception {
		File out = home.resolve("out.txt").toFile();
		// Uses the same Java and class path and runs this class's main. Port 1 on loopback is
		// given as the portal server.
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djogl.disable.openglcore=true", "-Djogl.fbo.force.none", "-Dportal.server=http://127.0.0.1:1",
				"-Dportal.home=" + home, "-cp", System.getProperty("java.class.path"), MissingExtensionTest.class.getName());
		builder.environment().put("MESA_EXTENSION_OVERRIDE", "-GL_ARB_texture_non_power_of_two");
		// Standard error is merged into standard output, and both go to the file.
		Process process = builder.redirectErrorStream(true).redirectOutput(out).start();
		// waitFor returns false if the child is still running after 60 seconds.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the program ends");
		String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(1, process.exitValue(), output);
		assertTrue(output.contains("OpenGL extension \"GL_ARB_texture_non_power_of_two\" not available"), output);
	}
}
