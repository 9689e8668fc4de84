/*
 * Operations a user can choose for an item; each operation button is built with one.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

public enum ImportOperation
{
	IMPORT_AND_OVERWRITE,
	IMPORT_ALL_SESSION,
	IMPORT_AND_KEEP,
	DO_NOT_IMPORT;
}
