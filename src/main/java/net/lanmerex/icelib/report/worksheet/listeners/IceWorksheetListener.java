/*
 * Callback contract for worksheet observers, notified when data or view changes or a quote
 * worksheet is destroyed.
 */
package net.lanmerex.icelib.report.worksheet.listeners;

import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralQuoteWorksheet;

public interface IceWorksheetListener
{
	void dataChanged(IceWorksheet iceWorksheet);
	void viewChanged(IceWorksheet iceWorksheet);
	
	void worksheetDestroyed(GeneralQuoteWorksheet worksheet);
}
