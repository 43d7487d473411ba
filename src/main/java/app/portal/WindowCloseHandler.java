/*
 * On window close, stops the animator from a new thread so the closing event handler returns
 * without waiting for the stop to finish.
 */
package app.portal;

import com.jogamp.opengl.util.FPSAnimator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter
{
	final FPSAnimator animator;
	private PortalLoginFrame owner;

	WindowCloseHandler(PortalLoginFrame owner, FPSAnimator animator)
	{
		super();
		
		this.animator = animator;
	}
	
	@Override
	public final void windowClosing(WindowEvent e)
	{
		new Thread(new AnimatorStopTask(this)).start();
	}
}
