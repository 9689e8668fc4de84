/*
 * Choices the import error dialog returns: retry, skip, or cancel.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

public enum ImportErrorResult
{
	TRY_AGAIN,
	SKIP, 
	CANCEL;
}
