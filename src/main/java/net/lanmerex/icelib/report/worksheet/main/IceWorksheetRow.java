/*
 * Contract for one worksheet row: it exposes its cells and accepts a vector of sort criteria plus
 * one current criterion for comparison.
 */
package net.lanmerex.icelib.report.worksheet.main;

import java.util.Vector;

import net.lanmerex.icelib.report.worksheet.ui.sorting.CriteriaObject;

/** Defines the interface for rows in Worksheets
 * 
 *
 */
public interface IceWorksheetRow {
	public Vector<? extends IceWorksheetCell> getCells();

	public void setCompareCriteriaVector(Vector<CriteriaObject> sortVector);

	public void setCurrentCompareObject(CriteriaObject criteriaObject);
}
