package app.portal;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import app.errors.CheckedAppException;
import app.update.download.UpdateFile;
import app.xml.XmlDocument;
import app.xml.XmlWriter;
import xml.XmlSerializer;

/**
 * Compares the local app.npx version with the server's, queues a download when the comparison
 * calls for one, then hands off to DataUpdateWorker.
 */
final class UpdateCheckWorker extends SwingWorker
{
	final PortalLoginFrame owner;
	
	public UpdateCheckWorker(PortalLoginFrame owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void done() { }

	private Void checkForUpdates()
	{
		String version = null, build = null;
		JarFile jar = null;
		
		// Read the version information from the app.npx manifest
		try { jar = new JarFile(owner.gC() + "app.npx"); } catch (Exception e) { }
		
		if(jar != null)
		{
			try
			{
				version = jar.getManifest().getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
				build = jar.getManifest().getMainAttributes().getValue("Implementation-Build");
			}
			catch (Exception e) { }
			finally { try { jar.close(); } catch (Exception e) { } }
		}
		
		// Without version information, assume the lowest version
		if(version == null || build == null) { version = "0.0.0"; build = "0"; }
		
		@SuppressWarnings("unused")
		String versionString;
		{
			StringBuilder sb = new StringBuilder("v");
			sb.append(version);
			if(build != null && build.length() > 0) sb.append(" (build ").append(build).append(")");
			versionString = sb.toString();
		}
		
		// Build up a list of file (resource) downloads to perform
		ArrayList<UpdateFile> downloads = new ArrayList<UpdateFile>();
		int downloadBytes = 0;
		
		// Now perform a software version check against the server
		try
		{
			XmlWriter xml = new XmlWriter();
			xml.xmlDeclaration()
					.startElement("XmlMessage").startElement("Portal")
					.attribute("action", "versionCheck")
					.startElement("Software")
					.attribute("version", version)
					.attribute("build", build)
					.attribute("api", 2)
					.endElement().endElement().endElement();
			// This blocks on the service client, which is why it runs from doInBackground rather
			// than on the event thread.
			XmlDocument xmlDoc = new XmlDocument(owner.serviceClient.post(xml.toString()));
			xmlDoc.select("Portal");
			// Exactly one Software element is required; zero or several abort the check through
			// the catch below.
			if(xmlDoc.select("Software") != 1) throw new CheckedAppException("Missing software"
					+ " version.");
			
			String serverVersion = xmlDoc.getAttribute("version");
			// A missing build attribute defaults to "0" so parseLong has a number; a non-numeric
			// build on either side throws and ends in the error dialog.
			String serverBuild = xmlDoc.getAttribute("build", "0");
			
			// Version text handed to the portal
			owner.overlayText = "v"+serverVersion+(serverBuild != null && serverBuild.length() > 0 ? (" (build "+serverBuild+")") : "");
			
			// Compare the local version and build against the server's to decide on a data file download
			if(XmlSerializer.compareVersions(version, serverVersion) > 0
					|| (XmlSerializer.compareVersions(version, serverVersion) == 0
					&& Long.parseLong(build) < Long.parseLong(serverBuild)))
			{
				// Only app.npx is replaced. A missing size attribute gives -1, which the check
				// below keeps out of the byte total.
				File localFile = new File(owner.gC()+"app.npx");
				URI downloadPath = new URI(owner.gS() + xmlDoc.getChildText("UpdatePath"));
				int fileSize = Integer.parseInt(xmlDoc.getAttribute("size", "-1"));
				String hash = xmlDoc.getAttribute("hash", "");
				downloads.add(new UpdateFile(downloadPath, localFile, fileSize,				// Update our app.npx file only
						hash, false));
				if(fileSize > 0) downloadBytes += fileSize;
			}
			xmlDoc.close();
		}
		catch (Exception e)
		{
			// Any failure shows the message on the event thread and returns before a
			// DataUpdateWorker is started. A portal loaded before can still be logged in to.
			SwingUtilities.invokeLater(() -> {
				JOptionPane.showMessageDialog(null, "\n"+e.getMessage()+"\n", "Unable to launch Portal", JOptionPane.ERROR_MESSAGE);
				owner.setCursor(PortalLoginFrame.defaultCursor);
				owner.loginButton.setEnabled(owner.mainWindow != null);
			});
			return null;
		}
		
		// Start a separate worker to handle all downloads
		DataUpdateWorker updater = new DataUpdateWorker(this, downloads.toArray(new UpdateFile[0]), new ProgressReporter(this, downloadBytes), owner.serviceClient, owner.gK());
		// This also runs when the list is empty; DataUpdateWorker then reports full progress and
		// still loads the portal class.
		updater.execute();
		return null;
	}

	@Override
	public final Object doInBackground() { return checkForUpdates(); }
	
}
