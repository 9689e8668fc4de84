/*
 * Checked exception that carries a message and the underlying cause of a failure while saving
 * editor changes.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.exceptions;

public class IceLibraryEditorSavingChangeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public IceLibraryEditorSavingChangeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
