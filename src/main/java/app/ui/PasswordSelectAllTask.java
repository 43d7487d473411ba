package app.ui;

/**
 * A task to be run inside the Swing thread for execution.
 * 
 *  It selects all text of the {@link AntialiasedPasswordField} of the given adapter.
 */
final class PasswordSelectAllTask implements Runnable {

	private PasswordFocusAdapter passwordFocusAdapter;
	
	PasswordSelectAllTask(PasswordFocusAdapter passwordFocusAdapter)
	{
		this.passwordFocusAdapter = passwordFocusAdapter;
	}
	
	/* Select all text in a specific {@link JTextComponent}.
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		// The caret goes to the end and is then moved back to 0, which selects the whole text.
		passwordFocusAdapter.passwordField.setCaretPosition(passwordFocusAdapter.passwordField.getDocument().getLength());
		passwordFocusAdapter.passwordField.moveCaretPosition(0);
	}
}
