package com.dalmedex.icebox.icecore.ui.utils;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing event dispatch thread.
 */
public class UIUtils {

	/**
	 * Runs the task now when called on the event dispatch thread, otherwise queues it there and
	 * returns at once.
	 */
	public static void executeInEDT(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	/**
	 * Runs the task on the event dispatch thread and returns when it has finished. On the event
	 * dispatch thread itself the task runs directly (waiting there would never end); an exception
	 * it throws then propagates as it is.
	 */
	public static void executeInEDTAndWait(Runnable task) throws InvocationTargetException, InterruptedException {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeAndWait(task);
		}
	}
}
