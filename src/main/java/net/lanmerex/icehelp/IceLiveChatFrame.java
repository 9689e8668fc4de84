package net.lanmerex.icehelp;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import net.dalmedex.icebox.utilities.PropertyWrapper;
import net.lanmerex.utilities.WindowUtilities;

import org.apache.log4j.Logger;

/**
 * Live chat with support, which runs in the system's browser. The address of the chat page is
 * the "liveChatUrl" setting of Property_Files/help.properties.
 */
public class IceLiveChatFrame {

	private static Logger logger = Logger.getLogger(IceLiveChatFrame.class);

	private static final PropertyWrapper helpProperties = PropertyWrapper
			.createPropertyHelper("Property_Files/help.properties");

	private IceLiveChatFrame() {
	}

	/**
	 * Opens the live chat page in the system's browser.
	 *
	 * @return true when the browser was asked to open it
	 */
	public static boolean launchBrowser() {
		String address = helpProperties.getStringProperty("liveChatUrl");
		if (address == null || address.trim().isEmpty()) {
			logger.warn("No live chat address is set (liveChatUrl in Property_Files/help.properties).");
			return false;
		}
		try {
			return WindowUtilities.openLink(new URI(address.trim()));
		} catch (URISyntaxException e) {
			logger.warn("The live chat address is not valid: " + address);
			return false;
		} catch (IOException e) {
			logger.warn("The browser could not open " + address + ": " + e.getMessage());
			return false;
		}
	}
}
