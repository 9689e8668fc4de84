package com.dalmedex.icebox.icecore.nonvisibles.framework;

import java.awt.Component;

import net.lanmerex.utilities.IceOptionPane;

/**
 * Tells why a value entered for an attribute could not be converted or applied. A null error
 * means the value was taken.
 */
public class AttributeConversationError {

	private final String message;

	public AttributeConversationError(String message) {
		this.message = message;
	}

	/**
	 * Shows the message to the user in an error dialog over the given component.
	 */
	public void display(Component owner) {
		IceOptionPane.showMessageDialog(owner, message, "Invalid Value", IceOptionPane.ERROR_MESSAGE);
	}
}
