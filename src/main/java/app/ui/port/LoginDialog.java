/*
 * Shows a proxy form whose OK button turns the chosen type, host and port into a java.net.Proxy
 * kept in the proxy field, while Cancel and the close box only hide the dialog. Showing the dialog
 * clears that field, so getProxy after hiding tells an OK apart from a dismissal. configure fills
 * the form from saved settings before the dialog is shown.
 */
package app.ui.port;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Proxy settings dialog: no proxy, HTTP or SOCKS, with host and port. After OK getProxy() is
 * the chosen proxy; after Cancel, closing or hiding it is null.
 */
public final class LoginDialog extends JDialog implements ActionListener {

    /**
     * The item order is the index mapping that configure and actionPerformed share: 0 is no proxy,
     * 1 is HTTP and 2 is SOCKS.
     */
    private final JComboBox<String> typeBox = new JComboBox<String>(new String[] { "No proxy", "HTTP", "SOCKS" });
    private final JTextField hostField = new JTextField(20);
    private final PortField portField = new PortField();
    private final JButton okButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");
    private Proxy proxy = null;

    public LoginDialog(Frame owner, boolean modal) {
        super(owner, "Proxy settings", modal);
        JPanel fields = new JPanel(new GridLayout(3, 2, 8, 8));
        fields.add(new JLabel("Proxy"));
        fields.add(typeBox);
        fields.add(new JLabel("Host"));
        fields.add(hostField);
        fields.add(new JLabel("Port"));
        fields.add(portField);
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing hides the dialog without passing through actionPerformed, so proxy keeps the
        // null it was given when the dialog was shown.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
    }

    /**
     * Fills the dialog from the current settings; a direct or null proxy selects no proxy.
     */
    public void configure(Proxy current, String host, Integer port) {
        // Any type other than DIRECT or HTTP selects index 2, so a SOCKS proxy selects SOCKS.
        typeBox.setSelectedIndex(current == null || current.type() == Proxy.Type.DIRECT ? 0
                : current.type() == Proxy.Type.HTTP ? 1 : 2);
        hostField.setText(host);
        portField.setText(port == null ? "" : port.toString());
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Cleared on each showing, so a proxy chosen by an earlier OK is not returned after a
            // later Cancel.
            proxy = null;
        }
        super.setVisible(visible);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            proxy = typeBox.getSelectedIndex() == 0 ? Proxy.NO_PROXY
                    : new Proxy(typeBox.getSelectedIndex() == 1 ? Proxy.Type.HTTP : Proxy.Type.SOCKS,
                            new InetSocketAddress(hostField.getText(), Integer.parseInt(portField.getText())));
        }
        // Both buttons hide the dialog through super. Hiding leaves proxy as it is, because only
        // showing clears it.
        super.setVisible(false);
    }

    public Proxy getProxy() {
        return proxy;
    }

    /**
     * The fields keep whatever was typed, also after Cancel, until configure sets them again.
     */
    public String getProxyHost() {
        return hostField.getText();
    }

    public String getProxyPort() {
        return portField.getText();
    }
}
