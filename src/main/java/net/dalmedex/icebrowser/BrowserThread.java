package net.dalmedex.icebrowser;

/**
 * Starts an {@link IceBrowser} on its own thread, so a window can show before its page is
 * loaded.
 */
public class BrowserThread implements Runnable
{
	private final IceBrowser browser;

	public BrowserThread(IceBrowser browser)
	{
		this.browser = browser;
	}

	public void run()
	{
		if (browser != null)
		{
			browser.start();
		}
	}
}
