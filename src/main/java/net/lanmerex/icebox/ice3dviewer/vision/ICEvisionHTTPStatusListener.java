package net.lanmerex.icebox.ice3dviewer.vision;

import java.io.IOException;

/**
 * Told how a request to the ICEvision service ended.
 */
public interface ICEvisionHTTPStatusListener
{
	public void done();

	public void handleError(ICEvisionSettingsDialog.errors error);

	public void handleException(IOException exception, String context);
}
