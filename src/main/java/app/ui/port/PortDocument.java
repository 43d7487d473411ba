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
        String newStr = new String("");
        for (int i = 0; i < str.length(); i++)
            if (Character.isDigit(str.charAt(i)))
                newStr = newStr + str.charAt(i);

        super.insertString(offset, newStr, attr);

        AttributeSet attri = attr;
        int k = 0;
        try {
            k = this.owner.installListeners();
        } catch (NumberFormatException nfe) {
            // the text holds digits only, so a non-empty one that fails is too large for an int
            k = super.getLength() > 0 ? Integer.MAX_VALUE : 0;
        }
        if (k <= 0) {
            super.remove(0, super.getLength());
            super.insertString(0, new Integer(1).toString(), attri);
        } else if (k > 65535) {
            super.remove(0, super.getLength());
            super.insertString(0, new Integer(65535).toString(), attri);
        }
    }

    private void clampValue(AttributeSet attributes) throws BadLocationException {
        int portValue;

        try {
            portValue = this.owner.installListeners();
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
