/*
 * Single shared list of StampErrorMessage entries, created on the first getInstance call and kept
 * from then on. Messages are appended in order, duplicates included, until clearMessages empties
 * the list.
 */
package net.dalmedex.icebox.palette.exceptions;

import java.util.LinkedList;
import java.util.List;

public class StampErrorMessagesContainer {
	private static StampErrorMessagesContainer instance = null;
	
	private List<StampErrorMessage> errorMessages = null;
	 
	private StampErrorMessagesContainer() {
		this.errorMessages = new LinkedList<StampErrorMessage>();
	}
	
	public static StampErrorMessagesContainer getInstance() {
		if (instance == null) {
			instance = new StampErrorMessagesContainer();
		}
		return instance;
	}
	
	public void addErrorMessage(StampErrorMessage msg) {
		this.errorMessages.add(msg);
	}
	
	public List<StampErrorMessage> getErrorMessages() {
		// Returns a copy, so callers can change the result without touching the stored messages.
		LinkedList<StampErrorMessage> newList = new LinkedList<StampErrorMessage>(this.errorMessages);
		return newList;
	}
	
	public void clearMessages() {
		this.errorMessages.clear();
	}
}
