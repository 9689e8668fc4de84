/*
 * Selection state of a row: none, some or all of its entities selected.
 */
package net.lanmerex.icelib.report.worksheet.utils;

public enum IceWorksheetRowSelectionState
{
	NONE,
	PARTIAL,
	FULL;
}
