/*
 * Keeps a port field's text to digits and clamps its value into 1..65535 after every insertion. It
 * reads the value back through the owning field's getPort, so text that is empty after filtering
 * becomes "1".
 */
package app.ui.port;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class PortDocument extends PlainDocument {

    private PortField owner;

    PortDocument(PortField owner) {
        this.owner = owner;
    }

    @Override
    public final void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException {
        if (str == null)
            return;
        // Drops every non-digit, so pasting "80a0" inserts "800".
        String newStr = "";
        for (int i = 0; i < str.length(); i++)
            if (Character.isDigit(str.charAt(i)))
                newStr = newStr + str.charAt(i);

        super.insertString(offset, newStr, attr);

        // The super calls below write straight to the model, so these replacements do not pass
        // through this filter again.
        int port = 0;
        try {
            port = this.owner.getPort();
        } catch (NumberFormatException nfe) {
            // the text holds digits only, so a non-empty one that fails is too large for an int
            port = super.getLength() > 0 ? Integer.MAX_VALUE : 0;
        }
        // For example, typing "9" after "6553" gives 65539, and the whole text is replaced with
        // "65535".
        if (port <= 0) {
            super.remove(0, super.getLength());
            super.insertString(0, new Integer(1).toString(), attr);
        } else if (port > 65535) {
            super.remove(0, super.getLength());
            super.insertString(0, new Integer(65535).toString(), attr);
        }
    }

    /**
     * Applies the same clamp, except that unparsable text, even an overflowing run of digits,
     * counts as 0 and becomes "1".
     */
    private void clampValue(AttributeSet attributes) throws BadLocationException {
        int portValue;

        try {
            portValue = this.owner.getPort();
        } catch (NumberFormatException nfe) {
            portValue = 0;
        }

        if (portValue <= 0) {
            super.remove(0, super.getLength());
            super.insertString(0, new Integer(1).toString(), attributes);
        } else if (portValue > 65535) {
            super.remove(0, super.getLength());
            super.insertString(0, new Integer(65535).toString(), attributes);
        }

    }
}
