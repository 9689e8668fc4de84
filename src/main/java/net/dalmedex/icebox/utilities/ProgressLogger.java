/*
 * Implements the status callbacks to build a text log of progress steps. startProgress or
 * displayMessage records a start time and joins the state messages. endStatusDisplay appends one
 * line with the messages and the elapsed milliseconds, and getLog returns all lines.
 */
package net.dalmedex.icebox.utilities;

import java.util.Collection;

import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icelib.events.StatusGuiInterface;

/**
 * Creates a log of the progress messages it receives and how long each one took.
 */
public class ProgressLogger implements StatusGuiInterface {
	
	public static final String MS = "ms";
	public static final String TOOK = ", Took: ";
	
	/**
	 * Before any start callback this stays -1, so the first elapsed figure would be the current
	 * epoch milliseconds plus one.
	 */
	private long startTime = -1;
	private String message;
	private StringBuffer log;
	
	public ProgressLogger(){
		log = new StringBuffer();
	}
	
	@Override
	public void displayMessage(Collection<ICEProgressState> states) {
		startTime = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (ICEProgressState state : states) {
			// ", " separates messages except after the last one, so states "Load" and "Save" give
			// "Load, Save".
			String append = (i == states.size() - 1) ? "" : ", ";
			sb.append(state.getMessage() + append);
			i++;
		}
		message = sb.toString();
	}

	@Override
	public void endStatusDisplay(Collection<ICEProgressState> states) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (ICEProgressState state : states) {
			String append = (i == states.size() - 1) ? "" : ", ";
			sb.append(state.getMessage() + append);
			i++;
		}
		message = sb.toString();
		// For example: "Load, Save, Took: 42ms" followed by a newline.
		log.append(message + TOOK + (System.currentTimeMillis() - startTime) + MS + "\n");
	}

	@Override
	public void startProgress(Collection<ICEProgressState> states) {
		startTime = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (ICEProgressState state : states) {
			String append = (i == states.size() - 1) ? "" : ", ";
			sb.append(state.getMessage() + append);
			i++;
		}
		message = sb.toString();
	
	}

	@Override
	public void updateProgress(Collection<ICEProgressState> states) {}
	
	public String getLog(){
		return log.toString();
	}
	
}
