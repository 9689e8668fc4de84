package net.lanmerex.icebox.ice3dviewer.vision;

import java.io.IOException;

/**
 * Signs in to the ICEvision service. The service is a sign-in service outside this program that
 * is not reached: execute sends nothing and tells the listener the service is not available.
 */
public class ICEvisionHTTPHandler
{
	private final String host;
	private final String email;
	private final int timeoutMillis;
	private ICEvisionHTTPStatusListener listener;

	public ICEvisionHTTPHandler(String host, String email, String password, int timeoutMillis)
	{
		this.host = host;
		this.email = email;
		this.timeoutMillis = timeoutMillis;
	}

	public void setListener(ICEvisionHTTPStatusListener listener)
	{
		this.listener = listener;
	}

	public void execute()
	{
		if (listener != null)
		{
			listener.handleException(new IOException("The ICEvision service is not available"), "sign in to " + host + " as " + email);
		}
	}
}
