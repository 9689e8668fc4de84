package net.lanmerex.icehelp;

import java.net.URL;

/**
 * A listener interface which is used by the HelpNavPanel
 * to inform other objects that a new topic has been 
 * selected.
 *
 */
public interface HelpNavListener {

	/**
	 * Implementing methods should activate the URL.
	 */
	void setURL(URL url);
}
