package net.lanmerex.utilities;

import java.awt.Desktop;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Helpers for placing windows and opening links.
 */
public class WindowUtilities {

	private static Logger logger = Logger.getLogger(WindowUtilities.class);

	/** How long {@link #existsHTTPS(String)} waits for a server, in milliseconds. */
	private static final int CONNECT_TIMEOUT = 5000;

	private WindowUtilities() {
	}

	/**
	 * Centres the window on the mouse pointer, kept within the screen the pointer is on. Without
	 * a pointer (headless, or no mouse) the window is centred on the screen.
	 */
	public static void centerWindowOnCurrentCursorLocation(Window window) {
		PointerInfo pointer = null;
		try {
			pointer = MouseInfo.getPointerInfo();
		} catch (HeadlessException e) {
			pointer = null;
		}
		if (pointer == null) {
			window.setLocationRelativeTo(null);
			return;
		}
		Point location = pointer.getLocation();
		Rectangle screen = boundsOf(pointer.getDevice());
		int x = location.x - window.getWidth() / 2;
		int y = location.y - window.getHeight() / 2;
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - window.getWidth()));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - window.getHeight()));
		window.setLocation(x, y);
	}

	private static Rectangle boundsOf(GraphicsDevice device) {
		if (device == null) {
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		}
		GraphicsConfiguration configuration = device.getDefaultConfiguration();
		return configuration.getBounds();
	}

	/**
	 * Opens the link in the system's browser.
	 *
	 * @return true when the browser was asked to open it
	 */
	public static boolean openLink(URI uri) throws IOException {
		if (uri == null || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			logger.warn("No browser can be opened for " + uri);
			return false;
		}
		Desktop.getDesktop().browse(uri);
		return true;
	}

	/**
	 * Asks the server whether the page of an https address is there (answer 200 to 399).
	 *
	 * @return false for any other answer, another kind of address, or no answer in time
	 */
	public static boolean existsHTTPS(String address) {
		if (address == null || !address.toLowerCase().startsWith("https://")) {
			return false;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(CONNECT_TIMEOUT);
			int code = connection.getResponseCode();
			return code >= 200 && code < 400;
		} catch (IOException e) {
			logger.debug("No answer from " + address + ": " + e.getMessage());
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
