/*
 * Password field capped at a set number of characters and shown 26 columns wide; it can select its
 * text on permanent focus changes through a PasswordFocusAdapter and can paint with antialiasing.
 */
package app.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusListener;

import javax.swing.JPasswordField;

/**
 * Implementation of a password field which can optionally be antialiased
 * or select all characters automatically when entering its focus area.
 *
 */
public final class AntialiasedPasswordField extends JPasswordField {

    private boolean selectAll;
    private boolean antialias = false;
    private FocusListener focusListener = new PasswordFocusAdapter(this);

    private AntialiasedPasswordField(String content, int columns) {
        // The columns argument becomes PasswordDocument's character limit, not the width, so
        // keyCount 8 allows eight characters in a 26-column field.
        super(new PasswordDocument(columns), content, 26);
    }

    private AntialiasedPasswordField(String content, int keyCount, boolean selectAll) {
        this(content, keyCount);
        if(selectAll)
        {
            // The adapter is built for every field but registered only here, when selectAll is
            // true.
            addFocusListener(focusListener);
        }
    }

    private AntialiasedPasswordField(int keyCount) {
        this("", keyCount);
    }

    public AntialiasedPasswordField(int keyCount, boolean selectAll)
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
        Graphics2D g2 = (Graphics2D)g;
        if(antialias)
        {
            // The hint is set before super.paint so that the superclass draws the text with it.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        super.paint(g);
    }
}
