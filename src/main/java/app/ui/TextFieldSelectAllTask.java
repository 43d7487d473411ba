package app.ui;

/**
 * A task to be run inside the Swing thread for execution.
 * 
 *  It selects all text of the {@link AntialiasedTextField} of the given adapter.
 * 
 */
final class TextFieldSelectAllTask implements Runnable {

	private TextFieldFocusAdapter textFieldFocusAdapter;
	
	TextFieldSelectAllTask(TextFieldFocusAdapter textFieldFocusAdapter)
	{
		this.textFieldFocusAdapter = textFieldFocusAdapter;
	}
	
	/* Select all text in a specific {@link JTextComponent}.
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		// The caret goes to the end and is then moved back to 0, which selects the whole text.
		textFieldFocusAdapter.textField.setCaretPosition(textFieldFocusAdapter.textField.getDocument().getLength());
		textFieldFocusAdapter.textField.moveCaretPosition(0);
	}
}
