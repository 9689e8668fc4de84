package net.lanmerex.icebox.ice3dviewer.vision;

import java.io.IOException;

import javax.swing.JOptionPane;

import net.lanmerex.utilities.IceOptionPane;

import org.apache.log4j.Logger;

/**
 * Told how a request to the ICEvision service ended. By default an error or an exception is
 * logged and shown to the user; a listener adds what it does besides.
 */
public abstract class ICEvisionHTTPStatusListener
{
	private static Logger logger = Logger.getLogger(ICEvisionHTTPStatusListener.class);

	public abstract void done();

	public void handleError(ICEvisionSettingsDialog.errors error)
	{
		logger.warn("ICEvision: " + error.getMessage());
		IceOptionPane.showMessageDialog(null, error.getMessage(), "ICEvision", JOptionPane.ERROR_MESSAGE);
	}

	public void handleException(IOException exception, String context)
	{
		logger.error("ICEvision: " + context, exception);
		IceOptionPane.showMessageDialog(null, context + "\n" + exception.getMessage(), "ICEvision", JOptionPane.ERROR_MESSAGE);
	}
}
