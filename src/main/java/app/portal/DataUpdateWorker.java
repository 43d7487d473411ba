/*
 * Runs the queued update downloads as a background task and then loads the portal class by
 * reflection and constructs its main window. UpdateCheckWorker creates it with the file list and a
 * progress reporter. It reads and writes state on that worker's owner frame: the status overlay,
 * mainWindow, the login button and the cursor. When it finishes, the login button is re-enabled
 * and the cursor reset, whether the download or the portal start failed.
 */
package app.portal;

import java.lang.reflect.Constructor;

import javax.swing.JOptionPane;

import app.io.stream.ProgressListener;
import app.net.http.CookieHttpClient;
import app.update.download.UpdateDownloader;
import app.update.download.UpdateFile;

final class DataUpdateWorker extends UpdateDownloader
{
	private UpdateCheckWorker worker;
	
	DataUpdateWorker(UpdateCheckWorker worker, UpdateFile[] downloads, ProgressListener listener, CookieHttpClient client, byte[] key)
	{
		super(downloads, listener, client, key);
		
		this.worker = worker;
	}

	@Override
	public final Void downloadAll()
	{
		// An empty list skips the base download, so the overlay still reaches full progress.
		if(files.length <= 0)
		{
			// Nothing to download: report completion
			worker.owner.statusOverlay.setProgress(1.0f);
			return null;
		}
		else return super.downloadAll();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void done()
	{
		// A download error is only reported; loading the portal still goes ahead.
		if(error != null) JOptionPane.showMessageDialog(null, "There was an error while updating data files.\n\nIf the problem persists, please call or email\nthe Brightwell Learning Press technical\nsupport department.", "Error!", JOptionPane.ERROR_MESSAGE);
		
		// Load and instantiate the portal class
		try
		{
			// Loads the class through the given loader and looks up its (String, String, byte[],
			// String) constructor. Any reflection failure is reported, leaving mainWindow
			// unassigned.
			Class portalClass = Class.forName(worker.owner.gPC(), true, worker.owner.gSVCL());
			Constructor constructor = portalClass.getConstructor(String.class, String.class, byte[].class, String.class);
			worker.owner.rN(portalClass);
			
			worker.owner.mainWindow = constructor.newInstance
			(
				worker.owner.gC(), worker.owner.overlayText, worker.owner.gK(), worker.owner.gS()
			);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "Error while starting portal.", "Brightleaf Portal (" + worker.owner.overlayText + ")", JOptionPane.ERROR_MESSAGE);
		}
		
		// Runs whether the portal was constructed or not.
		worker.owner.loginButton.setEnabled(true);
		worker.owner.setCursor(PortalLoginFrame.defaultCursor);
		worker.owner.repaint();
	}

	@Override
	public final Object doInBackground() { return downloadAll(); }
}
