/*
 * Text field that listens to its own focus and key events: each focus gain selects the whole text,
 * and Enter moves focus onward.
 */
package app.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * This class extends JTextField in order to select all the contents of the text field
 * when it receives focus. Pressing Enter moves the focus on.
 * 
 */
public class SelectAllTextField extends JTextField implements FocusListener, KeyListener {

    public SelectAllTextField() {
        super();
        installListeners();
    }

    public SelectAllTextField(int columns) {
        super(columns);
        installListeners();
    }

    private SelectAllTextField(String text, int columns)
    {
        super(text, columns);
        installListeners();
    }

    private SelectAllTextField(String text)
    {
        super(text);
        installListeners();
    }

    /**
     * Every constructor calls this exactly once; a second call would register each handler twice.
     */
    private void installListeners()
    {
        addFocusListener(this);
        addKeyListener(this);
    }

    @Override
    public void focusGained(FocusEvent e) {
        // This runs directly in the listener, temporary focus gains included; putting the caret at
        // the end and then moving it to 0 selects everything.
        this.setCaretPosition(this.getDocument().getLength());
        this.moveCaretPosition(0);
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent event) {
        // The Enter press is not consumed, so other key listeners still receive it.
        if(event.getKeyCode() == KeyEvent.VK_ENTER)
        {
            transferFocus();
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

}
