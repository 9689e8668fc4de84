package net.lanmerex.iecom;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * The IWebBrowser interface of the web browser control. It is plain (see {@link WebBrowser}): a
 * refresh is counted and the size is kept; nothing is drawn.
 */
public class IWebBrowser extends JComObject {

	IWebBrowser(JComObject control) {
		super(control);
	}

	/**
	 * Reloads the page shown.
	 */
	public void Refresh() throws JComException {
		Object count = getProperty("RefreshCount");
		setProperty("RefreshCount", Integer.valueOf(count instanceof Integer ? ((Integer) count).intValue() + 1 : 1));
	}

	public void setWidth(int width) throws JComException {
		setProperty("Width", Integer.valueOf(width));
	}

	public void setHeight(int height) throws JComException {
		setProperty("Height", Integer.valueOf(height));
	}
}
