/*
 * Receives the running byte count, boxed as an Object.
 */
package app.io.stream;

public interface ProgressListener {
	void onProgress (Object n);
}
