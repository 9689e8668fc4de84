/*
 * Connects the AppContext callbacks to a Swing window and progress bar. Progress values go
 * straight to the bar. Retry requests show a modal yes/no warning on the window.
 */
package net.dalmedex.icebox.ui.catalogChooser;

import com.dalmedex.common.AppContext;
import com.dalmedex.common.exceptions.UserException;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class IceBoxAppContext implements AppContext
{
	private Window window;
	private JProgressBar progress;
	
		public IceBoxAppContext(Window window, JProgressBar progress)
			{
			this.window = window;
			this.progress = progress;
			}
		
		/**
		 * Sets the progress to a value between [min,max]. 
		 * @param progress
		 */
		public void setProgress(int progress)
			{
			this.progress.setValue(progress);
			}

		public void setProgressMessage(String message)
			{
			}

		public void handleCancel() throws UserException
			{
			}

		/**
		 * The file argument is ignored and the retry prompt is always shown; because declining
		 * makes askRetry throw, YES is the only value ever returned.
		 */
		public Result shouldRetry(File e) throws UserException
			{
			askRetry(window);
			return Result.YES;
			}

		/**
		 * A skipped file never lets the operation continue.
		 */
		public boolean shouldContinue(File skippedFile) throws UserException
			{
			return false;
			}
		
		
		public static void askRetry(Window window) throws UserException
			{
			// Any answer other than Yes, including closing the dialog, becomes a UserException
			// wrapping an IOException.
			if (JOptionPane.showConfirmDialog(window, "The Catalog Manager cannot be used while ICE is running.\nTry again?",
			                                  "Catalog Manager Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
				throw new UserException(new IOException("User canceled catalog update"));
			}

}
