package app.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

/**
 * Focus listener for an {@link AntialiasedPasswordField}. On a permanent focus gain
 * all text is selected, on a permanent focus loss the caret moves to the start.
 * The work is passed to the Swing event thread.
 * 
 */
final class PasswordFocusAdapter extends FocusAdapter {

	final AntialiasedPasswordField passwordField;
	
	PasswordFocusAdapter(AntialiasedPasswordField passwordField)
	{
		this.passwordField = passwordField;
	}
	
	@Override
	public final void focusGained(FocusEvent focusEvent)
	{
		// Temporary focus changes, such as another window briefly taking focus, leave the caret
		// and selection unchanged.
		if(focusEvent.isTemporary())
		{
			return;
		}
		
		// The selection is deferred so that it is made after the focus change has been processed.
		SwingUtilities.invokeLater(new PasswordSelectAllTask(this));
	}
	
	@Override
	public final void focusLost(FocusEvent focusEvent)
	{
		if(focusEvent.isTemporary())
		{
			return;
		}
		SwingUtilities.invokeLater(new PasswordHomeTask(this));
	}
}
