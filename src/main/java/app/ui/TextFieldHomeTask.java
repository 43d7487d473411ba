package app.ui;

/**
 * A task to be run inside the Swing thread for execution.
 * 
 */
final class TextFieldHomeTask implements Runnable {

	private TextFieldFocusAdapter textFieldFocusAdapter;
	
	TextFieldHomeTask(TextFieldFocusAdapter textFieldFocusAdapter)
	{
		this.textFieldFocusAdapter = textFieldFocusAdapter;
	}
	
	/* Set the caret position of a specific AntialiasedTextField and remove the current selection.
	 * The #setCaretPosition(int) method is defined to remove any current selection state no matter
	 * what the currently passed in position is.
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		textFieldFocusAdapter.textField.setCaretPosition(0);
		// Moving to the position the caret already holds leaves mark and dot both at 0, so nothing
		// stays selected.
		textFieldFocusAdapter.textField.moveCaretPosition(0);
	}
}
