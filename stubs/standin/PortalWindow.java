package standin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Stand-in portal window: the class that PortalServer packs into app.npx and that the loader
 * loads from it and shows after a successful login. It keeps the session it is handed, says who
 * is logged in, with the version text, and its button closes it.
 */
public final class PortalWindow extends JFrame implements ActionListener {

	private final JLabel userLabel = new JLabel("", SwingConstants.CENTER);
	private volatile boolean finished = false;
	private String client, userId, response;

	public PortalWindow(String home, String versionText, byte[] key, String serverUrl) {
		super("Portal " + versionText);
		JButton closeButton = new JButton("Close portal");
		closeButton.addActionListener(this);
		add(new JLabel("Portal " + versionText + " at " + serverUrl, SwingConstants.CENTER), BorderLayout.NORTH);
		add(userLabel, BorderLayout.CENTER);
		add(closeButton, BorderLayout.SOUTH);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(640, 360);
		setLocationRelativeTo(null);
	}

	/** Keeps the session: the serialized client with its cookies, the user id and the login answer. */
	public void buildGS(String client, String userId, String response) {
		this.client = client;
		this.userId = userId;
		this.response = response;
		userLabel.setText("Logged in as " + userId);
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		finish();
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) finish();
	}

	/** Closes the window and wakes the loader, which waits on this object. */
	private void finish() {
		dispose();
		finished = true;
		synchronized (this) {
			notifyAll();
		}
	}
}
