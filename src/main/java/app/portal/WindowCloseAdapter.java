/*
 * Puts the saved tablet Flicks property back on the login frame when the window starts closing,
 * using the flags recorded after the frame was shown.
 */
package app.portal;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter {
	private PortalLoginFrame owner;
	
	WindowCloseAdapter(PortalLoginFrame startFrame) {
		this.owner = startFrame;
	}
	
	@Override
	public final void windowClosing(final WindowEvent e) {
		//  restore the Flicks settings
		this.owner.uW(this.owner.flickFlags);
	}	
}
