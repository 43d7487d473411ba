/*
 * A text field for port numbers whose document keeps only digits in the range 1..65535. getPort
 * parses the current text, and losing focus while the text is empty writes the minimum back.
 */
package app.ui.port;

import java.awt.event.FocusEvent;

import javax.swing.text.Document;

import app.ui.SelectAllTextField;

/**
 * Text field for communication ports
 * */
public final class PortField extends SelectAllTextField {

    private static int MIN_PORT = 1;

    private static int MAX_PORT = 65535;

    public PortField() {
        super();
    }

    private PortField(int columns) {
        super(columns);
    }

    @Override
    protected final Document createDefaultModel() {
        // The PortDocument calls back into this field through getPort.
        return new PortDocument(this);
    }

    @Override
    public final String getText() {
        return super.getText();
    }

    /**
     * Throws NumberFormatException when the text is empty; PortDocument relies on that to detect
     * empty text.
     */
    public final int getPort() {
        return Integer.parseInt(super.getText());
    }

    /**
     * Deleting text bypasses the document's clamp, so the field can be left empty; this restores a
     * valid value.
     */
    @Override
    public final void focusLost(FocusEvent e) {
        try {
            Integer.parseInt(super.getText());
        } catch (NumberFormatException nfe) {
            resetToMinimum(MIN_PORT);
        }
    }

    private void resetToMinimum(int min_port) {
        super.setText(new Integer(MIN_PORT).toString());
    }

}
