/*
 * Answers the platform About menu event with a modal information dialog naming the portal, with no
 * parent window.
 */
package app.portal;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;

import javax.swing.JOptionPane;

public class AboutDialogHandler implements AboutHandler
{
	@Override
	public void handleAbout(AppEvent.AboutEvent event)
	{
		JOptionPane.showMessageDialog(null, "Brightwell Learning Press educational portal.",
				"About", JOptionPane.INFORMATION_MESSAGE);
	}
}
