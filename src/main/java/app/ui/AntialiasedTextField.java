package app.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Text field which can optionally be antialiased. When the field gains focus
 * its whole text is selected; when it loses focus the caret is placed at the
 * start of the text, which removes the selection. The content is cut off after
 * a fixed number of characters.
 */
public final class AntialiasedTextField extends JTextField {

    private boolean selectAll;
    private boolean antialias = false;
    /**
     * This listener is created for every instance but is added only by the constructor given
     * selectAll as true.
     */
    private FocusListener focusListener = new TextFieldFocusAdapter(this);

    private AntialiasedTextField(String s, int keyCount) {
        // keyCount becomes the document's character limit. The visible width is fixed at 26
        // columns.
        super(new TextFieldDocument(keyCount), s, 26);
    }

    /**
     * Creates the text field and optionally adds a FocusListener which
     * selects the whole text when the field receives focus.
     * 
     * @param s
     *            the string to start with
     * @param keyCount
     *            the maximum number of characters
     * @param selectAll
     *            true, if the field's content shall be automatically selected
     *            on focus gain.
     */
    private AntialiasedTextField(String s, int keyCount, boolean selectAll) {
        this(s, keyCount);
        if(selectAll)
        {
            addFocusListener(focusListener);
        }
    }

    /**
     * This delegates without adding the select-all focus listener.
     */
    private AntialiasedTextField(int keyCount) {
        this("", keyCount);
    }

    public AntialiasedTextField(int keyCount, boolean selectAll)
    {
        this("", keyCount, selectAll);
    }

    public void enableAntialias(boolean antialias)
    {
        this.antialias = antialias;
    }

    private boolean isAntialias()
    {
        return this.antialias;
    }

    @Override
    public void paint(Graphics g)
    {
        // The hint must be set before super.paint so the text is drawn with it. The cast assumes a
        // Graphics2D context.
        Graphics2D g2 = (Graphics2D)g;
        if(antialias)
        {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        super.paint(g);
    }
}
