package com.dalmedex.common;

import com.dalmedex.common.exceptions.UserException;

import java.io.File;

/**
 * What an installer or updater step can ask of the application running it: show progress, and ask
 * the user what to do when a file is in the way.
 */
public interface AppContext {

	/** An answer to a question put to the user. */
	public enum Result {
		YES, NO
	}

	/**
	 * @param progress the progress, between the bounds the application set up
	 */
	public void setProgress(int progress);

	public void setProgressMessage(String message);

	/**
	 * Called between steps; throws when the user has cancelled.
	 */
	public void handleCancel() throws UserException;

	/**
	 * Asks whether to try a file again that could not be changed.
	 */
	public Result shouldRetry(File file) throws UserException;

	/**
	 * Asks whether to go on after a file was skipped.
	 */
	public boolean shouldContinue(File skippedFile) throws UserException;
}
