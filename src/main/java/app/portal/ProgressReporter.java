/*
 * Turns progress callbacks into overlay updates: strings become the label, and Integer or Long
 * byte counts become a fraction of the expected total.
 */
package app.portal;

import app.io.stream.ProgressListener;

final class ProgressReporter implements ProgressListener
{
	private int total;
	private long bytesDone;
	private long lastBytes;
	private UpdateCheckWorker worker;
	
	ProgressReporter(UpdateCheckWorker worker, int downloadBytes)
	{
		this.worker = worker;
		total = downloadBytes;
		bytesDone = 0;
		lastBytes = 0;
	}
	
	@Override
	public final void onProgress(Object progress)
	{
		// String values are status messages for the user
		if(progress instanceof String) { worker.owner.statusOverlay.setLabel((String) progress); return; }
		if(!(progress instanceof Integer || progress instanceof Long)) return;
		
		long count = progress instanceof Integer ? (Integer) progress : (Long) progress;
		if(count < 0) bytesDone += count;
		// A count below the previous one means a new file started, so the last file's final count
		// is added to bytesDone; e.g. with total 1000, counts 200, 500, then 100 give 0.2, 0.5 and
		// 0.6.
		if(count < lastBytes) bytesDone += lastBytes;
		lastBytes = count;
		worker.owner.statusOverlay.setProgress(((float) bytesDone+lastBytes)/total);
	}
}
