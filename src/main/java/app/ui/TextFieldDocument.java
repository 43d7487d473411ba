package app.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*
 * A document that cuts its content off after a fixed number of characters.
 */
final class TextFieldDocument extends PlainDocument {

	private int nChars;
	
	TextFieldDocument(int nChars)
	{
		super();
		this.nChars = nChars;
	}	
	
	@Override
	public final void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException
	{
		super.insertString(offset, s, attributeSet);
		// Everything past nChars is trimmed after the insert. With limit 4 and existing "ab",
		// inserting "cdef" leaves "abcd".
		super.replace(nChars, getLength()-nChars, "", attributeSet);		
	}
	
	@Override
	public final void replace(int offset, int length, String text, AttributeSet attributeSet) throws BadLocationException
	{
		// A null replacement is ignored entirely, so the replaced range is not removed either.
		if(text == null)
		{
			return;
		}
		if(offset < nChars) //Only allow replacing within the character limit.
		{
			super.replace(offset, length, text, attributeSet);
			super.replace(nChars, getLength()-nChars, "", attributeSet);
		}
	}
}
