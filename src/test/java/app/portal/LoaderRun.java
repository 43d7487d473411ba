package app.portal;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the loader frame as main() does: the constructor on a thread of its own, which it blocks
 * until the login is cancelled or the portal has finished.
 */
final class LoaderRun {
	final Thread thread;
	final PortalLoginFrame frame;

	private LoaderRun(String server, File home) throws Exception {
		System.setProperty("portal.server", server);
		System.setProperty("portal.home", home.getPath());
		List<Frame> before = Arrays.asList(Frame.getFrames());
		thread = new Thread(() -> {
			try {
				new PortalLoginFrame();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();
		await("the loader frame", () -> find(before) != null);
		frame = find(before);
	}

	static LoaderRun start(String server, File home) throws Exception {
		return new LoaderRun(server, home);
	}

	private static PortalLoginFrame find(List<Frame> before) {
		for (Frame f : Frame.getFrames()) {
			if (f instanceof PortalLoginFrame && !before.contains(f) && f.isShowing() && ((PortalLoginFrame) f).loginButton != null) return (PortalLoginFrame) f;
		}
		return null;
	}

	/** Waits until the update check has finished and enabled the login button. */
	LoaderRun loaded() {
		await("the login button enabled", () -> frame.loginButton.isEnabled());
		return this;
	}

	boolean ended() throws InterruptedException {
		thread.join(20000);
		return !thread.isAlive();
	}

	/** Ends a run that a test left open, as the exit button does. */
	void close() throws Exception {
		for (JDialog d : dialogs()) SwingUtilities.invokeAndWait(d::dispose);
		if (frame.isVisible()) {
			synchronized (frame.lockFrame) {
				frame.cancelled = true;
				frame.lockFrame.notifyAll();
			}
		}
		thread.join(20000);
	}

	<T extends Component> T component(Class<T> type) {
		return component(frame, type);
	}

	static <T extends Component> T component(Container root, Class<T> type) {
		return all(root, type).stream().findFirst().orElse(null);
	}

	/** The button that runs an action of that class, such as the exit button's ResumeAction. */
	JButton button(Class<?> action) {
		return all(frame, JButton.class).stream().filter(b -> action.isInstance(b.getAction())).findFirst().get();
	}

	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new java.util.ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(all((Container) c, type));
		}
		return found;
	}

	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static List<JDialog> dialogs() {
		List<JDialog> showing = new java.util.ArrayList<JDialog>();
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) showing.add((JDialog) w);
		}
		return showing;
	}

	/** Waits for the dialog with that title, returns its message and presses its OK button. */
	static String answerDialog(String title) throws Exception {
		await("the dialog " + title, () -> dialogs().stream().anyMatch(d -> title.equals(d.getTitle())));
		JDialog dialog = dialogs().stream().filter(d -> title.equals(d.getTitle())).findFirst().get();
		String message = String.valueOf(component(dialog, JOptionPane.class).getMessage());
		JButton ok = component(dialog, JButton.class);
		SwingUtilities.invokeAndWait(ok::doClick);
		return message;
	}

	/** Clicks the component's centre and presses the keys, as a user at the keyboard does. */
	static void clickAndType(Component target, int... keys) throws Exception {
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		java.awt.Point p = target.getLocationOnScreen();
		robot.mouseMove(p.x + target.getWidth() / 2, p.y + target.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		for (int key : keys) robot.keyPress(key);
		for (int i = keys.length - 1; i >= 0; i--) robot.keyRelease(keys[i]);
		robot.waitForIdle();
	}
}
