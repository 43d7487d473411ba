/*
 * Shows the stored message in an error dialog, then ends the JVM with status 1 once the dialog is
 * dismissed.
 */
package app.portal;

import javax.swing.JOptionPane;

final class ErrorExitTask implements Runnable
{
	private String message;
	private PortalLoginFrame owner;

	ErrorExitTask(PortalLoginFrame owner, String message)
	{
		this.message = message;
	}
	
	@Override
	public final void run()
	{
		JOptionPane.showMessageDialog(null, message, "Unavailable extension", JOptionPane.ERROR_MESSAGE);
		System.exit(1);
	}
}
