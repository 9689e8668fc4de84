package net.lanmerex.iecom;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * The IWebBrowser2 interface of the web browser control. It is plain (see {@link WebBrowser}): it
 * keeps the address it is sent to and loads nothing.
 */
public class IWebBrowser2 extends IWebBrowser {

	IWebBrowser2(JComObject control) {
		super(control);
	}

	/**
	 * Goes to the address.
	 */
	public void Navigate(String url) throws JComException {
		setProperty("LocationURL", url);
	}
}
