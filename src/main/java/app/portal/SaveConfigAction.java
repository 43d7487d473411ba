/*
 * Shows the login dialog centered on screen and, if a proxy was chosen there, saves the proxy
 * settings as XML, applies them to the service client and starts the update check. The wait cursor
 * and disabled login button set here are undone by the workers when checking or loading ends.
 */
package app.portal;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import app.xml.XmlWriter;

final class SaveConfigAction extends AbstractAction
{
	private PortalLoginFrame window;
	
	SaveConfigAction(PortalLoginFrame window, String text, Icon icon)
	{
		super(null, icon);
		this.window = window;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int w = window.loginDialog.getSize().width, h = window.loginDialog.getSize().height;
		// Centers the dialog; e.g. a 1920-wide screen and a 400-wide dialog give x = 760.
		int x = (d.width-w)/2, y = (d.height-h)/2;
		window.loginDialog.setLocation(x, y);
		window.loginDialog.setVisible(true);
		
		// Save changes to file
		if(window.loginDialog.getProxy() != null)
		{
			XmlWriter xml = new XmlWriter()
			.xmlDeclaration().startElement("PortalConf")
			.startElement("ProxySettings")
				.attribute("type", window.loginDialog.getProxy().type())
				.attribute("host", window.loginDialog.getProxyHost())
				.attribute("port", window.loginDialog.getProxyPort())
				.text(window.loginDialog.getProxy().toString())
				.endElement().endElement();
			
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(window.gC() + "conf.xml")))
			{
				writer.write(xml.toString());
			}
			catch (IOException ex) { }
			
			// Apply the proxy and start the update check
			window.serviceClient.setProxy(window.loginDialog.getProxy());
			window.setCursor(PortalLoginFrame.waitCursor);
			window.loginButton.setEnabled(false);
			new UpdateCheckWorker(window).execute();
		}
	}
}
