/*
 * Icon-only button action that marks the owner frame as cancelled and wakes every thread waiting
 * on its lock object.
 */
package app.portal;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ResumeAction extends AbstractAction
{
	private PortalLoginFrame owner;

	ResumeAction(PortalLoginFrame owner, String text, Icon icon)
	{
		super(null, icon);
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		synchronized (owner.lockFrame)
		{
			owner.cancelled = true;
			owner.lockFrame.notifyAll();
		}
	}
}
