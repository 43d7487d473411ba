/*
 * A Swing panel that passes its enabled state on to its direct children. It also has helpers that
 * recolor a component's titled border or foreground, and that find which container in its subtree
 * directly holds a given component.
 */
package app.ui.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public final class ColorizedPanel extends JPanel {
    private Color titleColor = Color.BLACK;
    private Color highlightColor = Color.RED;

    public ColorizedPanel() {

    }

    private ColorizedPanel(LayoutManager layout) {
        super(layout);
    }

    private ColorizedPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    private ColorizedPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only direct children are updated; components nested in child containers rely on their
        // own parents.
        Component[] components = this.getComponents();
        for (int i = 0; i < components.length; i++)
            components[i].setEnabled(enabled);
    }

    private void applyTitleColor(JComponent component) {
        applyColor(component, this.titleColor);
    }

    private void applyHighlightColor(JComponent component) {
        applyColor(component, this.highlightColor);
    }

    /**
     * A TitledBorder gets the title color and its foreground is left unchanged; any other
     * component gets the color as its foreground.
     */
    private static void applyColor(JComponent component, Color color) {
        if (component.getBorder() instanceof TitledBorder)
            ((TitledBorder) component.getBorder()).setTitleColor(color);
        else
            component.setForeground(color);
    }

    private Container getParentContainer(Component c) {
        Container parent = findParentContainer(this, c);
        if (parent != null)
            return parent;
        // Reached when c is not a descendant of this panel, including when c is the panel itself,
        // since the search starts at its children.
        throw new NullPointerException();
    }

    // Recursively searches the component tree for the container holding c.
    private Container findParentContainer(Container containerToCheck, Component c) {
        Component[] components = containerToCheck.getComponents();
        for (int i = 0; i < components.length; i++) {
            // Compares by identity, so an equal but different component does not match.
            if (components[i] == c)
                return containerToCheck;
            // Searches depth first and returns the first container found, so a match under an
            // earlier child wins over later siblings.
            if (components[i] instanceof Container) {
                Container container = findParentContainer((Container) components[i], c);
                if (container != null)
                    return container;
            }
        }
        return null;
    }
}
