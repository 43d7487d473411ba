package app.update.download;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.net.http.CookieHttpClient;
import standin.PortalServer;
import util.HexEncoder;

class UpdateDownloaderTest {

	@TempDir
	Path folder;
	/**
	 * The same key is given to the downloader, so xor here makes the bytes it expects to find on
	 * disk.
	 */
	private final byte[] key = "key".getBytes();
	private final List<Object> progress = new ArrayList<Object>();

	/**
	 * XOR with a repeating key undoes itself: byte 4 uses key[1], and applying xor twice gives
	 * back the input.
	 */
	private byte[] xor(byte[] data) {
		byte[] out = data.clone();
		for (int i = 0; i < out.length; i++) out[i] ^= key[i % key.length];
		return out;
	}

	/**
	 * progress::add records every progress message the downloader reports, and the client knows
	 * only this one server.
	 */
	private UpdateDownloader downloader(UpdateFile file, URI server) {
		return new UpdateDownloader(new UpdateFile[] { file }, progress::add,
				new CookieHttpClient(new URI[] { server }, null), key);
	}

	/** A file marked verify is kept when its decoded content matches the hash, else downloaded. */
	@Test
	void verifiedFileIsKeptOnlyWhenItsHashMatches() throws Exception {
		PortalServer server = new PortalServer(0, "1.0.0", "2", "stubs/users.txt");
		try {
			URI url = new URI("http://localhost:" + server.port() + "/app.npx");
			File local = folder.resolve("content.dat").toFile();
			byte[] plain = "local content".getBytes();
			Files.write(local.toPath(), xor(plain));
			// The hash is taken over the decoded bytes, not the encoded file, written as
			// upper-case hex.
			String hash = HexEncoder.encode(MessageDigest.getInstance("SHA-256").digest(plain)).toUpperCase();

			UpdateDownloader keep = downloader(new UpdateFile(url, local, plain.length, hash, true), url);
			keep.downloadAll();
			assertNull(keep.error);
			assertArrayEquals(xor(plain), Files.readAllBytes(local.toPath()));
			assertEquals("Verifying content", progress.get(0));
			assertEquals(0, server.requests.size(), "nothing downloaded");

			// The first hex digit is replaced with 0 and the size is set to 0, so this run is
			// expected to fetch the file again.
			UpdateDownloader fetch = downloader(new UpdateFile(url, local, 0, "0" + hash.substring(1), true), url);
			fetch.downloadAll();
			assertNull(fetch.error);
			byte[] served;
			// The served bytes are fetched directly to compare with the file; this adds one more
			// GET to the server's log.
			try (InputStream in = url.toURL().openStream()) {
				served = readAll(in);
			}
			assertArrayEquals(xor(served), Files.readAllBytes(local.toPath()));
			assertTrue(progress.contains("Updating content"));
		} finally {
			server.stop();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at end of stream, which ends the loop; the buffer is never empty, so 0
		// does not occur.
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
