/*
 * Shows an undecorated login window whose background, progress overlay and text are drawn with
 * JOGL, while Swing fields and buttons sit on top of the GL panel. The constructor builds
 * everything on the calling thread, starts an animator and an update-check worker, then blocks on
 * the frame's own monitor. A successful login in actionPerformed, a cancel key in handleKeyEvent,
 * or wakeLoader releases it. After a cancel the frame is disposed and main exits; otherwise the
 * mainWindow object is made visible by reflection and the constructor waits on it until its
 * isFinished method returns true. The GL callbacks share the loader image, status overlay, text
 * renderers and texture array that the constructor sets up.
 */
package app.portal;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.util.FPSAnimator;
import com.jogamp.opengl.util.awt.TextRenderer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Scanner;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.imgscalr.Scalr;
import org.jdesktop.swingx.prompt.PromptSupport;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinNT.HANDLE;

import app.ui.theme.Launcher;
import app.portal.render.ImageTextureRenderer;
import app.ui.panel.ColorizedPanel;
import app.font.FontLoader;
import app.gl.GlRenderer;
import app.ui.port.LoginDialog;
import app.ui.AntialiasedPasswordField;
import app.ui.AntialiasedTextField;
import app.xml.XmlDocument;
import app.xml.XmlWriter;
import app.overlay.Bounds;
import app.overlay.ProgressOverlay;
import app.errors.ServiceException;
import app.errors.WrappedRuntimeException;
import app.os.OsUtil;
import app.os.PenUser32;

/**
 * Undecorated login frame which renders the loader screen with JOGL and hands
 * over to the portal main window after a successful login.
 */
public final class PortalLoginFrame extends JFrame implements GLEventListener, AWTEventListener, ActionListener {
	
	private static String resourcePath;
	
	//  base URL of the portal server
	final String gS() {
		// Read on every call, so the servlet URI built in the constructor and in loadProxySettings
		// is this value followed by /PortalServlet.
		return System.getProperty("portal.server");
	}
	//  base directory of the local data and configuration
	final String gC() {
		// Falls back to the working directory when portal.home is unset; a separator is appended
		// only if missing, e.g. /opt/portal becomes /opt/portal/, so callers can append file names
		// such as conf.xml directly.
		String home = System.getProperty("portal.home", System.getProperty("user.dir"));
		return home.endsWith(File.separator) ? home : home + File.separator;
	}
	/**
	 * Creates a new class loader on each call over the app.npx archive in the configuration
	 * directory, with this class's loader as parent; a malformed URL is rethrown unchecked.
	 */
	final ClassLoader gSVCL() {
		try {
			return new URLClassLoader(new URL[] { new File(this.gC() + "app.npx").toURI().toURL() }
									, this.getClass().getClassLoader());
		} catch (MalformedURLException e) {
			throw new WrappedRuntimeException(e);
		}
	}
	/**
	 * Opens app.npx only long enough to read the Main-Class attribute of its manifest; an I/O
	 * failure is rethrown unchecked.
	 */
	final String gPC() {
		try (JarFile jar = new JarFile(this.gC() + "app.npx")) {
			return jar.getManifest().getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
		} catch (IOException e) {
			throw new WrappedRuntimeException(e);
		}
	}
	final byte[] gK() {
		// Encodes the portal.key system property with the platform default charset.
		return System.getProperty("portal.key", "").getBytes();
	}
	//  disables Flicks for the window with the given title
	final int rW(String title) {
		// On other systems nothing is changed and 0 is returned, which uW never uses because it
		// returns early there too.
		if (!OsUtil.isWindows()) return 0;
		// FindWindow matches the exact title, which is why the constructor gives the frame a
		// temporary unique title before calling this.
		HWND window = PenUser32.INSTANCE.FindWindow(null, title);
		HANDLE old = PenUser32.INSTANCE.GetProp(window, TABLET_PROPERTY);
		// An absent property counts as no flags; both disable bits are ORed onto the old value
		// rather than replacing it, and the old value is returned so uW can write it back.
		int flags = old == null ? 0 : (int) Pointer.nativeValue(old.getPointer());
		PenUser32.INSTANCE.SetProp(window, TABLET_PROPERTY
				, new HANDLE(new Pointer(flags | TABLET_DISABLE_FLICKS | TABLET_DISABLE_FLICKFALLBACKKEYS)));
		return flags;
	}
	//  restores the Flicks settings returned by rW
	final void uW(final int flags) {
		if (!OsUtil.isWindows()) return;
		// Uses the frame's own native window handle instead of a title lookup and writes the saved
		// value back unchanged.
		PenUser32.INSTANCE.SetProp(new HWND(Native.getWindowPointer(this)), TABLET_PROPERTY
				, new HANDLE(new Pointer(flags)));
	}
	static native int shexec(String command);
	//  a Java start has no natives to register on the portal class
	final void rN(final Class clazz) {
	}
	
	/**
	 * Window property read and written by rW and uW; the two bits below are ORed into it.
	 */
	private static final String TABLET_PROPERTY = "MicrosoftTabletPenServiceProperty";
	private static final int TABLET_DISABLE_FLICKS = 0x00010000;
	private static final int TABLET_DISABLE_FLICKFALLBACKKEYS = 0x00100000;
	
	/**
	 * Property value found before rW changed it; WindowCloseAdapter passes it to uW when the
	 * window closes.
	 */
	int flickFlags = 0;
	/**
	 * Monitor on which the constructor waits and every notifier synchronizes; it is this frame
	 * itself.
	 */
	protected JFrame lockFrame;
	
	/**
	 * Set by the cancel keys and read by the constructor once it wakes, to choose between
	 * disposing and opening the main window.
	 */
	protected boolean cancelled = false;
	/**
	 * Drawn by display when non-null and also placed in the titles of error dialogs.
	 */
	protected String overlayText = null;
	private String pendingText;
	private String copyrightNotice = "\u00A9 2015 Brightleaf Learning Co."
									+ "  U.S. Patent No. 8,898,243";
	private Image iconImage;
	private Dimension screenSize;
	/**
	 * Accessed through reflection: setVisible, isFinished and buildGS are looked up by name, and
	 * the constructor waits on its monitor.
	 */
	protected Object mainWindow;
	protected ProgressOverlay statusOverlay;
	private GLJPanel glCanvas;
	private Font titleFont;
	private Font bodyFont;
	private float baseFontSize;
	private TextRenderer titleRenderer, copyrightRenderer;
	
	private JPanel loginPanel;
	private JTextField userIdField;
	private JTextField passwordField;
	protected JButton loginButton;
	protected PortalServiceClient serviceClient = null;
	
	private static Color backgroundColor;
	/**
	 * Single texture name generated in init, shared with the loader image renderer and deleted in
	 * dispose.
	 */
	private int[] textureIds = new int[1];
	private double textWidthSum = 0.0;
	private double textHeightSum = 0.0;
	private long frameCount = 0L;
	
	private GlRenderer loaderImage = null;
	
	private static Cursor busyCursor;
	protected static final Cursor defaultCursor = Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR );
	protected static final Cursor waitCursor = Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR );
	
	static {
		Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );
		Launcher.setup(2);
		// Initialises JOGL's profiles once, before the constructor creates any capabilities object
		// or GL panel.
		GLProfile.initSingleton();
	}
	
	private static void noOp() {
	}
	
	/**
	 * Builds the frame on this thread, which it blocks until the login is cancelled or the portal
	 * has finished, then ends the program.
	 */
	public static void main(String[] args) throws Exception {
		// Reached only after the constructor stops blocking; exit then ends the JVM even while
		// other threads are still alive.
		new PortalLoginFrame();
		System.exit(0);
	}
	
	/**
	 * Builds and shows the login screen, then blocks until the login is
	 * cancelled or the main window reports that it has finished.
	 */
	public PortalLoginFrame() throws Exception {
		// use this class loader as context class loader of the current thread
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		
		// Loaded first because the text renderers, fields and status overlay below all derive
		// sized copies from these two fonts.
		titleFont = FontLoader.loadFont("/fonts/Inconsolata.otf");
		bodyFont = FontLoader.loadFont("/fonts/AvantGardeBook.otf");
		// Client without proxy; loadProxySettings may replace it before the login dialog reads its
		// proxy.
		serviceClient = new PortalServiceClient(
							new URI[] { new URI(this.gS() + "/PortalServlet") }
																					, null);
		
		//  make sure the data folder exists
		File dataFolder = new File(this.gC() + "data");
		// The result is not checked; an existing folder is left as it is.
		dataFolder.mkdirs();
		
		// Must be set before the worker starts and before the wait below, since every notifier
		// synchronizes on this field.
		lockFrame = this;
		
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch ( Exception ex ) {
			// keep the default look and feel
		}
		
		// Only on macOS, so other systems never try to load the platform classes that
		// registerAboutHandler looks up.
		if ( System.getProperty("os.name").contains("OS X") ) {
			registerAboutHandler();
		}
		
		this.iconImage = new ImageIcon(PortalLoginFrame.class.getResource("/img/icon.png")).getImage();
		
		// Restores the tablet property on closing, using flickFlags saved after the frame is
		// shown.
		this.addWindowListener(new WindowCloseAdapter(this));
		
		this.setTitle("Brightleaf Portal");
		this.setIconImage(iconImage);
		
		// Has to come before pack below, because a frame that is already displayable cannot change
		// its decoration.
		this.setUndecorated(true);
		this.setResizable(false);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setBackground(Color.WHITE);
		
		Toolkit.getDefaultToolkit().addAWTEventListener(this, -1L);
		
		// The GL2 profile is needed because display and reshape use fixed-function matrix, colour
		// and blend calls.
		final GLCapabilities capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL2));
		glCanvas = new GLJPanel(capabilities);
		// A null layout lets the login band and the buttons keep absolute, scaled bounds over the
		// GL drawing.
		glCanvas.setLayout(null);
		glCanvas.setFocusable(false);
		
		// Design size of the loader layout; every position below is given in these pixels and
		// multiplied by baseFontScale.
		Dimension preferredSize = new Dimension(2560, 1440);
		
		//  shrink the frame when it would not fit into 90 percent of the display
		GraphicsDevice displayDevice = this.getGraphicsConfiguration().getDevice();
		DisplayMode displayMode = displayDevice.getDisplayMode();
		
		// Example: on a 1920x1080 display 1728 < 2560, so scale = min(0.75, 0.75) * 0.9 = 0.675
		// and the panel becomes 1728x972; a display of at least 2845x1600 keeps the full size.
		if (displayMode.getWidth() *0.9 < preferredSize.width
							|| displayMode.getHeight() *0.9 < preferredSize.height) {
			// retain aspect ratio for image scaling later
			double scale = Math.min(displayMode.getWidth()/(double)preferredSize.width
												, displayMode.getHeight()/(double)preferredSize.height);
			
			// add compensating margin of ten percent
			scale *= 0.9;
			preferredSize = new Dimension((int)(preferredSize.width*scale)
											, (int)(preferredSize.height*scale));
		}
		
		this.glCanvas.setPreferredSize(preferredSize);
		//  compute the font sizes
		float baseFontScale = (float)preferredSize.width / 2560.0f;
		this.baseFontSize = 64.0f*baseFontScale;
		this.titleRenderer = new TextRenderer(this.titleFont.deriveFont(32.0f*baseFontScale)
																	, true, false);
		this.copyrightRenderer = new TextRenderer(this.bodyFont.deriveFont(28.0f*baseFontScale)
																	, true, false);
		
		//  background image of the loader screen
		this.loaderImage = new ImageTextureRenderer(0,ImageIO.read(this.getClass()
					.getResourceAsStream("/img/loader.jpg")), 0, 0, 0, 0, 0, 0);
		
		this.statusOverlay = new ProgressOverlay(this.titleFont.deriveFont(this.baseFontSize), 0.0f);
		this.statusOverlay.setLabel("Checking for updates");
		//  create the widgets to be placed over loader background as separate panel
		loginPanel = new ColorizedPanel();
		loginPanel.setOpaque(false);
		loginPanel.setLayout(null);
		// Band from y=1175 to 1440 of the design layout; at scale 0.675 it starts at 793 and is
		// 178 high. The fields and login button below are placed relative to it, not to the GL
		// panel.
		loginPanel.setBounds(0, (int)(1175.0f*baseFontScale)
								, preferredSize.width, (int)(265.0f*baseFontScale));
		loginPanel.setFocusable(false);
		this.glCanvas.add(loginPanel);
		
		//  load the proxy settings, if any
		this.loadProxySettings();
		
		// Configured after loadProxySettings so it receives the proxy, host and port from
		// conf.xml; host and port may be filled even when no proxy was applied, because they are
		// stored before the type is checked.
		loginDialog = new LoginDialog(this, true);
		loginDialog.configure(this.serviceClient.getProxy(), this.proxyHost, this.proxyPort);
		// Cog button whose action is given this frame; each of its four icons is read and scaled
		// to 100 design pixels.
		final JButton resetButton = new JButton(new SaveConfigAction(this, null
				, new ImageIcon(Scalr.resize(ImageIO.read(this.getClass()
							.getResourceAsStream("/img/cogs.png"))
									, Scalr.Method.ULTRA_QUALITY, (int)(100.0f*baseFontScale)
									, Scalr.OP_ANTIALIAS) ) ));
		//  decorate the reset button (cogs) for various mouse states
		resetButton.setRolloverIcon(new ImageIcon(Scalr.resize(ImageIO
					.read(this.getClass().getResourceAsStream("/img/cogsO.png"))
						, Scalr.Method.ULTRA_QUALITY, (int)(100.0f*baseFontScale)
						, Scalr.OP_ANTIALIAS)));
		resetButton.setRolloverSelectedIcon(new ImageIcon(Scalr
				.resize(ImageIO.read(this.getClass().getResourceAsStream("/img/cogsS.png"))
						, Scalr.Method.ULTRA_QUALITY, (int)(100.0f*baseFontScale)
						, Scalr.OP_ANTIALIAS)));
		resetButton.setSelectedIcon(new ImageIcon(Scalr
				.resize(ImageIO.read(this.getClass().getResourceAsStream("/img/cogsS.png"))
						, Scalr.Method.ULTRA_QUALITY, (int)(100.0f*baseFontScale)
						, Scalr.OP_ANTIALIAS)));
		resetButton.setOpaque(false);
		resetButton.setContentAreaFilled(false);
		resetButton.setRolloverEnabled(true);
		resetButton.setBorderPainted(false);
		resetButton.setBounds((int)(675.0f*baseFontScale), (int)(1255.0f*baseFontScale)
												, (int)(100.0f*baseFontScale)
												, (int)(75.0f*baseFontScale) );
		// Not focusable, like the other image buttons except login, so keyboard focus stays with
		// the text fields and login button.
		resetButton.setFocusable(false);
		resetButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.glCanvas.add(resetButton);
		
		userIdField = new AntialiasedTextField(64, true);
		((AntialiasedTextField)userIdField).enableAntialias(true);
		PromptSupport.setPrompt("User ID", userIdField);
		// The prompt stays visible while the field is empty, even after it gains focus.
		PromptSupport.setFocusBehavior(PromptSupport.FocusBehavior.SHOW_PROMPT, userIdField);
		userIdField.setFont(this.titleFont.deriveFont(this.baseFontSize));
		userIdField.setOpaque(false);
		userIdField.setBorder(null);
		userIdField.setBounds((int)(799.0f*baseFontScale), (int)(82.0f*baseFontScale)
				, (int)(790.0f*baseFontScale), (int)(67.0f*baseFontScale));
		loginPanel.add(userIdField);
		// Declared as JTextField, so actionPerformed reads the password through getText.
		this.passwordField = new AntialiasedPasswordField(64, true);
		((AntialiasedPasswordField)passwordField).enableAntialias(true);
		PromptSupport.setPrompt("Password", passwordField);
		PromptSupport.setFocusBehavior(PromptSupport.FocusBehavior.SHOW_PROMPT, passwordField);
		passwordField.setFont(this.titleFont.deriveFont(this.baseFontSize));
		passwordField.setOpaque(false);
		passwordField.setBorder(null);
		passwordField.setBounds((int)(1650.0f*baseFontScale), (int)(82.0f*baseFontScale)
				, (int)(690.0f*baseFontScale), (int)(67.0f*baseFontScale));
		loginPanel.add(passwordField);
		
		this.loginButton = new JButton(new ImageIcon(Scalr.resize(ImageIO
				.read(this.getClass().getResourceAsStream("/img/login.png"))
											, Scalr.Method.ULTRA_QUALITY
											, (int)(85.0f*baseFontScale)
											, Scalr.OP_ANTIALIAS)));
		this.loginButton.setRolloverIcon(new ImageIcon(Scalr.resize(ImageIO
				.read(this.getClass().getResourceAsStream("/img/loginO.png"))
											, Scalr.Method.ULTRA_QUALITY
											, (int)(85.0f*baseFontScale)
											, Scalr.OP_ANTIALIAS)));
		this.loginButton.setOpaque(false);
		this.loginButton.setContentAreaFilled(false);
		this.loginButton.setRolloverEnabled(true);
		this.loginButton.setBorder(null);
		this.loginButton.setBorderPainted(false);
		this.loginButton.setBounds((int)(2370f*baseFontScale), (int)(70.0f*baseFontScale)
											, (int)(85.0f*baseFontScale)
											, (int)(85.0f*baseFontScale) );
		this.loginButton.setFocusable(true);
		loginButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		loginPanel.add(loginButton);
		
		// disable login button for now: this control is enabled by worker thread
		this.loginButton.setEnabled(false);
		
		final JButton cancelButton = new JButton(new ResumeAction(this, null
				, new ImageIcon(Scalr.resize(ImageIO
						.read(this.getClass().getResourceAsStream("/img/appexit.png"))
									, Scalr.Method.ULTRA_QUALITY
									, (int)(93.0f*baseFontScale)
									, Scalr.OP_ANTIALIAS)))) ;
		cancelButton.setRolloverIcon(new ImageIcon(Scalr.resize(ImageIO
				.read(this.getClass().getResourceAsStream("/img/appexitO.png"))
									, Scalr.Method.ULTRA_QUALITY
									, (int)(93.0f*baseFontScale)
									, Scalr.OP_ANTIALIAS)));
		cancelButton.setOpaque(false);
		cancelButton.setContentAreaFilled(false);
		cancelButton.setRolloverEnabled(true);
		cancelButton.setBorder(null);
		cancelButton.setBorderPainted(false);
		// Same x as the login button, but placed on the GL panel near the top rather than in the
		// login band, so the two do not overlap.
		cancelButton.setBounds((int)(2370f*baseFontScale), (int)(75.0f*baseFontScale)
											, (int)(93.0f*baseFontScale)
											, (int)(93.0f*baseFontScale) );
		cancelButton.setFocusable(false);
		cancelButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		this.glCanvas.add(cancelButton);
		
		Container contentPane = this.getContentPane();
		
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this.glCanvas, BorderLayout.CENTER);
		
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
		
		glCanvas.addGLEventListener(this);
		// The button and Enter in either field all reach the same actionPerformed.
		loginButton.addActionListener(this);
		userIdField.addActionListener(this);
		passwordField.addActionListener(this);
		
		// pack sizes the frame from the GL panel's preferred size, which the centring below relies
		// on.
		this.pack();
		
		this.getGraphicsConfiguration().getBounds();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int frameWidth = this.getSize().width;
		int frameHeight = this.getSize().height;
		// Centres on the screen, e.g. a 1728x972 frame on 1920x1080 is placed at 96,54.
		this.setLocation((screenSize.width - frameWidth) / 2
						, (screenSize.height - frameHeight) / 2);
		
		
		// Must precede rW, which needs the native window to exist before it can be found by title.
		this.setVisible(true);
		//  a unique title identifies this window while Flicks gets disabled
		String originalTitle = this.getTitle();
		// The random suffix makes the title unique so FindWindow in rW finds this frame; the
		// original title is restored right after.
		this.setTitle(originalTitle + " (disabling Flicks " + Math.random() + ")");
		this.flickFlags = this.rW(this.getTitle());
		this.setTitle(originalTitle);
		
		// Redraws the GL panel five times per second; the window close handler is given the
		// animator.
		FPSAnimator animator = new FPSAnimator(this.glCanvas, 5, true);
		this.addWindowListener(new WindowCloseHandler(this, animator));
		animator.start();
		// set the busy cursor to indicate login in progress
		this.setCursor(waitCursor);

		// wait until the login succeeded or was cancelled
		new UpdateCheckWorker(this).execute();
		// Released by a successful login in actionPerformed, by a cancel key in handleKeyEvent, or
		// by wakeLoader; all three notify on lockFrame.
		synchronized ( lockFrame ) {
			lockFrame.wait();
		}

		// From here the loader screen is torn down whichever way the wait ended.
		animator.stop();
		this.setVisible(false);
		
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		
		// After a cancel the frame is disposed and main then exits the program.
		if (this.cancelled) {
			this.dispose();
			return;
		}
		
		//  show the main window and wait until it has finished
		try {
			// Any failure to show the main window is ignored and the wait below still runs.
			this.mainWindow.getClass().getMethod("setVisible", boolean.class)
											.invoke(this.mainWindow, true);
		}
		catch (Exception e) {
			// ignored
		}
		// Loops because a wake-up alone does not mean completion: isFinished is re-checked after
		// each notify on mainWindow. mainWindow must be non-null here whenever the login was not
		// cancelled.
		synchronized ( this.mainWindow ) {
			Method finishMethod = this.mainWindow.getClass().getMethod("isFinished");
			while ( ! (boolean) finishMethod.invoke(this.mainWindow) ) {
				this.mainWindow.wait();
			}
		}
	}
	
	/**
	 * Releases the constructor without setting cancelled, so it goes on to the main window path.
	 */
	private void wakeLoader()
	{
		synchronized ( lockFrame ) {
			lockFrame.notifyAll();
		}
	}
	
	// reports a missing extension in a separate thread and throws
	private void requireExtension(GL2 gl, String extension)
	{
		// Without the extension, an error task runs on its own thread and the exception stops init
		// before any texture is generated.
		if (!gl.isExtensionAvailable(extension)) {
			final String message = "OpenGL extension \"" + extension + "\" not available";
			new Thread(new ErrorExitTask(this, message)).start();
			throw new RuntimeException(message);
		}
	}
	
	@Override
	public final void init(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		int[] value = new int[1];
		
		//  the maximum texture size is queried but not evaluated
		gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, value, 0);
		this.requireExtension(gl, "GL_ARB_texture_non_power_of_two");
		
		// One texture name is generated and handed to the loader image, which then selects index 0
		// of that array.
		gl.glGenTextures(1, this.textureIds, 0);
		((ImageTextureRenderer) this.loaderImage).setTextureIds(this.textureIds);
		((ImageTextureRenderer) this.loaderImage).selectTexture(0);
	}
	
	@Override
	public final void dispose(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		gl.glDeleteTextures(1, this.textureIds, 0);
	}
	
	@Override
	public final void display(GLAutoDrawable drawable) {
		final GL2 gl = drawable.getGL().getGL2();
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		
		if (this.loaderImage != null) this.loaderImage.render(drawable);
		
		if (this.statusOverlay != null) this.statusOverlay.render(drawable);
		
		//  draw the overlay text, if any
		if (this.overlayText != null) {
			// Placed at fixed fractions of the surface: on the 2560x1440 layout that is 150 and
			// 290 pixels from the lower left corner, in white at 75 percent opacity.
			this.titleRenderer.beginRendering(drawable.getSurfaceWidth()
					, drawable.getSurfaceHeight());
			gl.glLoadIdentity();
			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 0.75f);
			gl.glTranslatef(0.05859375f*drawable.getSurfaceWidth(), 
					0.2013889f*drawable.getSurfaceHeight(), 0);
			this.titleRenderer.draw(this.overlayText, 0, 0);
			this.titleRenderer.flush();
			gl.glPopMatrix();
			this.titleRenderer.endRendering();
		}
		
		if (this.copyrightNotice != null) {
			this.copyrightRenderer.beginRendering(drawable.getSurfaceWidth()
					, drawable.getSurfaceHeight());
			// The width is measured each frame and averaged; frameCount is incremented before the
			// division, so the first frame divides by 1.
			this.textWidthSum += this.copyrightRenderer.getBounds(this.copyrightNotice)
										.getWidth();
			
			//  right-align the notice using the average measured width
			final float dx = (float)(this.textWidthSum / (double)++this.frameCount);
			this.textHeightSum += this.copyrightRenderer.getBounds(this.copyrightNotice)
										.getHeight();
			gl.glLoadIdentity();
			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 0.75f);
			// The notice ends at 2440/2560 of the width and sits 30/1440 of the height above the
			// bottom; on a 1728x972 surface it ends at x=1647, y=20.25.
			gl.glTranslatef((drawable.getSurfaceWidth() * 2440f / 2560f) - dx
							, (drawable.getSurfaceHeight() * 30f / 1440f), 0f);
			this.copyrightRenderer.draw(this.copyrightNotice, 0, 0);
			this.copyrightRenderer.flush();
			gl.glPopMatrix();
			this.copyrightRenderer.endRendering();
		}
	}
	
	@Override
	public final void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		final GL2 gl = drawable.getGL().getGL2();
		// The projection is reset to identity, so both layers are fitted in coordinates from -1 to
		// 1.
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();

		// The image's bounds carry the surface's width-to-height ratio, e.g. 1728/972 ≈ 1.78; the
		// overlay's bounds are fixed whatever the size.
		if (this.loaderImage != null)
			this.loaderImage.fitToBounds(new Bounds(-1, 1, 1, -1,
					(double)width / (double)height));
		if (this.statusOverlay != null)
			this.statusOverlay.fitToBounds(new Bounds(-1, 1, 1, -0.6222222222222222, 1));
	}
	
	@Override
	public final void eventDispatched(AWTEvent ev) {
		// The listener is global, so key presses from every window of the application, including
		// the login dialog, arrive here; only KEY_PRESSED is handled.
		if (ev instanceof KeyEvent) {
			final KeyEvent event = (KeyEvent)ev;
			if (event.getID() == KeyEvent.KEY_PRESSED) {
				handleKeyEvent(event);
			}
		}
	}
	
	private void handleKeyEvent(KeyEvent event) {
		// Escape inside the login dialog only hides the dialog, matched through its root pane;
		// Escape anywhere else, or Ctrl+Q or Ctrl+W, cancels the login.
		if (event.getKeyCode() == KeyEvent.VK_ESCAPE
				&& event.getSource() instanceof JComponent
				&& ((JComponent) event.getSource()).getRootPane() != null
				&& ((JComponent) event.getSource()).getRootPane().equals(this.loginDialog
																				.getRootPane())) {
			this.loginDialog.setVisible(false);
		}
		else if (event.getKeyCode() == KeyEvent.VK_ESCAPE
						 || (event.getKeyCode() == KeyEvent.VK_Q && event.isControlDown())
						 || (event.getKeyCode() == KeyEvent.VK_W && event.isControlDown())) {
			// user has cancelled the login process from the login window
			synchronized ( lockFrame ) {
				// Set inside the same lock the constructor waits on, so the constructor sees the
				// flag when it wakes.
				this.cancelled = true;
				lockFrame.notifyAll();
			}
		}
	}
	
	private void resetStatusOverlay() {
		// The old overlay object is discarded and replaced, not reset.
		this.statusOverlay = new ProgressOverlay(this.titleFont.
				deriveFont(this.baseFontSize), 0.0f);
		this.statusOverlay.setLabel("Checking for updates");
	}
	
	//  proxy settings read from conf.xml
	private String proxyType = null;
	private String proxyHost = null;
	private Integer proxyPort = null;
	/**
	 * Created in the constructor; handleKeyEvent compares the source of each Escape press against
	 * its root pane.
	 */
	protected LoginDialog loginDialog = null;
	
	private void loadProxySettings() {
		XmlDocument confDocument = null;
		
		try {
			// The \A delimiter makes next() return the whole file as one token; a missing file
			// throws and leaves the client without proxy.
			try (Scanner confScanner = new Scanner(new File(this.gC() + "conf.xml"))) {
				confDocument = new XmlDocument(confScanner.useDelimiter("\\A").next());
			}
			
			confDocument.count("ProxySettings");
			final String text = confDocument.getText();
			
			// The text must start with HTTP or SOCKS. The type is the word before " @ ": "SOCKS @
			// x" gives SOCKS, while "HTTPS x" keeps the whole text and then fails the type check
			// below.
			if ( text != null && text.matches("^(HTTP|SOCKS).*$") ) {
				this.proxyType = text.replaceAll("^(HTTP|SOCKS) @ .*$", "$1");
				this.proxyHost = confDocument.getAttribute("host");
				// A non-numeric port throws here and is caught below, leaving the client as it
				// was.
				this.proxyPort = new Integer(confDocument.getAttribute("port"));
				
				final InetSocketAddress address = new InetSocketAddress(this.proxyHost
																		, this.proxyPort);
				
				// A new client replaces the current one before the type is checked, so an invalid
				// type leaves a fresh client with no proxy.
				serviceClient = new PortalServiceClient(new URI[] {
					new URI(this.gS() + "/PortalServlet") }, null);
				
				if ( "HTTP".equalsIgnoreCase(this.proxyType) ) {
					serviceClient.setProxy(new Proxy(Proxy.Type.HTTP, address));
				} else if ( "SOCKS".equalsIgnoreCase(this.proxyType) ) {
					serviceClient.setProxy(new Proxy(Proxy.Type.SOCKS, address));
				}
				else {
					// Caught below like every other failure in this method, so a bad type only
					// means a direct connection.
					throw new IllegalArgumentException("not a valid proxy type: "
							+ this.proxyType);
				}
			}
		}
		catch (Exception ex) {
			// no proxy: no problem as long as we can connect directly
		}
	}
	
	//  installs the macOS about handler, if available
	private static void registerAboutHandler() {
		try {
			// Reached through reflection only, so these classes are not needed at compile time;
			// any missing class or method ends up in the catch.
			Class<?> appClass = Class.forName("com.apple.eawt.Application");
			Object macApp = appClass.getMethod("getApplication").invoke(null);
			
			// The handler class needs a public no-argument constructor.
			Class<?> handlerClass = Class.forName("app.portal.AboutDialogHandler");
			Object handlerObj = handlerClass.getConstructor().newInstance();
			
			Class<?> aboutHandlerClass = Class.forName("com.apple.eawt.AboutHandler");
			Method setAboutHandlerMethod =
					appClass.getMethod("setAboutHandler", new Class[]{ aboutHandlerClass });
			setAboutHandlerMethod.invoke(macApp, new Object[]{ handlerObj });
		} catch (Exception e) {
			// no handler installed, but does not matter much
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if ( ! this.loginButton.isEnabled() ) return; // ignore events while the login button is disabled
		this.loginPanel.setEnabled(false);
		this.loginPanel.requestFocusInWindow();
		
		XmlDocument responseDoc = null;
		// post blocks the event dispatch thread until the server answers. A failed exchange is
		// shown, and the fields are enabled again for another try.
		try {
			// Message shape: XmlMessage, then Portal with action=login, then Login holding uid and
			// pwd with the field texts as typed.
			responseDoc = new XmlDocument(this.serviceClient.post(new XmlWriter().xmlDeclaration()
					.startElement("XmlMessage").startElement("Portal")
					.attribute("action", "login")
					.startElement("Login")
					.element("uid", this.userIdField.getText())
					.element("pwd", this.passwordField.getText())
					.endElement().endElement().endElement().toString()));
		}
		catch (ServiceException ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), "Brightleaf Portal (" + this.overlayText
											+ ")", JOptionPane.ERROR_MESSAGE);
			this.loginPanel.setEnabled(true);
			((Component)e.getSource()).requestFocusInWindow();
			return;
		}
		
		// Success needs exactly one Portal element, a code attribute of 0 and no Error element;
		// anything else counts as a failed login.
		if ( responseDoc.count("Portal") == 1
				&& "0".equalsIgnoreCase(responseDoc.getAttribute("code"))
				&& responseDoc.count("Error") <= 0 ) {
			this.statusOverlay.showLabel("Login SUCCESS", 2.0f);
			try {
				// buildGS receives the serialized client, the user id and the full response XML;
				// the constructor is woken only if this call succeeds.
				this.mainWindow.getClass().getMethod("buildGS"
						, new Class[] { String.class, String.class, String.class } )
									.invoke(this.mainWindow
											, PortalServiceClient.serialize(this.serviceClient)
											,  this.userIdField.getText()
											, responseDoc.toString()
											);
				//  wake up the waiting constructor
				synchronized ( this.lockFrame ) {
					this.lockFrame.notifyAll();
				}
			}
			catch (Exception e1) {
				JOptionPane.showMessageDialog(null, "Error while starting portal."
													, "Brightleaf Portal (" + this.overlayText
														+ ")", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// Shown with a larger second argument than the success label; the band is enabled
			// again for another attempt.
			this.statusOverlay.showLabel("Login FAILED!", 5.0f);
			this.loginPanel.setEnabled(true);
			((Component)e.getSource()).requestFocusInWindow();
		}
	}
}
