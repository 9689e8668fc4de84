/*
 * Contract for a worksheet section. It supplies column headings and rows, grand totals as strings
 * for list, sell, location and purchase values, CSV and SIF export, sort criteria, listener
 * registration, a mode, the panel class that displays it, and its quote.
 */
package net.lanmerex.icelib.report.worksheet.main;

import java.io.File;
import java.util.Vector;

import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.worksheet.listeners.IceWorksheetListener;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetMode;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetPanelInterface;
import net.lanmerex.icelib.report.worksheet.ui.sorting.CriteriaObject;

/** Defines the interface for Worksheet sections
 * 
 */
public interface IceWorksheet {
	public Vector<ColumnHeading> getColumnHeadings();
	/**
	 * The wildcard lets implementations return any row subtype, but it means callers can read from
	 * the vector and cannot add rows to it.
	 */
	public Vector<? extends IceWorksheetRow> getRows();
	
	// Grand total methods
	public String getListGrandTotal();
	public String getSellGrandTotal();
	public String getLocationGrandTotal();
	public String getPurchaseGrandTotal();
	
	public void destroy();	

	public void exportToCSV(File csvFile);
	
	public void exportToSIF(File sifFile);
	
	// listener methods
	public void addWorksheetListener(IceWorksheetListener listener);
	public void removeWorksheetListener(IceWorksheetListener listener);
	
	public IceWorksheetMode.WS_MODES getWorksheetMode();

	/**
	 * Returns a panel class rather than an instance, leaving creation of the panel to the caller.
	 */
	public Class<? extends IceWorksheetPanelInterface> getWorksheetMainPanelClass();

	public Vector<CriteriaObject> getSortCriteria();

	public void setSortCriteria(Vector<CriteriaObject> criteriaVector);

	public GeneralQuote getQuote();

	public boolean showListTotalByDefault();

	public boolean showSellTotalByDefault();

	public boolean showPurchaseTotalByDefault();

	public boolean showLocationTotalByDefault();
}
