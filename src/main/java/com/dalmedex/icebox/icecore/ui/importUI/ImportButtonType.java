/*
 * Selects which button class ImportDialog builds for each button parameter.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

public enum ImportButtonType {
	SINGLE_OBJECT_DISPLAY, MULTI_OBJECT_DISPLAY, MULTI_OBJECT_WITH_DETAILS_DISPLAY, MULTI_OBJECT_WITH_DETAILS_REPLACE_DISPLAY, NO_OBJECT_DISPLAY;
}
