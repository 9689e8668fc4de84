package net.lanmerex.iecom;

import ezjcom.JComObject;

/**
 * The web browser ActiveX control, to be placed in a JComActiveXContainer. It is plain: no
 * browser control stands behind it, so it shows no page. It keeps what it is told (the address it
 * was sent to, its size, how often it was refreshed) through the COM object it is built on.
 */
public class WebBrowser extends JComObject {

	public WebBrowser() {
		super();
	}

	/**
	 * @return the control's IWebBrowser interface (refresh, size)
	 */
	public IWebBrowser getIWebBrowser() {
		return new IWebBrowser(this);
	}

	/**
	 * @return the control's IWebBrowser2 interface (navigation)
	 */
	public IWebBrowser2 getIWebBrowser2() {
		return new IWebBrowser2(this);
	}
}
