/*
 * Downloads a list of update files on a SwingWorker thread and reports progress through a
 * listener. For a file marked verify, any local copy is read through the XOR stream with the key
 * and hashed with SHA-256. The copy is fetched again through the client's proxy, with its cookies,
 * only if the hex hash differs. Other files are copied straight from their URL. The first
 * exception stops the loop and is kept in error, and the result is always null.
 */
package app.update.download;

import util.HexEncoder;
import app.net.http.CookieHttpClient;
import app.io.stream.ProgressInputStream;
import app.io.stream.ProgressListener;
import app.io.stream.XorInputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.SwingWorker;

public class UpdateDownloader extends SwingWorker {

    protected UpdateFile[] files;

    private ProgressListener listener;

    private CookieHttpClient connection;

    private byte[] key;

    private MessageDigest digest;

    public UpdateDownloader(UpdateFile[] files, ProgressListener listener,
            CookieHttpClient connection, byte[] key) {
        super();
        this.files = files;
        this.listener = listener;
        this.connection = connection;
        this.key = key;
        try {
            // The Java platform must provide SHA-256, so the empty catch is not expected to run.
            // One digest instance serves every file, because digest() resets it after each check.
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
        }
    }

    protected Exception error = null;

    public Void downloadAll() {
        try {
            byte[] buffer = new byte[1024 * 1024];
            for (UpdateFile uf : files) {
                if (uf.verify) {
                    // download unless the local copy matches the expected hash
                    boolean update = true;
                    if (uf.file.exists()) {
                        listener.onProgress("Verifying content");
                        DigestInputStream stream = new DigestInputStream(
                                new XorInputStream(new ProgressInputStream(new FileInputStream(uf.file),
                                listener), key), digest);
                        // DigestInputStream updates the digest as bytes pass through, so reading
                        // to the end is enough.
                        while (0 < stream.read(buffer)) {
                        }
                        stream.close();
                        byte[] dig = digest.digest();
                        String hash = HexEncoder.encode(dig);
                        // The comparison ignores case, so the expected hash may be written in
                        // either upper- or lower-case hex.
                        if (uf.hash.equalsIgnoreCase(hash)) {
                            update = false;
                            // The skipped file's full size goes through the same 0, amount, 0
                            // sequence that a short download uses below.
                            listener.onProgress(0);
                            listener.onProgress(uf.size);
                            listener.onProgress(0);
                        }
                    }
                    if (update) {
                        listener.onProgress("Updating content");
                        // Opens a new connection through the client's proxy and attaches the
                        // cookies it holds for this URI. The local variable hides the field of the
                        // same name.
                        HttpURLConnection connection = (HttpURLConnection) uf.url.toURL().openConnection(
                                this.connection.getProxy());
                        connection.setRequestProperty("Cookie", this.connection.cookieHeaderFor(uf.url));
                        try (ReadableByteChannel channel = Channels.newChannel(new XorInputStream(
                                new ProgressInputStream(connection.getInputStream(), listener), key));
                                FileOutputStream fileOutput = new FileOutputStream(uf.file)) {
                            // With a blocking source, transferFrom copies until end of stream.
                            // Opening the FileOutputStream has already truncated any old copy.
                            long size = fileOutput.getChannel().transferFrom(channel, 0, Long.MAX_VALUE);
                            // For example, expecting 1000 bytes and receiving 900 reports the
                            // missing 100.
                            if (size != uf.size) {
                                listener.onProgress(0);
                                listener.onProgress((int) (uf.size - size));
                                listener.onProgress(0);
                            }
                        }
                    }
                } else {
                    listener.onProgress("Updating application");
                    // This path uses no proxy, cookies, XOR or hash check.
                    try (ReadableByteChannel channel = Channels.newChannel(new ProgressInputStream(uf.url.toURL().openStream(),
                            listener));
                            FileOutputStream fileOutput = new FileOutputStream(uf.file)) {
                        fileOutput.getChannel().transferFrom(channel, 0, Long.MAX_VALUE);
                    }
                }
            }
        } catch (Exception e) {
            // Files after the failing one are not processed.
            error = e;
        }
        return null;
    }

    @Override
    public Object doInBackground() {
        return downloadAll();
    }

}
