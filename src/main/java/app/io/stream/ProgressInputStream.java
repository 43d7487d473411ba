/*
 * Passes reads and skips through to the wrapped stream and, after each one that moved forward,
 * reports the running byte count to the listener. On reset the count is rebuilt from how much the
 * stream says is still available.
 */
package app.io.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ProgressInputStream extends FilterInputStream{
	private ProgressListener listener;
	private int bytesRead = 0;
    private int initialAvailable = 0;
	
	public ProgressInputStream (InputStream is, ProgressListener l) {
		super(is);
		
        // The starting available count that reset measures against, or 0 if the query fails.
        try{ initialAvailable = is.available(); }
        catch (IOException ex){
            initialAvailable = 0;
        }

		this.listener = l;
	}
	
	public final int read() throws IOException {
		int b = in.read();
		if (b >= 0) {
			// Pre-increment, so the first byte reports 1, and end of stream (-1) reports nothing.
			this.listener.onProgress(++bytesRead);
		}
		
		return b;
	}
	
	public final int read(byte[] b) throws IOException {
		int total= in.read(b);
		
		if (total > 0) 
			this.listener.onProgress(bytesRead+= total);
		
		return total;
	}
	
	public final int read(byte[] b, int off, int len) throws IOException {
		int total= in.read(b, off, len);
		
		if (total > 0) 
			this.listener.onProgress(bytesRead+= total);
		
		return total;
	}
	
	public final long skip (long n) throws IOException {
		long total = in.skip(n);
		
		// The compound assignment narrows the long total to int.
		if (total > 0) 
			this.listener.onProgress(bytesRead+= total);
		
		return total;
	}
	public final synchronized void reset() throws IOException {
        in.reset();
		// For example, 1000 bytes available at the start and 900 after reset give a count of 100.
		bytesRead = this.initialAvailable - in.available();
		listener.onProgress(bytesRead);
	}
}
